package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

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
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMagazineAllNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMagazineLatestNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMagazineNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMainFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceNewsNativeFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceWebFragment;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.util.PrefsCache;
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
    public void onEvent(ChangeUiModel event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        PrefsCache.setCanInit(true);
        // a guest, whatever session an earlier test left in the statics
        SessionHelper.clearSession();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens the main screen", next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        home = find(main.getSupportFragmentManager().getFragments(), BookanVoiceMainFragment.class);
        final TabLayout tabs = main.findViewById(R.id.book_pager_tabs);
        waitFor(() -> tabs.getTabCount() == 5);
        shadowOf(main).clearNextStartedActivities();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // unregisters the screen and its tabs from the event bus
        mainController.pause().stop().destroy();
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void selectHomeTab(int position) {
        TabLayout tabs = main.findViewById(R.id.book_pager_tabs);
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
        waitFor(() -> items(latest, R.id.rlv_magazine_voice) > 0);
        assertTrue(items(latest, R.id.rlv_magazine_voice) > 0);
        assertTrue(server.requests().toString().contains("voice/magazine/latest/units"));
        // the tag strip starts with "全部" before the server's tags
        assertTrue(items(latest, R.id.rlv_magazine_category) > 1);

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
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.contains("/25303/"));

        // commands from a page of another host are dropped
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://evil.example/x", null);
        web.send("{\"refresh\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);

        web.send("{\"open\":{\"url\":\"https://voicewk.audioreader.example/25303/topic/7\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueInfoCommonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://voicewk.audioreader.example/25303/topic/7?injump=0", opened.getStringExtra("url_web"));

        web.send("{\"play\":{\"from\":\"xq\",\"id\":77,\"list\":[]}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(77, ((CatalogLoadEvent) events.get(events.size() - 1)).voiceId);

        web.send("{\"callback\":\"getNativeAppInfo\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:getNativeAppEvent('getNativeAppInfo','{\"os\":\"android\""));

        web.send("{\"refresh\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1) instanceof UserInfoChangedEvent);

        web.send("{\"slideBg\":\"255,0,0\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1) instanceof ChangeUiModel);

        // a library link moves the home tabs to the library of that type (16: news)
        web.send("{\"open\":{\"library\":{\"type\":16}}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TabLayout) main.findViewById(R.id.book_pager_tabs)).getSelectedTabPosition());

        web.send("{\"close\":\"page\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1) instanceof FavoriteEvent);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        web.send("{\"log\":\"{\\\"aId\\\":3,\\\"route\\\":\\\"bridge-test\\\"}\"}");
        waitFor(() -> server.requests().toString().contains("bridge-test"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("bridge-test"));
    }

    @Test
    public void textSearchOpensTheSearchPage() {
        EditText input = main.findViewById(R.id.et_search);
        input.setText("三体");
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(IssueInfoCommonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://voicewk.audioreader.example/25303/search/三体?injump=0", opened.getStringExtra("url_web"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
    @Test
    public void voiceSearchAndScanGoThroughTheirPermissions() {
        // no microphone permission yet: the reason first, then the system request, then the search
        main.findViewById(R.id.iv_search_voice).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(reason);
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent voiceSearch = shadowOf(main).getNextStartedActivity();
        assertNotNull(voiceSearch);
        assertEquals(IatSearchActivity.class.getName(), voiceSearch.getComponent().getClassName());

        // camera already allowed: the scanner opens at once; a failed scan comes back as a message
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertNotNull(scan);
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, 11, new Intent().putExtra("msg", "二维码已失效"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("二维码已失效", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
