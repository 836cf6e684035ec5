/*
 * Drives a pushed message end to end under Robolectric. Each test starts a fresh StubServer,
 * routes the app's requests to it through the override property, and logs in a phone account whose
 * returned instance is saved as the session. The push helper broadcasts the push action, checks
 * that the receiver started PushService, runs the service's onHandleIntent directly, then polls
 * the NotificationManager shadow until a notification with the pushed title shows up. Each test
 * then fires that notification's content intent and checks which activity it starts, and the issue
 * test follows through to the catalog and playback.
 */
package cn.com.teldadex.voice.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import net.landevex.ServerOverrideInterceptor;

/**
 * A pushed text message reaches the XG receiver, PushService fetches the message list and shows a
 * notification; tapping it opens the message's link.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * A new server for each test; its request log is what the asserts search for endpoint paths.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        // Must be set before the login call below, or that request would not reach the local
        // server.
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // Blocks on the first emission of the login call, so a failed login fails setUp before any
        // test runs.
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first();
        // loginType 1 marks a phone login, the same value AccountScreensTest checks after its own
        // phone login.
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
    }

    @After
    public void tearDown() {
        // Cleared on every run so the override cannot carry over into later test classes.
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    @Test
    public void pushedMessageBecomesNotificationAndTapOpensItsLink() throws Exception {
        Notification notification = push("活动通知", "{\"id\":2,\"url\":\"https://activity.example/1\"}");
        // The whole request log is the failure message, so a miss prints every path that was hit;
        // the message list must be requested while the push is handled.
        assertTrue(server.requests().toString(), server.requests().toString().contains("uc/messageList"));

        // send() stands in for a tap; idling the main looper then runs the activity start it
        // posts.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue, so it is read only once.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap opens the link", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://activity.example/1", opened.getDataString());
    }

    @Test
    public void pushedIssueTapOpensTheIssuePage() throws Exception {
        // custom_content carries resource as a nested JSON string, with resourceType 1 and
        // resourceId 1101; the triple escaping keeps it a string inside the outer JSON.
        Notification notification = push("新刊推荐",
                "{\"id\":3,\"resource\":\"{\\\"resourceType\\\":1,\\\"resourceId\\\":1101}\"}");
        assertTrue(server.requests().toString(), server.requests().toString().contains("resource/resourcesById"));

        notification.contentIntent.send();
        // The issue start comes only after the resourcesById lookup answers, so the test polls
        // with peek, which leaves the intent queued for the get on the next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap opens the issue", opened);
        assertEquals(IssueInfoActivity.class.getName(), opened.getComponent().getClassName());
        AudioInfo album = opened.getParcelableExtra("catalog_detail_issueinfo_moedl");
        assertEquals(1101, album.getRefer().getResource_id());

        // on the issue's album (resource_to_album), whose catalog lists the issue's units, and one plays
        IssueInfoActivity page = Robolectric.buildActivity(IssueInfoActivity.class, opened).setup().get();
        RecyclerView catalog = page.findViewById(R.id.rv_catalog);
        // The catalog fills asynchronously; waiting for at least 3 rows and then asserting exactly
        // 3 also catches extra rows.
        waitFor(() -> catalog.getAdapter() != null && catalog.getAdapter().getItemCount() >= 3);
        assertEquals(3, catalog.getAdapter().getItemCount());
        // An explicit measure and layout at 1080 by 1920 binds view holders for the visible rows,
        // so findViewHolderForAdapterPosition(1) has a holder to click.
        catalog.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        catalog.layout(0, 0, 1080, 1920);
        // Position 1 is the second catalog row; clicking it should make the unit with id 100102
        // the player's current audio.
        catalog.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_bookan_voice_item).performClick();
        waitFor(() -> playingId() == 100102);
        assertEquals(100102, playingId());
    }

    /**
     * Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds; it returns quietly on
     * timeout, so every caller asserts afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * 0 means nothing playing: a null current audio and a PlayerException both map to it, so
     * waitFor keeps polling instead of failing.
     */
    private static int playingId() {
        try {
            AudioInfo current = BookanVoicePlayer.getInstance().getCurrentAudio();
            return current == null ? 0 : current.getId();
        } catch (PlayerException e) {
            return 0;
        }
    }

    /** Pushes a text message through the XG receiver and PushService; returns its notification. */
    private Notification push(String title, String customContent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The action and the title, content and custom_content extras are what the receiver reads;
        // setPackage keeps the broadcast within this app.
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        push.setPackage(app.getPackageName());
        push.putExtra("title", title);
        push.putExtra("content", "内容");
        push.putExtra("custom_content", customContent);
        app.sendBroadcast(push);
        // Idling delivers the broadcast, and the shadow records the service start the receiver
        // makes.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the XG receiver starts PushService", started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        // The service is created but onHandleIntent is called on the test thread, so its work
        // finishes before polling begins.
        PushService service = Robolectric.buildService(PushService.class, started).create().get();
        service.onHandleIntent(started);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Up to 500 rounds of 20 ms; notifications are matched by title, and String.valueOf turns
        // a missing title into the text null instead of throwing, so other notifications are
        // skipped.
        for (int i = 0; i < 500 && notification == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    notification = n;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull("the pushed message is shown as a notification", notification);
        return notification;
    }
}
