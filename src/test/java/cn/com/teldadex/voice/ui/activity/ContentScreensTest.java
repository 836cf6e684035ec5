/*
 * Drives content screens that a web page opens through its JS bridge. openWebPage loads the index
 * page in IssueInfoCommonActivity. bridge reports a page start at a given URL, passes a JSON
 * command to the fragment's send, and returns the Intent that was started, which the tests use to
 * build the next screen. setUp logs in with a blocking call, makes every MediaPlayer source ten
 * minutes long, and binds PlayService directly, so playback checks read BookanVoicePlayer's
 * current audio. Every screen goes through build, so tearDown can destroy it and unregister it
 * from the default EventBus.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayService;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.ui.fragment.CourseIssueDetailFragment;
import cn.com.teldadex.voice.ui.fragment.IssueInfoWebViewCommonFragment;
import net.landevex.ServerOverrideInterceptor;

/**
 * Content screens opened from a web page through its JS bridge (window.nativeApp.send): the
 * magazine details (subscribe, unsubscribe, share, article text), the album summary with its
 * catalog (play from the summary and from a row), the web playlist, voice search heard by the
 * recognizer, and the QR scanner with a known and an unknown code, all against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * A new server for each test; setUp and the bridge commands refer to its albums by id, such as
     * 101, 201, 401 and 601.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // a reader whose account is in force and paid
        server.setAccountExpired("13800000001", false);
        server.setAccountPaid("13800000001", true);
        // Logs in with a blocking first() instead of through the login screen. loginType is set to
        // 1 by hand next to saveInstance, as for a phone login.
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first();
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
        // every audio of the stand-in server plays as ten minutes of sound
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600_000, 0));
        // the player binds PlayService; hand it the service's binder as the system would
        PlayService playService = Robolectric.buildService(PlayService.class).create().get();
        // The binder is registered for PlayService's component, so the player's bindService gets
        // it at once.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), playService.onBind(null));
    }

    /** Screens this test opened; destroyed afterwards so that none stays registered on the EventBus. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    /**
     * The varargs accept an Intent or none; only the first is used. The controller is recorded
     * before setup() runs, so tearDown also handles screens whose setup throws or that finish at
     * once.
     */
    private static <T extends Activity> org.robolectric.android.controller.ActivityController<T> build(Class<T> screen, Intent... intent) {
        org.robolectric.android.controller.ActivityController<T> controller = intent.length == 0
                ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent[0]);
        opened.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        // The activity, its fragments and the children of attached fragments are gathered before
        // destroy, while the fragment managers still hold them.
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            java.util.List<Object> subscribers = new ArrayList<>();
            subscribers.add(controller.get());
            if (controller.get() instanceof android.support.v4.app.FragmentActivity) {
                for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) controller.get())
                        .getSupportFragmentManager().getFragments()) {
                    subscribers.add(f);
                    // A fragment with no host is detached, and asking it for its child fragment
                    // manager would throw, so its children are skipped.
                    if (f.getHost() != null) {
                        subscribers.addAll(f.getChildFragmentManager().getFragments());
                    }
                }
            }
            // Lifecycle calls can throw for a screen that already finished or never completed
            // setup. That is ignored so the remaining screens still get cleaned up.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
            // Each gathered object is unregistered after destroy, whether or not destroy already
            // removed it.
            for (Object subscriber : subscribers) {
                unregister(subscriber);
            }
        }
        // opened is static, so without clearing it the next test would tear down these controllers
        // a second time.
        opened.clear();
        SessionHelper.clearSession();
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling and sleeping 20 ms, about ten seconds. Unlike a timed idle,
        // this does not move the looper clock past delayed posts. It returns without failing, so
        // callers assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // Exact 1080 × 1920 measure and layout. RecyclerView binds rows during layout, so
        // findViewHolderForAdapterPosition has rows to return after this.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The web page screen showing the instance's home page, its fragment ready for bridge calls. */
    private static IssueInfoCommonActivity openWebPage() throws InterruptedException {
        // url_web carries the address the screen loads into its web view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueInfoCommonActivity.class)
                .putExtra("url_web", ApiUrls.indexPageUrl());
        final IssueInfoCommonActivity page = build(IssueInfoCommonActivity.class, intent).setup().get();
        final WebView webView = page.findViewById(R.id.webView_bridgewebview);
        // The index URL being loaded is taken as the sign that the fragment is ready for bridge
        // calls.
        waitFor(() -> ApiUrls.indexPageUrl().equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(ApiUrls.indexPageUrl(), shadowOf(webView).getLastLoadedUrl());
        return page;
    }

    private static Intent bridge(Activity page, String message) throws InterruptedException {
        return bridge(page, ApiUrls.indexPageUrl(), message);
    }

    /** Sends a bridge command from the page the web view has moved on to. */
    private static Intent bridge(Activity page, String pageUrl, String message) throws InterruptedException {
        IssueInfoWebViewCommonFragment fragment = (IssueInfoWebViewCommonFragment) ((IssueInfoCommonActivity) page)
                .getSupportFragmentManager().findFragmentById(R.id.fl_content);
        WebView webView = page.findViewById(R.id.webView_bridgewebview);
        // The page start is reported through the screen's own WebViewClient, so the fragment
        // treats pageUrl as the current page before the message arrives. The first magazine test
        // shows that an outside URL leads to no started screen.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, pageUrl, null);
        fragment.send(message);
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes and returns the next started Intent, or null if the command started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void webPageOpensMagazineDetailsWhichSubscribesAndUnsubscribes() throws Exception {
        IssueInfoCommonActivity page = openWebPage();
        // a link followed to another site reaches no native command
        assertNull(bridge(page, "https://outside.example/page", "{\"open\":{\"detail\":{\"album_type\":1,\"album_id\":101}}}"));
        Intent detail = bridge(page, "{\"open\":{\"detail\":{\"album_type\":1,\"album_id\":101}}}");
        assertNotNull(detail);
        assertEquals(MagazineInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The album travels as a parcelable AudioInfo; its extra holds album_id 101 from the
        // command.
        AudioInfo album = detail.getParcelableExtra("catalog_detail_issueinfo_moedl");
        assertEquals(101, album.getExtra().getAlbum_id());

        final MagazineInfoActivity details = build(MagazineInfoActivity.class, detail).setup().get();
        final TextView title = details.findViewById(R.id.tv_title);
        final RecyclerView units = details.findViewById(R.id.rlv_news);
        // Three units arrive from the server; the title is checked only after they do.
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 3);
        assertEquals("示例新闻周刊 2024年第1期", title.getText().toString());
        assertEquals(3, units.getAdapter().getItemCount());
        layout(units);
        // Position 1 is the second unit; its holder exists only after the layout above.
        RecyclerView.ViewHolder row = units.findViewHolderForAdapterPosition(1);
        assertNotNull(row);
        assertEquals("城市更新的十年", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());

        final TextView subscribe = details.findViewById(R.id.bt_subscribe);
        assertEquals("订阅", subscribe.getText().toString());
        // Each click flips the label. The request log shows one add and then one delete on the
        // server.
        subscribe.performClick();
        waitFor(() -> "已订阅".equals(subscribe.getText().toString()));
        assertEquals("已订阅", subscribe.getText().toString());
        assertTrue(server.requests().toString().contains("uc/browseAdd"));
        subscribe.performClick();
        waitFor(() -> "订阅".equals(subscribe.getText().toString()));
        assertEquals("订阅", subscribe.getText().toString());
        assertTrue(server.requests().toString().contains("uc/browseDel"));

        // started without its audio, the page closes instead of loading
        assertTrue(build(MagazineInfoActivity.class, new Intent().putExtra("from", "push")).setup().get().isFinishing());
    }

    @Test
    public void voiceSearchFromTheWebPageOpensTheSearchPageForTheWordsHeard() throws Exception {
        // Recording permission is granted and a RecognitionService is registered, so a query for
        // the recognition service interface resolves to something.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo recognizerService = new ResolveInfo();
        recognizerService.serviceInfo = new ServiceInfo();
        recognizerService.serviceInfo.packageName = "com.example.recognizer";
        recognizerService.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizerService);

        IssueInfoCommonActivity page = openWebPage();
        Intent speak = bridge(page, "{\"speak\":{\"type\":\"search\"}}");
        assertNotNull(speak);
        assertEquals(IatSearchActivity.class.getName(), speak.getComponent().getClassName());

        IatSearchActivity search = build(IatSearchActivity.class, speak).setup().get();
        View button = search.findViewById(R.id.btn_iat_search);
        // Press and release 500 ms apart on the search button; after that the latest platform
        // recognizer must exist.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull("listening with the platform recognizer", recognizer);
        Bundle results = new Bundle();
        ArrayList<String> words = new ArrayList<>();
        words.add("城南旧事");
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, words);
        // Delivers a result list with one phrase, as a recognizer would after hearing it.
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(IssueInfoCommonActivity.class.getName(), opened.getComponent().getClassName());
        // The search page opens on the heard words, built by searchPageUrl, and the voice search
        // screen finishes.
        assertEquals(ApiUrls.searchPageUrl("城南旧事"), opened.getStringExtra("url_web"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void scannedCodeOpensItsMagazineAndAnUnknownCodeReturnsTheMessage() throws Exception {
        // the home screen asks for the camera before opening the scanner
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Built with no Intent, as the scanner is normally opened.
        MipcaCaptureActivity scanner = build(MipcaCaptureActivity.class).setup().get();
        // a preview frame (NV21) showing the code black on white
        android.hardware.Camera camera = android.hardware.Camera.open();
        // The frame is sized from the camera's preview size so it matches what the scanner reads
        // from each frame.
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // A 300 × 300 module matrix; true entries are the dark parts of the code.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("QR550001", com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds width × height luminance bytes followed by half as many chroma bytes, so 1.5
        // times the pixel count. For example, 640 × 480 gives 307 200 + 153 600 = 460 800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 makes the whole luminance plane white; only that plane is written with the code.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules go to byte y × width + x of the luminance plane, so the code sits
                // in the top-left 300 × 300 corner and the preview must be at least that large.
                if (code.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        // Fed straight to the screen's preview callback, as the camera would deliver it.
        scanner.onPreviewFrame(frame, camera);
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MagazineInfoActivity.class.getName(), opened.getComponent().getClassName());
        AudioInfo album = opened.getParcelableExtra("catalog_detail_issueinfo_moedl");
        assertEquals(101, album.getExtra().getAlbum_id());
        assertEquals(1, album.getAlbum_type());
        // The decoded text went to scan/analyze, whose reply named album 101 of type 1.
        assertTrue(server.requests().toString().contains("scan/analyze"));

        final MipcaCaptureActivity unknown = build(MipcaCaptureActivity.class).setup().get();
        // onDecoded supplies decoded text directly, skipping the camera.
        unknown.onDecoded("QR-NOT-KNOWN");
        waitFor(unknown::isFinishing);
        // An unknown code closes the scanner with RESULT_SCAN_FAILED and passes the server's
        // message back under "msg".
        assertEquals(MipcaCaptureActivity.RESULT_SCAN_FAILED, shadowOf(unknown).getResultCode());
        assertEquals("无法识别的二维码", shadowOf(unknown).getResultIntent().getStringExtra("msg"));
    }

    /** Opens album 101 (a magazine) from the web page and waits for its three units. */
    private static MagazineInfoActivity openMagazine(IssueInfoCommonActivity page) throws InterruptedException {
        // Same command as in the first magazine test; the screen is laid out so rows can be
        // clicked right away.
        Intent detail = bridge(page, "{\"open\":{\"detail\":{\"album_type\":1,\"album_id\":101}}}");
        final MagazineInfoActivity details = build(MagazineInfoActivity.class, detail).setup().get();
        final RecyclerView units = details.findViewById(R.id.rlv_news);
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 3);
        layout(units);
        return details;
    }

    private static AudioInfo currentAudio() {
        // PlayerException is mapped to null so wait conditions can poll before playback has begun
        // without failing the test.
        try {
            return BookanVoicePlayer.getInstance().getCurrentAudio();
        } catch (PlayerException e) {
            return null;
        }
    }

    @Test
    public void magazineDetailsShareAndArticleText() throws Exception {
        MagazineInfoActivity details = openMagazine(openWebPage());

        // The share request goes to voice/share, and the text handed to the system chooser
        // contains the returned /share/ link.
        details.findViewById(R.id.iv_share).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertNotNull("shared through the system chooser when WeChat is absent", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/"));
        assertTrue(server.requests().toString().contains("voice/share"));

        RecyclerView units = details.findViewById(R.id.rlv_news);
        // The text button on row 0 opens the article screen, which loads article/7001.html and
        // titles it with the first unit.
        units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_text).performClick();
        Intent textIntent = shadowOf(details).getNextStartedActivity();
        assertNotNull(textIntent);
        assertEquals(MagTextActivity.class.getName(), textIntent.getComponent().getClassName());
        MagTextActivity text = build(MagTextActivity.class, textIntent).setup().get();
        final WebView article = text.findViewById(R.id.tv_bookan_voice_text_web);
        waitFor(() -> shadowOf(article).getLastLoadedUrl() != null);
        assertTrue(String.valueOf(shadowOf(article).getLastLoadedUrl()), shadowOf(article).getLastLoadedUrl().endsWith("article/7001.html"));
        assertEquals("本期导读", ((TextView) text.findViewById(R.id.paper_reader_title)).getText().toString());
    }

    @Test
    public void albumSummaryAndCatalogPlayFromTheSummaryAndFromARow() throws Exception {
        IssueInfoCommonActivity page = openWebPage();
        // album_type 2 opens IssueInfoActivity; album_type 1 opens MagazineInfoActivity.
        Intent detail = bridge(page, "{\"open\":{\"detail\":{\"album_type\":2,\"album_id\":201}}}");
        assertNotNull(detail);
        assertEquals(IssueInfoActivity.class.getName(), detail.getComponent().getClassName());
        IssueInfoActivity album = build(IssueInfoActivity.class, detail).setup().get();
        final RecyclerView catalog = album.findViewById(R.id.rv_catalog);
        waitFor(() -> catalog.getAdapter() != null && catalog.getAdapter().getItemCount() == 2);
        assertEquals(2, catalog.getAdapter().getItemCount());
        // The action bar title is checked after the catalog has loaded, by which point the album
        // info is in.
        assertEquals("the album's name once its info has loaded", "示例图书：城南旧事", String.valueOf(album.getSupportActionBar().getTitle()));
        WebView summary = album.findViewById(R.id.webView_bridgewebview);
        // The summary web view loads summaryPageUrl with the album id as a string.
        assertEquals(ApiUrls.summaryPageUrl("201"), shadowOf(summary).getLastLoadedUrl());

        // Play on the summary starts the first audio, 200101, and switches to tab 1, the catalog.
        album.findViewById(R.id.tv_detail_play).performClick();
        waitFor(() -> currentAudio() != null && currentAudio().getId() == 200101);
        assertEquals(200101, currentAudio().getId());
        TabLayout tabs = album.findViewById(R.id.tl_issue_info);
        assertEquals("play switches to the catalog", 1, tabs.getSelectedTabPosition());

        layout(catalog);
        // Clicking row 1 plays 200102, and the playlist holds both catalog rows.
        catalog.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_bookan_voice_item).performClick();
        waitFor(() -> currentAudio() != null && currentAudio().getId() == 200102);
        assertEquals(200102, currentAudio().getId());
        assertEquals(2, BookanVoicePlayer.getInstance().getPlaylist().size());
    }

    @Test
    public void webPlaylistOpensWithTheSelectedAudioPlaying() throws Exception {
        IssueInfoCommonActivity page = openWebPage();
        // One unit as the page sends it: id, title and duration in seconds fill the placeholders,
        // and every unit belongs to album 101.
        String unit = "{\"id\":%d,\"title\":\"%s\",\"duration\":%d,\"album_type\":1,"
                + "\"extra\":{\"album_id\":101},\"refer\":{\"resource_id\":1101,\"issue_id\":550001}}";
        // The command plays id 100102, the second of the two units, within a playlist of both.
        Intent list = bridge(page, "{\"play\":{\"id\":100102,\"from\":\"sxt\",\"list\":["
                + String.format(unit, 100101, "本期导读", 95) + "," + String.format(unit, 100102, "城市更新的十年", 420) + "]}}");
        assertNotNull(list);
        assertEquals(VoiceListActivity.class.getName(), list.getComponent().getClassName());
        VoiceListActivity voices = build(VoiceListActivity.class, list).setup().get();
        RecyclerView rows = voices.findViewById(R.id.rv_voice_list);
        // Checked right after setup with no wait, so the rows come from the list in the Intent.
        assertEquals(2, rows.getAdapter().getItemCount());
        waitFor(() -> currentAudio() != null && currentAudio().getId() == 100102);
        assertEquals(100102, currentAudio().getId());

        // the list opened again on the audio that plays leaves it playing
        waitFor(() -> BookanVoicePlayer.getInstance().isPlayingState());
        // A second screen built from the same Intent, while 100102 is playing.
        build(VoiceListActivity.class, list).setup();
        assertTrue(BookanVoicePlayer.getInstance().isPlayingState());
    }

    @Test
    public void courseOpensWithItsCatalogAndReadingActivityAutoPlaysItsRankedList() throws Exception {
        IssueInfoCommonActivity page = openWebPage();
        Intent detail = bridge(page, "{\"open\":{\"detail\":{\"album_type\":4,\"album_id\":401}}}");
        assertNotNull(detail);
        assertEquals(IssueInfoActivity.class.getName(), detail.getComponent().getClassName());
        IssueInfoActivity course = build(IssueInfoActivity.class, detail).setup().get();
        assertTrue(course.getSupportFragmentManager().getFragments().get(0) instanceof CourseIssueDetailFragment);
        final RecyclerView catalog = course.findViewById(R.id.rv_catalog);
        // The first catalog page shows 20 units.
        waitFor(() -> catalog.getAdapter() != null && catalog.getAdapter().getItemCount() == 20);
        assertEquals("first page of the course's units", 20, catalog.getAdapter().getItemCount());
        assertEquals("中国历史二十讲", String.valueOf(course.getSupportActionBar().getTitle()));
        course.findViewById(R.id.tv_detail_play).performClick();
        waitFor(() -> currentAudio() != null && currentAudio().getId() == 400101);
        assertEquals(400101, currentAudio().getId());
        final TextView subscribe = course.findViewById(R.id.tv_detail_subscribe);
        subscribe.performClick();
        waitFor(() -> "已订阅".equals(subscribe.getText().toString()));
        assertEquals("已订阅", subscribe.getText().toString());
        subscribe.performClick();
        waitFor(() -> "订阅".equals(subscribe.getText().toString()));
        assertEquals("订阅", subscribe.getText().toString());

        // the course's 22 units come in two pages; the second page, then all of it downloaded
        final android.widget.Spinner pages = course.findViewById(R.id.sp_num);
        // The whole screen is laid out so the page spinner has an adapter and can be selected.
        layout(course.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        // 22 units in pages of 20 give 2 pages, holding 20 and 2.
        assertEquals(2, pages.getAdapter().getCount());
        // Page index 1 holds the remaining 2 units.
        pages.setSelection(1);
        layout(course.getWindow().getDecorView());
        waitFor(() -> catalog.getAdapter().getItemCount() == 2);
        assertEquals(2, catalog.getAdapter().getItemCount());
        // The download list mode, select all and start queue both units of the page shown. The
        // finally block removes the tasks even when an assertion fails.
        try {
            course.findViewById(R.id.tv_catalog_download_list).performClick();
            course.findViewById(R.id.cb_select_all).performClick();
            course.findViewById(R.id.tv_catalog_download_start).performClick();
            confirmMobileDownload();
            waitFor(() -> com.lzy.okgo.db.DownloadManager.getInstance().getAll().size() == 2);
            assertEquals(2, com.lzy.okgo.db.DownloadManager.getInstance().getAll().size());
        } finally {
            forgetDownloads();
        }

        // kt_detail with album_type 6 opens ReadingActivitiesActivity; autoPlay 1 becomes a true
        // auto-play extra.
        Intent reading = bridge(page, "{\"open\":{\"kt_detail\":{\"album_type\":6,\"album_id\":601,\"autoPlay\":1}}}");
        assertNotNull(reading);
        assertEquals(ReadingActivitiesActivity.class.getName(), reading.getComponent().getClassName());
        assertTrue(reading.getBooleanExtra("reading_activities_auto_play", false));
        ReadingActivitiesActivity activity = build(ReadingActivitiesActivity.class, reading).setup().get();
        final RecyclerView ranked = activity.findViewById(R.id.rlv_news);
        // Waits for both ranked works and for the first work, 600101, to be playing without any
        // click.
        waitFor(() -> ranked.getAdapter() != null && ranked.getAdapter().getItemCount() == 2
                && currentAudio() != null && currentAudio().getId() == 600101);
        assertEquals("全民阅读月 · 听书打卡", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        layout(ranked);
        RecyclerView.ViewHolder second = ranked.findViewHolderForAdapterPosition(1);
        assertEquals("2", ((TextView) second.itemView.findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("周晓", ((TextView) second.itemView.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("auto-played the first work", 600101, currentAudio().getId());
        // The play icon of the second ranked row switches playback to 600102.
        second.itemView.findViewById(R.id.iv_play_status).performClick();
        waitFor(() -> currentAudio() != null && currentAudio().getId() == 600102);
        assertEquals(600102, currentAudio().getId());
    }

    @Test
    public void magazineDetailsPlayTextPlayerDownloadAllIssuesAndReaderApp() throws Exception {
        MagazineInfoActivity details = openMagazine(openWebPage());
        RecyclerView units = details.findViewById(R.id.rlv_news);
        // A click on the row itself, not a button, plays unit 100102.
        units.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> currentAudio() != null && currentAudio().getId() == 100102);
        assertEquals(100102, currentAudio().getId());

        // the article text's mini player plays its own audio from the playlist, then pauses it
        units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_text).performClick();
        // The Intent started by the text button of row 0 is built at once, without waiting.
        MagTextActivity text = build(MagTextActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The mini player's first click plays the article's own unit, 100101, from the playlist;
        // the second click pauses it.
        text.findViewById(R.id.iv_bookan_voice_playbtn).performClick();
        waitFor(() -> currentAudio() != null && currentAudio().getId() == 100101
                && BookanVoicePlayer.getInstance().isPlayingState());
        assertEquals(100101, currentAudio().getId());
        text.findViewById(R.id.iv_bookan_voice_playbtn).performClick();
        waitFor(() -> !BookanVoicePlayer.getInstance().isPlayingState());
        assertTrue(!BookanVoicePlayer.getInstance().isPlayingState());

        try {
            // Queues a download of the first unit alone; the finally block removes it again.
            units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_download).performClick();
            confirmMobileDownload();
            // queued, and the wait dialog closed
            waitFor(() -> com.lzy.okgo.db.DownloadManager.getInstance().getAll().size() == 1
                    && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, com.lzy.okgo.db.DownloadManager.getInstance().getAll().size());
            assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            forgetDownloads();
        }

        // The all-issues link opens the web screen on magazinePageUrl for resource 1101, passed as
        // a string.
        details.findViewById(R.id.tv_all_magazine).performClick();
        Intent all = shadowOf(details).getNextStartedActivity();
        assertNotNull(all);
        assertEquals(IssueInfoCommonActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(ApiUrls.magazinePageUrl("1101"), all.getStringExtra("url_web"));

        // the reader app: the institution has no such product, so the page says so
        details.findViewById(R.id.tv_text).performClick();
        // Waits for the product list request and a dialog on screen, which is what follows when
        // the institution lacks the product.
        waitFor(() -> server.requests().toString().contains("org/productList")
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.requests().toString().contains("org/productList"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutPageFromTheAccountTabTakesThePageTitleFileChooserAndGoesBack() throws Exception {
        // The empty loop drains whatever MainActivity started during setup, so the about click's
        // Intent comes next.
        MainActivity main = build(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof cn.com.teldadex.voice.ui.fragment.AccountFragment) {
                tab = f.getView();
            }
        }
        assertNotNull(tab);
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        tab.findViewById(R.id.ll_account_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertNotNull(about);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity page = build(AboutUsActivity.class, about).setup().get();
        final WebView webView = page.findViewById(R.id.webView_bridgewebview);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The about page loads aboutPageUrl, a field rather than a builder method.
        assertEquals(ApiUrls.aboutPageUrl, shadowOf(webView).getLastLoadedUrl());

        // A title received from the page becomes the action bar title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "关于示例听书");
        assertEquals("关于示例听书", String.valueOf(page.getSupportActionBar().getTitle()));

        final android.net.Uri[][] chosen = new android.net.Uri[1][];
        // The callback stores the URIs it receives. Opening the chooser starts an ACTION_CHOOSER
        // Intent, and its OK result with one content URI reaches the callback as a one-element
        // array.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value, null);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
        assertNotNull(chosen[0]);
        assertEquals("content://media/1", chosen[0][0].toString());

        // Two history entries let the web view go back. Back then calls goBack once and leaves the
        // screen open instead of finishing it.
        shadowOf(webView).pushEntryToHistory(ApiUrls.aboutPageUrl);
        shadowOf(webView).pushEntryToHistory(ApiUrls.userAgreementUrl);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(!page.isFinishing());
    }

    /** Off Wi-Fi a download waits for the user's yes. */
    private static void confirmMobileDownload() {
        // Idled first so the prompt is on screen. When no AlertDialog is showing nothing is
        // clicked, so callers can use this whether or not the prompt appeared.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog mobile = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (mobile instanceof android.app.AlertDialog && mobile.isShowing()) {
            ((android.app.AlertDialog) mobile).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** OkDownload keeps its tasks in a static map: forget this test's tasks. */
    private static void forgetDownloads() {
        // Each recorded download Progress is matched to its live task by tag; tags with no live
        // task are skipped.
        for (com.lzy.okgo.model.Progress progress : com.lzy.okgo.db.DownloadManager.getInstance().getAll()) {
            com.lzy.okserver.download.DownloadTask task = com.lzy.okserver.OkDownload.getInstance().getTask(progress.tag);
            if (task != null) {
                task.remove(true);
            }
        }
    }

    private static void unregister(Object subscriber) {
        // Checked first, since a gathered object need not be a subscriber.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(subscriber)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
    }
}
