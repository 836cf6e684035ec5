/*
 * Tests the record lists (subscriptions, browse history per kind and followed anchors) and the
 * shelf-tab rows that open them. They run against a StubServer on which setUp has already logged a
 * reader in. Records are seeded through uc/browseAdd with the same Retrofit service, screens are
 * built with Robolectric, and waitFor polls until list responses reach the adapters. Afterwards,
 * the stub's request log and recordCount confirm what was sent and what remains.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.ui.fragment.ShelfFragment;
import net.landevex.ServerOverrideInterceptor;

/**
 * Subscriptions (and, the same screen with record type 2, browse history) come from uc/browseList
 * 20 at a time with more on load-more, and a row's delete button removes the record through
 * uc/browseDel; followed anchors are listed, unfollowed and open their web page. The shelf tab's
 * rows send a guest to login and open these screens (and the downloads) for a reader.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordListsTest {

    /**
     * One phone number links the login, the seeded records, and the stub's expiry flag and record
     * counts.
     */
    private static final String PHONE = "13800000001";

    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // No setAccountExpired call comes before this login, so the reader starts with the account
        // state that the shelf test later treats as expired.
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", PHONE, "abc12345", "12", 1).toBlocking().first();
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    /**
     * Polls in the same way as the message tests: up to 500 rounds of idle plus a 20 ms sleep,
     * ending without failure on timeout.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long listRequests() {
        // Counts the logged requests that hit uc/browseList, so a test can tell a single load from
        // a repeated one.
        return server.requests().stream().filter(r -> r.contains("uc/browseList")).count();
    }

    /** A record of the user (as the detail pages' subscribe and follow buttons add them). */
    private static void addRecord(int recordType, int resourceType, int resourceId, int issueId) {
        // Waits for the response, so the record exists before any screen queries it.
        RetrofitManager.getService().addResData("uc/browseAdd", SessionHelper.getInstanceId(), 12,
                recordType, resourceType, resourceId, issueId, 0, SessionHelper.getToken()).toBlocking().first();
    }

    private static View row(RecyclerView list, int position) {
        // Unbound positions return null, so the list is measured and laid out first. The assertion
        // message names the missing position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * Clicks the second child of the main tab bar to show the shelf, then returns the
     * ShelfFragment's view. It fails if no ShelfFragment is attached.
     */
    private static View shelfTab(ActivityController<MainActivity> main) {
        ((ViewGroup) main.get().findViewById(R.id.ll_main_tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ShelfFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no shelf tab");
    }

    /**
     * Taps a shelf row and returns the screen it opened, or null; the login prompt it shows, if it
     * asks to log in, is answered yes (the update check may show its own dialog at any time).
     */
    private static String tapRow(ActivityController<MainActivity> main, View shelf, int row, boolean asksLogin) {
        // Resetting first means only dialogs shown by this tap are searched. The login prompt is
        // found among them by its message text, and any other dialog is ignored.
        ShadowDialog.reset();
        shelf.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals(
                        RuntimeEnvironment.getApplication().getString(R.string.right_login)))
                .findFirst().orElse(null);
        // asksLogin states whether the prompt must appear. Answering yes then starts the login
        // screen.
        assertEquals(asksLogin, dialog != null);
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity consumes the recorded start, so each tap sees only its own.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void shelfRowsSendAGuestOrAnInstitutionToLoginAndOpenTheListsForAReader() throws Exception {
        // rows and screens are index-matched: history, subscribe, anchor, download.
        int[] rows = {R.id.rl_mine_history_v1, R.id.rl_mine_subscribe, R.id.rl_mine_anchor, R.id.rl_mine_download};
        SessionHelper.clearSession();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View shelf = shelfTab(main);
        // Clears the starts left over from building the main screen, so the first tapRow sees
        // none.
        shadowOf(main.get()).clearNextStartedActivities();
        // a guest: the download row asks to log in, the lists do nothing
        for (int i = 0; i < 3; i++) {
            assertNull(tapRow(main, shelf, rows[i], false));
        }
        assertEquals(LoginActivity.class.getName(), tapRow(main, shelf, R.id.rl_mine_download, true));
        // an institution's reader: the lists ask to log in
        SessionHelper.loginType = 2;
        // With the session cleared and loginType 2, each list row prompts for login, and answering
        // yes opens LoginActivity.
        for (int i = 0; i < 3; i++) {
            assertEquals(LoginActivity.class.getName(), tapRow(main, shelf, rows[i], true));
        }

        // a reader whose account has expired: downloads end at the expiry notice
        SessionHelper.loginType = 1;
        // A fresh login with no in-force flag on the stub leaves the download tap showing an alert
        // and starting nothing.
        SessionHelper.saveInstance(RetrofitManager.getService()
                .loginToPerson("uc/login", PHONE, "abc12345", "12", 1).toBlocking().first().data);
        ShadowDialog.reset();
        shelf.findViewById(R.id.rl_mine_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());

        // in force: each row opens its screen
        server.setAccountExpired(PHONE, false);
        // After the stub marks the account in force, the reader logs in again so the saved session
        // reflects the change.
        SessionHelper.saveInstance(RetrofitManager.getService()
                .loginToPerson("uc/login", PHONE, "abc12345", "12", 1).toBlocking().first().data);
        Class<?>[] screens = {BrowseActivity.class, SubscribeActivity.class, FollowAnchorActivity.class, DownloadActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), tapRow(main, shelf, rows[i], false));
        }
        // Destroyed here because this test keeps the main screen in a local variable, which
        // tearDown does not reach.
        main.pause().stop().destroy();
    }

    @Test
    public void subscriptionsArePagedAndDeleted() throws Exception {
        // 25 magazine subscriptions (each a record of magazine album 101)
        for (int i = 1; i <= 25; i++) {
            // Record type 1 is the subscription list and resource type 9 is magazines. Ids 5001 to
            // 5025 are distinct, and all belong to album 101.
            addRecord(1, 9, 5000 + i, 101);
        }
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rlv);
        // The first page holds 20 of the 25 records.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(server.requests().toString().contains("uc/browseList"));
        assertEquals("示例新闻周刊 2024年第1期", ((TextView) row(list, 0).findViewById(R.id.tv_issue_name)).getText().toString());

        // pushing up at the end of the list loads the second page
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the refresh indicator closes
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // autoLoadMore returns true when it starts a load. The second page adds the remaining 5,
        // giving 25.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(25, list.getAdapter().getItemCount());

        // delete the first one
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        // The row leaves the adapter once uc/browseDel answers, and recordCount confirms that 24
        // type-1 records remain on the stub.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals(24, server.recordCount(PHONE, 1));
    }

    private static int count(RecyclerView list) {
        // A list that has no adapter yet counts as empty, so polling can start before the first
        // response arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The list of the record screen's tab for this resource type. */
    private static RecyclerView tabList(android.support.v4.app.FragmentActivity activity, int resourceType) {
        // Looks through the child fragments of every top-level fragment for the tab whose types
        // argument has the resource type at index 1.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment outer : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : outer.getChildFragmentManager().getFragments()) {
                if (tab.getArguments() != null && tab.getArguments().getIntArray("types") != null
                        && tab.getArguments().getIntArray("types")[1] == resourceType) {
                    return tab.getView().findViewById(R.id.rlv);
                }
            }
        }
        throw new AssertionError("no tab for resource type " + resourceType);
    }

    @Test
    public void browseHistoryTabsPerKindListAndDelete() throws Exception {
        // One history record each for magazines (9) and books (10), so each tab should show
        // exactly one row.
        addRecord(2, 9, 1102, 102);
        addRecord(2, 10, 2201, 201);
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // one tab per kind: magazines (9) and books (10) each list their own record
        final RecyclerView list = tabList(activity, 9), books = tabList(activity, 10);
        waitFor(() -> count(list) == 1 && count(books) == 1);
        assertEquals(1, count(list));
        assertEquals(1, count(books));
        // The request log must show that the history record type, 2, was sent.
        assertTrue(server.requests().toString().contains("recordType=2"));

        row(list, 0).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting the magazine record leaves the book tab untouched and one type-2 record on the
        // stub.
        assertEquals(1, count(books));
        assertEquals(1, server.recordCount(PHONE, 2));
    }

    @Test
    public void followedAnchorsAreListedUnfollowedAndOpened() throws Exception {
        // Two follows with resource type 98 and no issue. Anchor 302 is added last, so it is the
        // newest.
        addRecord(3, 98, 301, 0);
        addRecord(3, 98, 302, 0);
        FollowAnchorActivity activity = Robolectric.buildActivity(FollowAnchorActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rlv);
        // onResume loads once (the refresh header only shows)
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Exactly one browseList request shows that displaying the refresh header did not trigger
        // a second load.
        assertEquals(1, listRequests());
        // newest first
        assertEquals("周晓", ((TextView) row(list, 0).findViewById(R.id.tv_anchor_name)).getText().toString());

        // Row 1 is anchor 301, the older follow, and its page opens with a URL that contains its
        // id.
        row(list, 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueInfoCommonActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url_web"), opened.getStringExtra("url_web").contains("/zhubo/301"));

        // Unfollowing row 0 removes anchor 302, leaving one type-3 record.
        row(list, 0).findViewById(R.id.iv_anchor_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, server.recordCount(PHONE, 3));
    }
}
