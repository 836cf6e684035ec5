package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import net.landevex.ServerOverrideInterceptor;

/**
 * The message centre lists the server's messages in the notices and recommendations tabs, with
 * their counts in the tab titles; a long press deletes a message through uc/messageDelete.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        BaseResponse<InstanceModel> login = RetrofitManager.getService()
                .loginToPerson("uc/login", "13800000001", "abc12345", "12", 1).toBlocking().first();
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(login.data);
    }

    @After
    public void tearDown() {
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

    @Test
    public void listShowsTabsWithCountsAndDeletesAMessage() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final TabLayout tabs = activity.findViewById(R.id.tl_message);
        waitFor(() -> tabs.getTabCount() == 2 && "推荐(1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertTrue(server.requests().toString().contains("uc/messageList"));
        assertEquals("通知(1)", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("推荐(1)", String.valueOf(tabs.getTabAt(1).getText()));

        RecyclerView notices = activity.findViewById(R.id.rv_message_list);
        notices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notices.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = notices.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.findViewById(R.id.item_message_root).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "通知(0)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertTrue(server.requests().toString(), server.requests().toString().contains("uc/messageDelete"));
        assertEquals("通知(0)", String.valueOf(tabs.getTabAt(0).getText()));
    }
}
