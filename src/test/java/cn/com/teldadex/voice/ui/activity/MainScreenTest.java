/*
 * Opens the app the way a user does: SplashActivity as a guest, then the intent it starts into
 * MainActivity, with a StubServer behind every request. Tests then drive the home fragment's tabs,
 * the magazine and news lists, the web tab's JSON bridge, the shelf and the search bar. The test
 * registers itself on the default EventBus only after setup, so the onEvent methods record every
 * event of the five types posted during a test, in order, and bridge checks read the last entry.
 * Lists are read through their adapters. Playback is checked on the BookanVoicePlayer singleton,
 * which needs bindPlayService first. Tests that log in set SessionHelper statics directly and
 * clear them in finally.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.byteam.superadapter.SuperAdapter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.model.event.ChangeUiModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayService;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMagazineAllNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMagazineLatestNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMagazineNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMainFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceNewsNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceWebFragment;
import cn.com.teldadex.voice.ui.fragment.ShelfFragment;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.util.PrefsCache;
import events.CatalogEvent2;
import events.CatalogLoadEvent;
import events.FavoriteEvent;
import events.UserInfoChangedEvent;
import net.landevex.ServerOverrideInterceptor;

/**
 * The main screen reached from the launcher with consent already given: the magazine tab's latest
 * and all lists, the news list, the web tab's bridge commands and the text search, each filled from
 * or aimed at the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private BookanVoiceMainFragment home;
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(CatalogLoadEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(FavoriteEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(UserInfoChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(CatalogEvent2 event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ChangeUiModel event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // Called before the splash is built, because the splash and main screens read PrefsCache
        // during setup.
        PrefsCache.setCanInit(true);
        // a guest, whatever session an earlier test left in the statics
        SessionHelper.clearSession();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper's clock by 2 s runs the splash's delayed messages, including
        // the one that starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens the main screen", next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        home = find(main.getSupportFragmentManager().getFragments(), BookanVoiceMainFragment.class);
        final TabLayout tabs = main.findViewById(R.id.book_pager_tabs);
        // The tabs are filled only after the server answers, so the test waits for all five before
        // any test selects one.
        waitFor(() -> tabs.getTabCount() == 5);
        // Drops intents started during setup, so a test's first getNextStartedActivity sees only
        // what that test caused.
        shadowOf(main).clearNextStartedActivities();
        // Registering after setup keeps setup's events out of the list, which the first bridge
        // test relies on when it asserts the list is empty.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered before the activity is destroyed, so no late event is added to a finished
        // test's list.
        EventBus.getDefault().unregister(this);
        // unregisters the screen and its tabs from the event bus
        mainController.pause().stop().destroy();
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. It returns silently, and the caller's assert
        // reports a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of that class. Failing, it lists all fragments present so a wrong
     * tab index is easy to spot.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments);
    }

    private static int items(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // A list whose adapter isn't set yet counts as 0, so waitFor conditions can poll before
        // the first load without a null check.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void selectHomeTab(int position) {
        TabLayout tabs = main.findViewById(R.id.book_pager_tabs);
        // Selecting the tab swaps the page. The idle lets that fragment attach before the test
        // looks it up.
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void magazineTabShowsLatestVoicesThenAllMagazines() throws Exception {
        selectHomeTab(1);
        BookanVoiceMagazineNativeFragment magazines = find(home.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineNativeFragment.class);
        final BookanVoiceMagazineLatestNativeFragment latest = find(magazines.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineLatestNativeFragment.class);
        // Tab 1 holds the magazine fragment, whose latest page loads on attach. The wait ends once
        // the server's units are in the list.
        waitFor(() -> items(latest, R.id.rlv_magazine_voice) > 0);
        assertTrue(items(latest, R.id.rlv_magazine_voice) > 0);
        assertTrue(server.requests().toString().contains("voice/magazine/latest/units"));
        // the tag strip starts with "全部" before the server's tags
        assertTrue(items(latest, R.id.rlv_magazine_category) > 1);

        // Child 1 of the segment strip switches to the all-magazines page.
        ViewGroup segments = magazines.getView().findViewById(R.id.magazine_tabs);
        segments.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final BookanVoiceMagazineAllNativeFragment all = find(magazines.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineAllNativeFragment.class);
        waitFor(() -> items(all, R.id.rlv_magazine_voice) > 0);
        assertTrue(items(all, R.id.rlv_magazine_voice) > 0);
        assertTrue(server.requests().toString().contains("voice/magazines"));
    }

    @Test
    public void latestTagReloadsItsUnitsAndAReaderSubscribes() throws Exception {
        selectHomeTab(1);
        BookanVoiceMagazineNativeFragment magazines = find(home.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineNativeFragment.class);
        final BookanVoiceMagazineLatestNativeFragment latest = find(magazines.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineLatestNativeFragment.class);
        // Waiting for the full five units and the tag strip before tapping, so the reload below
        // can be told apart by its count dropping to 2.
        waitFor(() -> items(latest, R.id.rlv_magazine_category) > 1 && items(latest, R.id.rlv_magazine_voice) == 5);
        // tag 22 holds only the literature monthly (resource 1102, two units of the five): the list reloads with them
        row(latest, R.id.rlv_magazine_category, 2).findViewById(R.id.tv_category_name).performClick();
        waitFor(() -> items(latest, R.id.rlv_magazine_voice) == 2);
        // The request log is passed as the message, so a failure shows which requests actually
        // went out.
        assertTrue(server.requests().toString(), server.requests().toString().contains("tag_id=22"));
        assertEquals(server.requests().toString(), 2, items(latest, R.id.rlv_magazine_voice));
        for (int i = 0; i < items(latest, R.id.rlv_magazine_voice); i++) {
            assertEquals(1102, itemAt(latest, R.id.rlv_magazine_voice, i).getRefer().getResource_id());
        }

        // a reader's subscribe tap is recorded on the server
        server.setAccountExpired("13800000001", false);
        server.setAccountPaid("13800000001", true);
        SessionHelper.loginType = 1;
        // Logs in through the API instead of the UI. toBlocking().first() waits for the RxJava
        // result, and loginType is set first, then the instance is saved.
        SessionHelper.saveInstance(RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first().data);
        try {
            row(latest, R.id.rlv_magazine_voice, 0).findViewById(R.id.bt_subscribe).performClick();
            // Counts what the server recorded for this phone with the argument 1. Exactly one
            // record means a single tap produced a single request.
            waitFor(() -> server.recordCount("13800000001", 1) == 1);
            assertEquals(server.requests().toString(), 1, server.recordCount("13800000001", 1));
        } finally {
            // Clearing in finally keeps a failed assert from leaving a logged-in reader in the
            // statics for later tests.
            SessionHelper.clearSession();
        }
    }

    /** Binds row {@code position} of a list's adapter to a fresh holder, as the list would on screen. */
    private static View row(Fragment fragment, int listId, int position) {
        // The off-screen list lays out no rows, so the adapter's own create and bind are called.
        // The holder then carries the listeners set during binding.
        RecyclerView list = fragment.getView().findViewById(listId);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The view type is asked for per position, so lists with mixed row layouts get the right
        // holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void bindPlayService() {
        // the player binds PlayService; Robolectric hands out its binder only when told
        PlayService service = Robolectric.setupService(PlayService.class);
        // Maps PlayService's component name to that binder, so the player's bindService call
        // connects inside the test.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main.getApplication(), PlayService.class), service.onBind(null));
    }

    private static AudioInfo itemAt(Fragment fragment, int listId, int position) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // Reads the adapter's data list directly, assuming a SuperAdapter holding AudioInfo, to
        // get ids without binding a row.
        return (AudioInfo) ((SuperAdapter<?>) list.getAdapter()).getData().get(position);
    }

    /**
     * Any exception, such as no current audio yet, reads as -1, so waitFor can poll before
     * playback begins.
     */
    private static int playingId() {
        try {
            return BookanVoicePlayer.getInstance().getCurrentAudio().getId();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void magazineAndNewsRowsPlayAndOpenTheirPages() throws Exception {
        bindPlayService();
        selectHomeTab(1);
        BookanVoiceMagazineNativeFragment magazines = find(home.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineNativeFragment.class);
        final BookanVoiceMagazineLatestNativeFragment latest = find(magazines.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineLatestNativeFragment.class);
        waitFor(() -> items(latest, R.id.rlv_magazine_voice) > 0);
        View first = row(latest, R.id.rlv_magazine_voice, 0);
        // Cover and text button each start their page synchronously, so the intent is read right
        // after the click.
        first.findViewById(R.id.iv_cover).performClick();
        assertEquals(MagazineInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        first.findViewById(R.id.bt_text).performClick();
        assertEquals(MagTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A tap on the row itself plays it. Success is judged by the player's current id matching
        // the adapter's first item.
        first.performClick();
        final int firstId = itemAt(latest, R.id.rlv_magazine_voice, 0).getId();
        waitFor(() -> playingId() == firstId);
        assertEquals(firstId, playingId());
        // Paused so this playback does not carry into the rest of the test.
        BookanVoicePlayer.getInstance().pause();

        ViewGroup segments = magazines.getView().findViewById(R.id.magazine_tabs);
        segments.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final BookanVoiceMagazineAllNativeFragment all = find(magazines.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineAllNativeFragment.class);
        waitFor(() -> items(all, R.id.rlv_magazine_voice) > 0);
        row(all, R.id.rlv_magazine_voice, 0).performClick();
        Intent magazine = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueInfoCommonActivity.class.getName(), magazine.getComponent().getClassName());
        // The magazine page URL must point at the home instance's path; the URL itself is the
        // failure message.
        assertTrue(magazine.getStringExtra("url_web"), magazine.getStringExtra("url_web").contains("/25303/"));

        selectHomeTab(2);
        final BookanVoiceNewsNativeFragment news = find(home.getChildFragmentManager().getFragments(),
                BookanVoiceNewsNativeFragment.class);
        // At least two rows are needed because row 1 is the one played.
        waitFor(() -> items(news, R.id.rlv_news) > 1);
        final int secondId = itemAt(news, R.id.rlv_news, 1).getId();
        row(news, R.id.rlv_news, 1).performClick();
        waitFor(() -> playingId() == secondId);
        assertEquals(secondId, playingId());
        BookanVoicePlayer.getInstance().pause();
    }

    @Test
    public void newsTabListsTheLatestNews() throws Exception {
        selectHomeTab(2);
        final BookanVoiceNewsNativeFragment news = find(home.getChildFragmentManager().getFragments(),
                BookanVoiceNewsNativeFragment.class);
        waitFor(() -> items(news, R.id.rlv_news) > 0);
        assertTrue(items(news, R.id.rlv_news) > 0);
        assertTrue(server.requests().toString().contains("voice/tt/units/latest"));
    }

    @Test
    public void webTabBridgeCommandsReachThePartTheyName() throws Exception {
        BookanVoiceWebFragment web = find(home.getChildFragmentManager().getFragments(), BookanVoiceWebFragment.class);
        WebView webView = web.getView().findViewById(R.id.webView_bridgewebview);
        // The web tab loads the instance's home page on creation. Its URL later tells the bridge
        // which host is allowed.
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.contains("/25303/"));

        // commands from a page of another host are dropped
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://evil.example/x", null);
        // Without the host check, refresh would post a UserInfoChangedEvent, so an empty list
        // shows the command was dropped.
        web.send("{\"refresh\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        // Starting the real page again makes its host the current one, and commands are accepted
        // from here on.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);

        web.send("{\"open\":{\"url\":\"https://voicewk.audioreader.example/25303/topic/7\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueInfoCommonActivity.class.getName(), opened.getComponent().getClassName());
        // The page URL is passed on with injump=0 appended.
        assertEquals("https://voicewk.audioreader.example/25303/topic/7?injump=0", opened.getStringExtra("url_web"));

        web.send("{\"play\":{\"from\":\"xq\",\"id\":77,\"list\":[]}}");
        shadowOf(Looper.getMainLooper()).idle();
        // A play command with from "xq" posts a CatalogLoadEvent carrying the id rather than
        // playing at once.
        assertEquals(77, ((CatalogLoadEvent) events.get(events.size() - 1)).voiceId);

        web.send("{\"callback\":\"getNativeAppInfo\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The callback answers by evaluating getNativeAppEvent with the command name and a JSON
        // string of app info.
        assertTrue(js, js.startsWith("javascript:getNativeAppEvent('getNativeAppInfo','{\"os\":\"android\",\"version\":1}'"));

        web.send("{\"refresh\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1) instanceof UserInfoChangedEvent);

        // Here slideBg is a comma string, and it still posts ChangeUiModel. The later test sends
        // the r/g/b object form.
        web.send("{\"slideBg\":\"255,0,0\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1) instanceof ChangeUiModel);

        // a library link moves the home tabs to the library of that type (16: news)
        web.send("{\"open\":{\"library\":{\"type\":16}}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Type 16 selects tab 2, the news tab used elsewhere in this class.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.book_pager_tabs)).getSelectedTabPosition());

        web.send("{\"close\":\"page\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the page posts FavoriteEvent and restarts MainActivity.
        assertTrue(events.get(events.size() - 1) instanceof FavoriteEvent);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The log value is a JSON string inside JSON, hence the double escaping. Its route reaches
        // the server, found by waiting on the request log.
        web.send("{\"log\":\"{\\\"aId\\\":3,\\\"route\\\":\\\"bridge-test\\\"}\"}");
        waitFor(() -> server.requests().toString().contains("bridge-test"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("bridge-test"));
    }

    @Test
    public void webTabBridgePlaysTheLatestJournalFromTheNamedUnitAndASingleTopNewsAlone() throws Exception {
        bindPlayService();
        BookanVoiceWebFragment web = find(home.getChildFragmentManager().getFragments(), BookanVoiceWebFragment.class);
        WebView webView = web.getView().findViewById(R.id.webView_bridgewebview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        // One unit's JSON with id and title number filled in by String.format. All units share
        // album 101.
        String unit = "{\"id\":%d,\"title\":\"u%d\",\"duration\":60,\"album_type\":1,\"extra\":{\"album_id\":101},"
                + "\"refer\":{\"resource_id\":1101,\"issue_id\":550001}}";

        // From latest_journal, the whole list becomes the playlist and playback starts at the
        // named id, the second of two.
        web.send("{\"play\":{\"from\":\"latest_journal\",\"id\":100102,\"list\":["
                + String.format(unit, 100101, 1) + "," + String.format(unit, 100102, 2) + "]}}");
        waitFor(() -> playingId() == 100102);
        assertEquals(100102, playingId());
        assertEquals(2, BookanVoicePlayer.getInstance().getPlaylist().size());

        // From latest_topnews, a single unit replaces the playlist, leaving it with one entry.
        web.send("{\"play\":{\"from\":\"latest_topnews\",\"id\":100103,\"list\":[" + String.format(unit, 100103, 3) + "]}}");
        waitFor(() -> playingId() == 100103);
        assertEquals(100103, playingId());
        assertEquals(1, BookanVoicePlayer.getInstance().getPlaylist().size());
        BookanVoicePlayer.getInstance().pause();
    }

    @Test
    public void webTabBridgeOpensDetailsDownloadsSpeechAndRadioAndColoursTheTopBar() throws Exception {
        BookanVoiceWebFragment web = find(home.getChildFragmentManager().getFragments(), BookanVoiceWebFragment.class);
        WebView webView = web.getView().findViewById(R.id.webView_bridgewebview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);

        web.send("{\"open\":{\"detail\":{\"album_type\":1,\"album_id\":101}}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MagazineInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail object travels as a parcelable AudioInfo whose extra keeps the album_id sent.
        assertEquals(101, ((AudioInfo) detail.getParcelableExtra("catalog_detail_issueinfo_moedl")).getExtra().getAlbum_id());

        web.send("{\"open\":\"catalog\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1) instanceof CatalogEvent2);

        web.send("{\"open\":\"download\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        web.send("{\"speak\":{\"type\":\"search\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IatSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        web.send("{\"callback\":\"getUserInfo\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A guest has no user, so getUserInfo answers with the string null.
        assertEquals("javascript:getNativeAppEvent('getUserInfo','null')", shadowOf(webView).getLastEvaluatedJavascript());

        // Bound here and not at the start, because only playRadio below needs the player.
        bindPlayService();
        // The play URL points at the test server, so the player's request stays inside the test.
        web.send("{\"playRadio\":{\"radio_id\":9,\"name\":\"示例电台\",\"playurl\":\"" + server.baseUrl()
                + "audio/radio9.mp3\",\"icon\":\"\",\"radio\":{\"name\":\"示例台\"}}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VoicePlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The radio's radio_id becomes the current audio's id.
        assertEquals(9, BookanVoicePlayer.getInstance().getCurrentAudio().getId());
        BookanVoicePlayer.getInstance().pause();

        // the page's colour fades the top bar into it; scrolled past 110 px the bar turns white with dark text
        LinearLayout topBar = home.getView().findViewById(R.id.ll_top);
        web.send("{\"slideBg\":{\"r\":\"255\",\"g\":\"0\",\"b\":\"0\"}}");
        // Advancing 400 ms lets the fade reach its end colour; r 255, g 0, b 0 gives opaque
        // 0xFFFF0000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0xFFFF0000, ((ColorDrawable) topBar.getBackground()).getColor());
        // 200 is past the 110 px threshold, so one scroll message flips the bar to white.
        web.send("{\"pageScroll\":200}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.color_333333),
                ((TextView) home.getView().findViewById(R.id.tv_title_tv)).getCurrentTextColor());
    }

    @Test
    public void shelfTabShowsThePersonalAccountsHeaderAndOpensItsPages() throws Exception {
        ViewGroup bar = main.findViewById(R.id.ll_main_tabs);
        // Child 1 of the bottom bar switches to the shelf. The click commits synchronously enough
        // for find to see the fragment.
        bar.getChildAt(1).performClick();
        ShelfFragment shelf = find(main.getSupportFragmentManager().getFragments(), ShelfFragment.class);
        // A guest's shelf shows this fixed title rather than a user header.
        assertEquals("有声阅读", ((TextView) shelf.getView().findViewById(R.id.tv_title_tv)).getText().toString());

        // a personal account logs in; the login page opens the main screen again
        server.setAccountExpired("13800000001", false);
        server.setAccountPaid("13800000001", true);
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first();
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
        // A second MainActivity built after the session is saved, so it reads the logged-in state
        // while the guest screen from setUp stays as it was.
        ActivityController<MainActivity> personal = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity screen = personal.get();
            ((ViewGroup) screen.findViewById(R.id.ll_main_tabs)).getChildAt(1).performClick();
            ShelfFragment own = find(screen.getSupportFragmentManager().getFragments(), ShelfFragment.class);
            BookanVoiceMainFragment ownHome = find(screen.getSupportFragmentManager().getFragments(), BookanVoiceMainFragment.class);
            // the user's avatar heads the shelf, the instance's logo the home tab
            final ImageView avatar = own.getView().findViewById(R.id.iv_title_img);
            final ImageView logo = ownHome.getView().findViewById(R.id.iv_title_img);
            // Both images load from server URLs off the main thread and count as loaded once they
            // hold a BitmapDrawable.
            waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && logo.getDrawable() instanceof BitmapDrawable);
            assertTrue(server.requests().toString(), avatar.getDrawable() instanceof BitmapDrawable);
            assertTrue(server.requests().toString(), logo.getDrawable() instanceof BitmapDrawable);
            assertEquals(View.VISIBLE, logo.getVisibility());

            // Parallel arrays: row i must be visible and must open pages[i]; the page name is the
            // message when nothing opens.
            int[] rows = {R.id.rl_mine_history_v1, R.id.rl_mine_subscribe, R.id.rl_mine_anchor, R.id.rl_mine_download,
                    R.id.rl_mine_preference};
            Class<?>[] pages = {BrowseActivity.class, SubscribeActivity.class, FollowAnchorActivity.class,
                    DownloadActivity.class, IssueInfoCommonActivity.class};
            for (int i = 0; i < rows.length; i++) {
                View row = own.getView().findViewById(rows[i]);
                assertEquals(View.VISIBLE, row.getVisibility());
                row.performClick();
                Intent opened = shadowOf(screen).getNextStartedActivity();
                assertNotNull(pages[i].getSimpleName(), opened);
                assertEquals(pages[i].getName(), opened.getComponent().getClassName());
            }
        } finally {
            // Destroyed and cleared in finally, so a failed assert leaves neither the extra screen
            // nor the session behind.
            personal.pause().stop().destroy();
            SessionHelper.clearSession();
        }
    }

    @Test
    public void textSearchOpensTheSearchPage() {
        EditText input = main.findViewById(R.id.et_search);
        // Idling after setText lets any text listener run before the search icon is tapped.
        input.setText("三体");
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(IssueInfoCommonActivity.class.getName(), opened.getComponent().getClassName());
        // The query goes into the URL path as typed, after the instance id, with injump=0
        // appended.
        assertEquals("https://voicewk.audioreader.example/25303/search/三体?injump=0", opened.getStringExtra("url_web"));
        // The tap must start exactly one screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
    @Test
    public void voiceSearchAndScanGoThroughTheirPermissions() {
        // no microphone permission yet: the reason first, then the system request, then the search
        main.findViewById(R.id.iv_search_voice).performClick();
        // Without RECORD_AUDIO the first tap only shows the reason dialog, and its positive button
        // leads to the system request.
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(reason);
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Robolectric records the request but never answers it, so the grant is applied and the
        // result is delivered by hand with the same code.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent voiceSearch = shadowOf(main).getNextStartedActivity();
        assertNotNull(voiceSearch);
        assertEquals(IatSearchActivity.class.getName(), voiceSearch.getComponent().getClassName());

        // camera already allowed: the scanner opens at once; a failed scan comes back as a message
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA granted no dialog comes first, and the scanner intent is queued immediately.
        main.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertNotNull(scan);
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Delivers result code 11 with a msg extra for the scan request. The main screen shows
        // that msg in an alert dialog.
        shadowOf(main).receiveResult(scan, 11, new Intent().putExtra("msg", "二维码已失效"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("二维码已失效", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
