/*
 * Drives MainActivity under Robolectric against a StubServer to check the upgrade dialog. One test
 * covers an offer that can be refused, shown at start-up and again from the account tab's update
 * row, and then the "已经是最新版本不需要升级" message once the server reports version 1. The other covers a
 * forced offer whose positive button leads to a request for the package and an ACTION_VIEW intent
 * on a content URI. setUp points ServerOverrideInterceptor at the server through a system property
 * before any activity is built. updateDialog is the wait both tests use to find each new dialog.
 */
package cn.com.teldadex.voice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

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
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.ui.fragment.AccountFragment;
import net.landevex.ServerOverrideInterceptor;

/**
 * The update check asks org/upgradeInfo: silently when the main screen starts, on demand from the
 * account tab's "检查更新". A newer version is offered in a dialog that can be refused ("以后再说");
 * a forced one (upgradeFlag 1) cannot, and its confirmation downloads the package and opens the
 * installer on it through MyProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    /**
     * A new server for each test; its base URL is where every app request is redirected through
     * the system property.
     */
    private StubServer server;
    /**
     * Kept as a field so tearDown can take the screen through pause, stop and destroy even when an
     * assertion failed partway. It stays null until a test builds MainActivity.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        server = new StubServer().start();
        // Set in setUp, before any test builds MainActivity, so the silent start-up check already
        // reaches this server.
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        // unregisters the main screen from the event bus, which outlives the test
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        // The property is JVM-wide, so it is cleared before the server stops; later tests must not
        // be sent to a closed port.
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    /** Waits for a shown update dialog other than previous. */
    private static AlertDialog updateDialog(AlertDialog previous) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds in all,
        // so replies that arrive in real time can land before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog keeps returning the last dialog created even after it is
            // dismissed, so previous is excluded. The title check skips other alert dialogs.
            if (latest != null && latest != previous && latest.isShowing()
                    && "软件版本更新".equals(shadowOf(latest).getTitle().toString())) {
                return latest;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no update offered");
    }

    @Test
    public void updateOfferedAtStartAndOnDemandCanBeRefused() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // null as previous: any showing update dialog counts, here the one opened by the start-up
        // check.
        AlertDialog dialog = updateDialog(null);
        assertTrue(server.requests().toString().contains("org/upgradeInfo"));
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Refusing only takes effect once the looper runs the click's posted work, hence the idle
        // before isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // installing is allowed for the app in the system settings; that grants no permission
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The account tab is found among the main screen's fragments; its view is the root for the
        // version text and the update row.
        View account = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                account = f.getView();
            }
        }
        // V1.0 is the app's own version, the one that setUpgradeVersion(1) below makes current.
        assertEquals("V1.0", ((TextView) account.findViewById(R.id.tv_account_version)).getText().toString());
        account.findViewById(R.id.ll_account_update).performClick();
        // Passing the dismissed first dialog makes the wait return only the dialog opened by this
        // click.
        AlertDialog again = updateDialog(dialog);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        // Two refusals in a row have still not requested the package.
        assertFalse(server.requests().toString().contains("app-release.apk"));

        // the server's version is the app's own: already the latest
        server.setUpgradeVersion(1);
        account.findViewById(R.id.ll_account_update).performClick();
        AlertDialog latest = updateDialog(again);
        // This reply reuses the update title, so updateDialog finds it, but it carries the message
        // instead of an offer.
        assertEquals("已经是最新版本不需要升级", shadowOf(latest).getMessage().toString());
    }

    @Test
    public void forcedUpdateCannotBeRefusedAndIsDownloadedAndInstalled() throws Exception {
        // Set before MainActivity is built so that the first reply, from the start-up check, is
        // already forced.
        server.setUpgradeFlag(1);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        AlertDialog dialog = updateDialog(null);
        // A forced offer hides the refuse button and cannot be cancelled with back or an outside
        // touch.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Same 500 × 20 ms bound as updateDialog. Started intents that are not ACTION_VIEW are
        // read and dropped until the installer intent shows up.
        for (int i = 0; i < 500 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            Thread.sleep(20);
        }
        assertNotNull("the installer is opened", install);
        assertTrue(server.requests().toString().contains("download/app-release.apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's own provider authority, package name
        // plus ".myprovider", together with the package-archive MIME type.
        assertEquals("content", install.getData().getScheme());
        assertEquals(main.getPackageName() + ".myprovider", install.getData().getAuthority());
    }
}
