/*
 * Drives the message centre and its push entry point under Robolectric against a local StubServer.
 * setUp logs a reader in through the app's Retrofit service, and the ServerOverrideInterceptor
 * property points those requests at the stub. The tests then build activities, tap their views and
 * call waitFor until the asynchronous responses reach the UI. The first test checks the tab-title
 * counts and a long-press delete. The second follows a pushed message from broadcast to
 * notification, then through the list, both detail screens, a link and an issue card, while
 * tracking the main badge, MessageCache and the server's read status.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.push.PushService;
import cn.com.teldadex.voice.ui.fragment.MessageNoticeFragment;
import cn.com.teldadex.voice.ui.fragment.MessageRecommendFragment;
import cn.com.teldadex.voice.util.MessageCache;
import cn.com.teldadex.voice.widget.MyBadgeView;
import net.landevex.ServerOverrideInterceptor;

/**
 * The message centre lists the server's messages in the notices and recommendations tabs, with
 * their counts in the tab titles; a long press deletes a message through uc/messageDelete.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * A new stub for each test; its requests() log is how the tests show which endpoints were
     * called.
     */
    private StubServer server;
    /**
     * Set only by the push test, and kept in a field so tearDown can destroy the main screen even
     * when an assertion fails partway through.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = new StubServer().start();
        // Set before the first request, so the login below already goes to the stub.
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // a reader whose account is in force, so the magazine page passes resource validation
        server.setAccountExpired("13800000001", false);
        // toBlocking().first() waits for the login response, so the session holds its data before
        // any screen is built.
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first();
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
    }

    @After
    public void tearDown() {
        // unregisters the main screen from the event bus, which outlives the test
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Clearing the property and the session stops the next test from reaching a stopped server
        // or inheriting this login.
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        SessionHelper.clearSession();
        server.stop();
    }

    /**
     * Runs at most 500 rounds, each draining the main looper and sleeping 20 ms, so it gives up
     * after about ten seconds. It returns quietly on timeout, which is why every call is followed
     * by a real assertion. The last idle runs whatever the final response posted.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTabsWithCountsAndDeletesAMessage() throws Exception {
        // setup() takes the activity through create, start and resume, and that is what sends the
        // list request.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final TabLayout tabs = activity.findViewById(R.id.tl_message);
        // The tab count is checked first so that getTabAt(1) is not read before both tabs exist.
        // Each title ends with its count in parentheses.
        waitFor(() -> tabs.getTabCount() == 2 && "推荐(1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertTrue(server.requests().toString().contains("uc/messageList"));
        assertEquals("通知(1)", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("推荐(1)", String.valueOf(tabs.getTabAt(1).getText()));

        RecyclerView notices = activity.findViewById(R.id.rv_message_list);
        // A RecyclerView binds no rows until it is measured and laid out. The exact 1080 by 1920
        // specs give it room, so position 0 gets a view holder.
        notices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notices.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = notices.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        // A long press on the row root opens a confirmation dialog, and its positive button
        // confirms the delete.
        row.itemView.findViewById(R.id.item_message_root).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The notice count falling from 1 to 0 shows the list was refreshed after the delete. The
        // assertion message prints the request log if the delete endpoint was never called.
        waitFor(() -> "通知(0)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertTrue(server.requests().toString(), server.requests().toString().contains("uc/messageDelete"));
        assertEquals("通知(0)", String.valueOf(tabs.getTabAt(0).getText()));
    }

    /**
     * A pushed message with neither link nor issue: its notification's tap opens the message centre;
     * there the notice (no link) and the recommendation (with a link) are opened and read, the
     * recommendation's link followed. The unread count follows on the account tab's badge.
     */
    @Test
    public void pushedMessageOpensTheListWhereMessagesAreReadAndALinkFollowed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The main screen is built first so its badge is already on screen when the push arrives.
        // With no unread messages, the badge starts hidden.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MyBadgeView badge = findBadge(main.get().findViewById(R.id.ll_main_tabs));
        assertEquals(View.GONE, badge.getVisibility());

        // setPackage makes the broadcast explicit to this app. The custom_content JSON carries
        // only an id.
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        push.putExtra("title", "系统通知").putExtra("content", "欢迎使用").putExtra("custom_content", "{\"id\":1}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the receiver run. The receiver starts PushService, and its start intent is
        // read back from the shadow application.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // what the IntentService's worker does with the start
        java.lang.reflect.Method handle = PushService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        // onHandleIntent is protected, so it is made accessible and invoked directly on a created
        // service. The worker step then runs synchronously on the test thread.
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(PushService.class, service).create().get(), service);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for both the notification picked out by isPushed and the two cached messages
        // before the badge is read.
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(MessageActivityTest::isPushed)
                && MessageCache.loadMessages().size() == 2);
        // Both seed messages are unread.
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Sends the notification's PendingIntent as a tap would. The activity it starts is only
        // recorded, so it is read as the next started activity and built by hand.
        shadowOf(nm).getAllNotifications().stream().filter(MessageActivityTest::isPushed).findFirst().get().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), toList.getComponent().getClassName());

        // Building from toList hands the list screen the intent the notification carried.
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class, toList).setup().get();
        waitFor(() -> server.requests().toString().contains("uc/messageList") && "2".equals(badge.getText().toString()));
        Intent toDetail = openRow(list, MessageNoticeFragment.class);
        // Here status 1 marks an unread message. Both are unread at first, and reading the notice
        // leaves one, so the badge drops from 2 to 1. The final server check expects both at 0.
        waitFor(() -> server.requests().toString().contains("uc/messageRead")
                && MessageCache.loadMessages().stream().filter(m -> m.status == 1).count() == 1);
        assertEquals("1", badge.getText().toString());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, toDetail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // creatTime comes in seconds: 2024-03-01 09:00:00 in Beijing.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(1709254800000L)),
                ((TextView) detail.findViewById(R.id.activity_message_datetime)).getText().toString());
        // A message without a link keeps the URL view hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_message_url).getVisibility());

        toDetail = openRow(list, MessageRecommendFragment.class);
        // Once the recommendation is read too, nothing is unread, so the badge is hidden instead
        // of showing 0.
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, badge.getVisibility());
        detail = Robolectric.buildActivity(MessageDetailActivity.class, toDetail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View link = detail.findViewById(R.id.tv_message_url);
        assertEquals(View.VISIBLE, link.getVisibility());
        // Tapping the link starts MessageGoAheadActivity with url_web set to the message's link,
        // which is built on the stub's own base URL.
        link.performClick();
        Intent toLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageGoAheadActivity.class.getName(), toLink.getComponent().getClassName());
        assertEquals(server.baseUrl() + "activity/1/index.html", toLink.getStringExtra("url_web"));
        // This runs only that screen's lifecycle with the intent. The test then goes back to the
        // detail screen.
        Robolectric.buildActivity(MessageGoAheadActivity.class, toLink).setup().pause().stop().destroy();
        // Its issue card opens the magazine page on the issue's album, which lists the issue's units.
        RecyclerView cards = detail.findViewById(R.id.rv_message);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_issue_cardview).performClick();
        // The magazine page is started asynchronously, so the next started activity is polled for
        // before it is taken.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent toIssue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MagazineInfoActivity.class.getName(), toIssue.getComponent().getClassName());
        final RecyclerView units = Robolectric.buildActivity(MagazineInfoActivity.class, toIssue).setup().get().findViewById(R.id.rlv_news);
        // The issue's three units arrive over the network, so the adapter is polled until its
        // count reaches 3.
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 3);
        assertEquals(3, units.getAdapter().getItemCount());
        // Read on the server too: listed again, neither is unread.
        BaseResponse<java.util.List<cn.com.teldadex.voice.model.MessageModel>> again = RetrofitManager.getService()
                .getMessageList("uc/messageList", 12, SessionHelper.getToken()).toBlocking().first();
        // Adding the two statuses checks both rows at once: any unread message would make the sum
        // at least 1.
        assertEquals(0, again.data.get(0).status + again.data.get(1).status);
    }

    /** Taps the first row of a message tab; returns the detail screen it opens. */
    private static Intent openRow(MessageActivity activity, Class<? extends Fragment> tab) {
        // The activity hosts one fragment in fl_content whose child fragments are the tabs, and
        // the wanted tab is picked by class.
        Fragment messages = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        for (Fragment f : messages.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView rv = f.getView().findViewById(R.id.rv_message_list);
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 1920);
                // Only the first row is tapped. For an empty tab, findViewHolderForAdapterPosition
                // returns null and this call throws.
                rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_message_root).performClick();
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(MessageDetailActivity.class.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        // Reached only when no child fragment is an instance of the requested class.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static boolean isPushed(Notification n) {
        // Identifies the pushed notification by its title extra, which is the title the broadcast
        // carried.
        return "系统通知".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /**
     * Searches depth-first from the given view and returns the first MyBadgeView it finds, or null
     * if there is none.
     */
    private static MyBadgeView findBadge(View v) {
        if (v instanceof MyBadgeView) {
            return (MyBadgeView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MyBadgeView b = findBadge(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
