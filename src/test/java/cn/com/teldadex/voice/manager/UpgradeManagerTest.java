package cn.com.teldadex.voice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.ui.activity.MessageActivity;
import net.landevex.ServerOverrideInterceptor;

/**
 * The update check asks org/upgradeInfo; a newer version is offered in a dialog that can be
 * refused ("以后再说"), and nothing is downloaded then.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    @Test
    public void newerVersionIsOfferedAndCanBeRefused() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        UpgradeManager.getInstance().checkUpgrade(activity, true);

        AlertDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing() && "软件版本更新".equals(shadowOf(latest).getTitle().toString())) {
                dialog = latest;
            }
            Thread.sleep(20);
        }
        assertNotNull("the update is offered", dialog);
        assertTrue(server.requests().toString().contains("org/upgradeInfo"));
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(server.requests().toString().contains("app-release.apk"));
    }
}
