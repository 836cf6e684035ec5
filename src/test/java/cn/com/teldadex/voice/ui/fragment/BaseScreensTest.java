/*
 * Drives the real app from the splash screen to the main screen against a local StubServer, whose
 * base URL reaches the app through the ServerOverrideInterceptor system property. Each test then
 * works inside that main screen. setUp fills the shared fields server, main and home in a fixed
 * order: server, property, guest session, splash, main activity, five tabs. tearDown undoes them
 * in reverse. The helpers pump the main looper, because the app's network callbacks only reach the
 * views once the looper runs. Helpers also force a RecyclerView layout so rows exist to click.
 */
package cn.com.teldadex.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.LoginActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.ui.activity.SplashActivity;
import cn.com.teldadex.voice.util.PrefsCache;
import net.landevex.ServerOverrideInterceptor;

/**
 * The rules the base screens carry, each met inside the screen a user reaches from the launcher:
 * the error view and retry (the news tab's own, and BookanVoiceBaseFragment's on a web page that
 * fails), the play-access check for a guest and for an expired reader, and ContentDialog's two
 * buttons at the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Started anew for every test; the news test stops and restarts it on the same port to mimic
     * an outage.
     */
    private StubServer server;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The home fragment; the tab tests reach their tab fragments through its child fragment
     * manager.
     */
    private BookanVoiceMainFragment home;

    @Before
    public void setUp() throws Exception {
        // Started before the property is set, since baseUrl() is only known once it listens.
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        PrefsCache.setCanInit(true);
        // SessionHelper holds static state that outlives a test, so each test begins as a guest;
        // the play-check test depends on that.
        SessionHelper.clearSession();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock two seconds ahead so the splash's delayed work runs and it
        // starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens the main screen", next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        home = find(main.getSupportFragmentManager().getFragments(), BookanVoiceMainFragment.class);
        final TabLayout tabs = main.findViewById(R.id.book_pager_tabs);
        // The tabs arrive only after the server answers, so wait until all five exist before any
        // test selects one.
        waitFor(() -> tabs.getTabCount() == 5);
        // Drops launches made during start-up, so a test's getNextStartedActivity sees only what
        // that test caused.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // The main activity is destroyed before the server stops, and the session is cleared again
        // so a login saved by one test does not reach the next.
        mainController.pause().stop().destroy();
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
        SessionHelper.clearSession();
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about ten seconds in all, idling the main looper
     * each round so results posted from network threads reach the views. It returns quietly when
     * the condition never holds, so callers assert afterwards. The last idle runs work posted
     * after the final check.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the given type; the AssertionError lists what was there, so a
     * missing tab fragment fails with a readable message.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments);
    }

    /**
     * Counts 0 while the adapter is still unset, so a waitFor condition can be checked before the
     * first load ends.
     */
    private static int items(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * The list has no real size under Robolectric, so it is measured and laid out at 1080 by 4000
     * pixels to make it bind rows. A position whose row falls below that height has no holder and
     * fails the assert.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * getTabAt gives null past the last tab, so an out-of-range position throws here. The idle
     * attaches the chosen tab's fragment before the caller looks for it.
     */
    private void selectHomeTab(int position) {
        ((TabLayout) main.findViewById(R.id.book_pager_tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Substring match on each recorded request, so the count includes any path that merely
     * contains the given one.
     */
    private long requests(String path) {
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }

    @Test
    public void newsTabShowsTheErrorViewWhileTheServerIsDownAndRetryReloads() throws Exception {
        selectHomeTab(2);
        final BookanVoiceNewsNativeFragment news = find(home.getChildFragmentManager().getFragments(),
                BookanVoiceNewsNativeFragment.class);
        waitFor(() -> items(news, R.id.rlv_news) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the refresh indicator closes
        final View error = news.getView().findViewById(R.id.ll_neterror_container);
        View list = news.getView().findViewById(R.id.rlv_news);
        assertEquals(View.GONE, error.getVisibility());

        // the server goes away; a pull to refresh ends at the error view instead of the list
        int port = server.port();
        server.stop();
        SmartRefreshLayout refresh = news.getView().findViewById(R.id.refreshLayout);
        // autoRefresh returns true only when it started a refresh, so a false here means the pull
        // never happened.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // back again: retry loads the list
        server.start(port);
        // Counted just before the click, so exactly one more request proves retry made one call
        // and did not also reload elsewhere.
        long before = requests("voice/tt/units/latest");
        news.getView().findViewById(R.id.btn_net_error).performClick();
        waitFor(() -> error.getVisibility() == View.GONE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(items(news, R.id.rlv_news) > 0);
        assertEquals(before + 1, requests("voice/tt/units/latest"));
    }

    @Test
    public void aPageThatFailsToLoadShowsTheBaseErrorViewAndRetryLoadsItAgain() throws Exception {
        // the search page, opened from the main screen's text search
        ((EditText) main.findViewById(R.id.et_search)).setText("三体");
        main.findViewById(R.id.iv_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<IssueInfoCommonActivity> controller =
                Robolectric.buildActivity(IssueInfoCommonActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        IssueInfoWebViewCommonFragment page = (IssueInfoWebViewCommonFragment)
                controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        View root = page.getView();
        final WebView web = root.findViewById(R.id.webView_bridgewebview);
        final String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/search/"));
        // Robolectric's WebView loads nothing itself, so the test plays the loading sequence by
        // calling the page's WebViewClient directly.
        WebViewClient client = shadowOf(web).getWebViewClient();
        View content = root.findViewById(R.id.frag_content);
        View empty = root.findViewById(R.id.ll_empty);

        // the page cannot be reached: the error view with its retry button replaces the content
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // A WebView also reports the page as finished after a failure; the error view is checked
        // only once both calls have run.
        client.onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(page.getString(R.string.error_network_tips),
                ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());
        Button retry = empty.findViewById(R.id.view_custom_empty);
        assertEquals(page.getString(R.string.operate_retry), retry.getText().toString());

        // retry loads the page again; once it has loaded the content is back
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry reloads the same URL, not a fresh search.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // With no error before this finish, the fragment shows the content again and hides the
        // error view.
        client.onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        // Only the main activity is closed in tearDown, so the search screen is closed here.
        controller.pause().stop().destroy();
    }

    @Test
    public void playCheckStopsAGuestPastTheTrialAndAnExpiredReaderAndTheLoginDialogButtonsWork() throws Exception {
        selectHomeTab(1);
        BookanVoiceMagazineNativeFragment magazines = find(home.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineNativeFragment.class);
        final BookanVoiceMagazineLatestNativeFragment latest = find(magazines.getChildFragmentManager().getFragments(),
                BookanVoiceMagazineLatestNativeFragment.class);
        // Waits for all five rows, because the row helper fails on a position that is not yet
        // bound.
        waitFor(() -> items(latest, R.id.rlv_magazine_voice) == 5);
        RecyclerView list = latest.getView().findViewById(R.id.rlv_magazine_voice);

        // a guest playing past the free episodes: the trial toast, no dialog
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // Row index trialCount is the first past the free ones: if trialCount were 3, rows 0 to 2
        // play and the row at index 3, the fourth, is refused.
        row(list, SessionHelper.trialCount).findViewById(R.id.iv_play_status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您暂未登录，只能试听前" + SessionHelper.trialCount + "集！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a guest subscribing: the login dialog (through DialogManager and ContentDialog);
        // 取消 only closes it, 登录 opens the login screen
        row(list, 0).findViewById(R.id.bt_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.right_login), shadowOf(login).getMessage().toString());
        Button cancel = login.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isShowing());
        // Cancel closes the dialog and starts nothing; this also consumes nothing, so the next
        // launch seen is the login one.
        assertNull(shadowOf(main).getNextStartedActivity());

        row(list, 0).findViewById(R.id.bt_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login = ShadowAlertDialog.getLatestAlertDialog();
        Button toLogin = login.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("登录", toLogin.getText().toString());
        toLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isShowing());
        // Reading the started activity here also consumes it, which keeps the final null check at
        // the end about the expiry notices only.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a reader whose account has expired (the server starts every account expired): refused
        // with the expiry notice, even within the free episodes
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first().data);
        // Confirms the saved account really is expired before any click, so the dialogs below come
        // from expiry and not from the guest rules.
        assertTrue(SessionHelper.getRemainingTime() <= 0);
        String expired = String.format(main.getString(R.string.right_server_expires),
                SessionHelper.getContactMan(), SessionHelper.getOrgPhone());
        // One row inside the free range and one past it, showing the expiry notice wins over the
        // trial rule for both.
        for (int position : new int[]{0, SessionHelper.trialCount}) {
            ShadowDialog.reset();
            ShadowAlertDialog.reset();
            row(list, position).findViewById(R.id.iv_play_status).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull("expiry notice at row " + position, notice);
            assertEquals(expired, shadowOf(notice).getMessage().toString());
            // The notice has only its confirm button; the cancel button is hidden.
            assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(notice.isShowing());
        }
        // Neither expiry notice led anywhere: confirming only closed it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
