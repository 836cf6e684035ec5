/*
 * Runs the app's start on Robolectric against a local StubServer. Each test launches the
 * manifest's launcher activity, clicks through the consent dialogs, and checks the started
 * intents, the main screen's tabs, the pop-up and the drawn screen. The system property set in
 * setUp sends all app traffic to the stub, and the statics of PrefsCache and SessionHelper are
 * reset so each test begins as a fresh guest. Server replies arrive off the main thread, so
 * waitFor alternates idling the main looper with short sleeps until the expected state appears.
 */
package cn.com.teldadex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.widget.dialog.ActivePopupDialog;
import cn.com.teldadex.voice.widget.dialog.AgreementAgainDialog;
import cn.com.teldadex.voice.widget.dialog.AgreementDialog;
import net.landevex.ServerOverrideInterceptor;

/**
 * The app started the way a user starts it: the manifest's launcher activity (the splash) asks for
 * consent on first launch; agreeing opens the main screen with its three bottom tabs and the home
 * tabs built from the server's menus; refusing twice closes the app without remembering consent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A new server for every test. Its request log lets tests check which paths were called.
     */
    private StubServer server;
    /**
     * Every controller built in a test, so tearDown can take down those still alive.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        server = new StubServer().start();
        // Set before any launch, so the very first request already goes to the stub.
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // PrefsCache keeps its preferences in statics across tests: start from a first launch
        PrefsCache.setCanInit(false);
        // a guest, whatever session an earlier test left in the statics
        SessionHelper.clearSession();
    }

    @After
    public void tearDown() {
        // unregisters the screens and their tabs from the event bus
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cleared so that a later test does not inherit this server's url.
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s in all. It returns quietly on timeout and leaves
        // the failure to the caller's assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle so callbacks posted during the final round also run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER, as the home screen would. */
    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same intent the home screen would send, so the test follows whatever the manifest
        // names.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() creates, starts, resumes and makes the window visible, so the consent dialog is
        // already showing on return.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void firstLaunchWithConsentShowsMainScreenWithThreeTabsAndServerMenus() throws Exception {
        Activity splash = launch();
        // The latest dialog is the one the splash showed during setup.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue("consent dialog on first launch", consent instanceof AgreementDialog && consent.isShowing());
        consent.findViewById(R.id.btn_agree).performClick();
        // Idling runs the work the click posted, such as storing consent and starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsCache.isCanInit());

        // Robolectric records started activities instead of running them, so the main screen is
        // built by hand from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(mainController);
        MainActivity main = mainController.get();
        LinearLayout bar = main.findViewById(R.id.ll_main_tabs);
        assertEquals(3, bar.getChildCount());
        String[] titles = {"首页", "书架", "我的"};
        // Each tab gets a third of the screen width, e.g. 360 px of 1080. Integer division drops
        // any remainder.
        int third = main.getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < 3; i++) {
            View tab = bar.getChildAt(i);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.item_home_textview)).getText().toString());
            assertEquals(third, tab.getLayoutParams().width);
        }
        // The third tab's update marker is expected to be visible on a fresh start.
        assertEquals(View.VISIBLE, bar.getChildAt(2).findViewById(R.id.item_home_update).getVisibility());
        assertTrue(bar.getChildAt(0).isSelected());

        final TabLayout homeTabs = main.findViewById(R.id.book_pager_tabs);
        // The home tabs are built from the server's menu reply, so the test waits until all five
        // exist.
        waitFor(() -> homeTabs.getTabCount() == 5);
        assertTrue(server.requests().toString().contains("menus/queryByInstanceId"));
        String[] homeTitles = {"推荐", "期刊", "资讯", "专辑", "专题"};
        for (int i = 0; i < homeTitles.length; i++) {
            assertEquals(homeTitles[i], String.valueOf(homeTabs.getTabAt(i).getText()));
        }

        // A tap moves the selection from the first tab to the second.
        bar.getChildAt(1).performClick();
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }

    @Test
    public void refusingConsentTwiceClosesTheApp() throws Exception {
        Activity splash = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof AgreementDialog);
        // The first refusal must not close the app; it leads to a second dialog.
        consent.findViewById(R.id.btn_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // By now the latest dialog is the follow-up shown after the refusal.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue("asked again after a refusal: " + again + " " + (again != null && again.isShowing()), again instanceof AgreementAgainDialog && again.isShowing());
        again.findViewById(R.id.btn_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the second refusal the splash finishes, consent stays unset and no other screen is
        // started.
        assertTrue(splash.isFinishing());
        assertFalse(PrefsCache.isCanInit());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
    /** The main screen's start shows the server's activity pop-up once; a tap on its image opens its page. */
    @Test
    public void mainScreenStartShowsTheActivePopupOnce() throws Exception {
        // Removing the stored record makes the pop-up count as new, whatever an earlier test left
        // behind.
        PrefsCache.removeString("showPopupInfo");
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(mainController);
        MainActivity main = mainController.get();
        // the silent update check may show its dialog after the pop-up
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ActivePopupDialog));
        // Searching all shown dialogs keeps the test independent of which dialog opened last.
        Dialog popup = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ActivePopupDialog).findFirst().orElse(null);
        assertTrue(server.requests().toString(), popup instanceof ActivePopupDialog && popup.isShowing());
        // A drawable shows the image view was filled.
        assertNotNull(((ImageView) popup.findViewById(R.id.iv_active)).getDrawable());

        popup.findViewById(R.id.iv_active).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueInfoCommonActivity.class.getName(), opened.getComponent().getClassName());
        // The page url is the stub's base url plus a path, so it follows whatever port the stub
        // was given.
        assertEquals(server.baseUrl() + "activity/1/index.html", opened.getStringExtra("url_web"));
        // The tap also closes the pop-up.
        assertFalse(popup.isShowing());

        // the same pop-up is not shown again at the next start
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(again);
        // About one second of idling gives the second screen time to request and show a pop-up if
        // it were going to.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The count covers every dialog shown during this test, so 1 means only the first screen
        // showed it.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ActivePopupDialog).count());
    }

    /**
     * Gathers, depth first, the text of every view that is actually on screen into out.
     */
    private static void collectText(View view, List<String> out) {
        // off-screen pages of the pagers are shown but outside the window
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Text is trimmed and blanks are dropped, so only readable words are listed.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        // Children are visited in index order, so the list follows the layout's order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The start as a user sees it: consent given, the splash passes, and the main screen filled
     * from the server; prints the screen's visible text and writes target/screenshots/main.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startShowsMainScreenFilledFromServer() throws Exception {
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // Advances the paused main looper clock by two seconds, so posts delayed up to that time
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(mainController);
        MainActivity main = mainController.get();
        final TabLayout homeTabs = main.findViewById(R.id.book_pager_tabs);
        waitFor(() -> homeTabs.getTabCount() == 5);

        // The decor view is the whole window, so the top tabs and the bottom bar are both
        // included.
        View screen = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectText(screen, texts);
        System.out.println("Main screen text: " + texts);
        assertTrue(texts.toString(), texts.contains("推荐") && texts.contains("期刊") && texts.contains("首页")
                && texts.contains("书架") && texts.contains("我的"));

        // The qualifiers give 360x640 dp at xhdpi, a density of 2, so a full-screen decor yields a
        // 720x1280 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs returns false when the folder already exists; the result is not needed here.
        dir.mkdirs();
        File png = new File(dir, "main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen screenshot: " + png.getAbsolutePath());
        // A non-empty file shows the compress call wrote output.
        assertTrue(png.length() > 0);
    }
}
