/*
 * Drives the login, register and profile-edit screens under Robolectric against a StubServer that
 * is started fresh for each test. The server's base URL reaches the app through the
 * ServerOverrideInterceptor system property. Each test builds activities directly, types into
 * views by id and clicks. It then pumps the main looper with waitFor until the request's effect
 * shows up as a toast, a started intent, a dialog or a change in SessionHelper's static fields.
 * Those statics and PrefsCache outlive a single test, so setUp and tearDown clear the session.
 * registerStep1 is shared by both register tests and leaves the caller on step 2.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.ui.fragment.LoginContainerFragment;
import cn.com.teldadex.voice.ui.fragment.OrgLoginFragment;
import cn.com.teldadex.voice.ui.fragment.PersonLoginFragment;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.widget.dialog.ExpireDialog;
import net.landevex.ServerOverrideInterceptor;

/**
 * The login and account screens, each started the way the app starts it, against the stand-in
 * server: phone login, institution login (expired and not), two-step register, and the profile
 * edits reached from the profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The account the server knows; tests that log in with it first mark it not expired on the
     * server.
     */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "abc12345";

    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        // Set before any activity is built, so the first request already goes to this test's
        // server; cleared in tearDown so later test classes don't reach a stopped server.
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // SessionHelper keeps its state in statics that survive between tests in one JVM, so each
        // test starts logged out.
        SessionHelper.clearSession();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        SessionHelper.clearSession();
        server.stop();
    }

    /** Lets the main looper run until cond holds: the requests answer on a worker thread. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 500 rounds of 25 ms, about 12.5 s, and then it returns without failing. Each
        // caller asserts the same condition afterwards, so a timeout shows up as an assertion
        // failure. Each round idles the main looper so that results posted from the worker thread
        // run.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs whatever was posted after the condition turned true, such as the UI
        // update that follows a session change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the next one and null
        // once none are queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View page(Activity loginActivity, Class<?> pageClass) throws InterruptedException {
        // Idling first lets the fragment transactions committed while the activity was created
        // take effect before the container is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment container = ((LoginActivity) loginActivity).getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(container instanceof LoginContainerFragment);
        // The login pages are child fragments of the container. The first one of the requested
        // class supplies the view, and having none fails the test.
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + pageClass.getSimpleName());
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginWithWrongThenRightPassword() throws Exception {
        server.setAccountExpired(PHONE, false);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, PersonLoginFragment.class);
        ((CheckBox) page.findViewById(R.id.cb_loginv2_agreement)).setChecked(true);
        type(page, R.id.met_loginv2_phone, PHONE);

        type(page, R.id.met_loginv2_person_pwd, "wrong-password");
        page.findViewById(R.id.btn_loginv2_login).performClick();
        // Waiting on the toast text rather than a fixed delay. If it never appears, the assertion
        // below reports the toast that was shown.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves loginType at 0. Later asserts show 1 after a phone login and 2
        // after an institution login.
        assertEquals(0, SessionHelper.loginType);
        assertNull(nextStarted());

        type(page, R.id.met_loginv2_person_pwd, PASSWORD);
        page.findViewById(R.id.btn_loginv2_login).performClick();
        // A one-slot array lets the lambda keep the intent, because nextStarted consumes it and a
        // second call would return null.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertNotNull(started[0]);
        // A new reader with no favourite tags goes to the favourites page first.
        assertEquals(IssueInfoCommonActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1, SessionHelper.loginType);
        assertEquals(PHONE, SessionHelper.getPhone());
        // The phone is also written to PrefsCache under "userPhone", which the next login screen
        // reads back.
        assertEquals(PHONE, PrefsCache.getString("userPhone", ""));

        // the password was not to be remembered: the next login screen holds the phone only
        View again = page(Robolectric.buildActivity(LoginActivity.class).setup().get(), PersonLoginFragment.class);
        assertEquals(PHONE, ((TextView) again.findViewById(R.id.met_loginv2_phone)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.met_loginv2_person_pwd)).getText().toString());
    }

    @Test
    public void institutionLoginIsRefusedWhileExpiredThenOpensTheMainScreen() throws Exception {
        // No setInstitutionExpired call comes before the first click, so the test relies on the
        // server treating ORG0001 as expired until it is told otherwise.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, OrgLoginFragment.class);
        ((CheckBox) page.findViewById(R.id.cb_loginv2_agreement)).setChecked(true);
        type(page, R.id.met_loginv2_org_authcode, "ORG0001");

        page.findViewById(R.id.btn_loginv2_orglogin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExpireDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExpireDialog);
        assertTrue(dialog.isShowing());
        // While expired, the dialog is the only outcome: no session is set and no screen is
        // started.
        assertEquals(0, SessionHelper.loginType);
        assertNull(nextStarted());

        server.setInstitutionExpired("ORG0001", false);
        page.findViewById(R.id.btn_loginv2_orglogin).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(2, SessionHelper.loginType);
        // The instance id comes from the server's answer for this institution and is stored in
        // SessionHelper.
        assertEquals(25303, SessionHelper.getInstanceId());
    }

    /** From the login screen's register link through step 1 (captcha, SMS code); returns login, step 1 and step 2. */
    private Activity[] registerStep1(final String phone) throws Exception {
        // Drains every queued intent, so the register intent read below belongs to this call and
        // not to an earlier round of the loop in registerWithTheDefaultOrTrialInstitution.
        while (nextStarted() != null) {
            // drop what an earlier registration opened
        }
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View loginPage = page(login, PersonLoginFragment.class);
        ((CheckBox) loginPage.findViewById(R.id.cb_loginv2_agreement)).setChecked(true);
        loginPage.findViewById(R.id.tv_loginv2_register).performClick();
        // The register link starts RegistActivity synchronously, so no waitFor is needed before
        // reading the intent.
        Intent toRegister = nextStarted();
        assertEquals(RegistActivity.class.getName(), toRegister.getComponent().getClassName());

        ActivityController<RegistActivity> step1 = Robolectric.buildActivity(RegistActivity.class, toRegister).setup();
        final View root = step1.get().getWindow().getDecorView();
        // Step 1 asks the server for a captcha when it opens. The test reads the code the server
        // recorded instead of the image and types it in.
        waitFor(() -> server.lastCaptchaCode() != null);
        type(root, R.id.met_registerv2_phone, phone);
        type(root, R.id.met_registerv2_verification, server.lastCaptchaCode());
        // Requesting the SMS code needs the phone and captcha typed first. The server keeps the
        // last code per phone for the field below.
        root.findViewById(R.id.tv_registerv2_getphonecode).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(root, R.id.met_registerv2_phonecode, server.lastSmsCode(phone));
        type(root, R.id.et_registerv2_pwd, "secret88");
        root.findViewById(R.id.btn_registerv2_one).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(RegistSecActivity.class.getName(), started[0].getComponent().getClassName());
        // Index 0 is the login screen, 1 is step 1, and 2 is step 2, built from the intent step 1
        // started.
        return new Activity[]{login, step1.get(), Robolectric.buildActivity(RegistSecActivity.class, started[0]).setup().get()};
    }

    @Test
    public void registerInTwoStepsWithCaptchaAndSmsCode() throws Exception {
        final String phone = "13900000002";
        Activity[] screens = registerStep1(phone);
        Activity login = screens[0];
        View root2 = screens[2].getWindow().getDecorView();
        type(root2, R.id.met_registerv2_org, "ORG0001");
        root2.findViewById(R.id.btn_registerv2_login).performClick();
        // Finishing step 2 logs the new account in as a phone user, so loginType 1 marks the end
        // of the request chain.
        waitFor(() -> SessionHelper.loginType == 1);
        assertTrue(server.hasAccount(phone));
        assertEquals(1, SessionHelper.loginType);
        assertEquals(phone, SessionHelper.getPhone());
        // Stored encrypted, so the login screen reads them back as typed.
        assertEquals(phone, PrefsCache.getString("userPhone", ""));
        assertEquals("secret88", PrefsCache.getString("userPassword", ""));
        // RegisterSuccessEvent closes both register screens and the login screen.
        assertTrue(screens[1].isFinishing());
        assertTrue(screens[2].isFinishing());
        assertTrue(login.isFinishing());
    }

    /** Without an institution code, step 2 offers the hard-coded ones: "找不到机构" 28395 and the trial 20393. */
    @Test
    public void registerWithTheDefaultOrTrialInstitution() throws Exception {
        // Parallel arrays: link i must lead to a register request carrying codes[i].
        int[] links = {R.id.tv_registerv2_sec_getorg, R.id.tv_registerv2_sec_trial};
        String[] codes = {"28395", "20393"};
        for (int i = 0; i < 2; i++) {
            // A distinct phone each round, ending in 0 and then 1, so the second registration does
            // not collide with the account the first one created.
            final String phone = "1390000001" + i;
            Activity step2 = registerStep1(phone)[2];
            step2.findViewById(links[i]).performClick();
            // The link's dialog is shown through the looper, so it is idled before the latest
            // dialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.regist_trial),
                    shadowOf(offer).getMessage().toString());
            offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> server.hasAccount(phone) && SessionHelper.loginType == 1);
            // The request log is searched as one string, so this only proves that some request
            // carried that authCode.
            assertTrue(server.requests().toString().contains("authCode=" + codes[i]));
            assertTrue(server.hasAccount(phone));
            assertEquals(phone, SessionHelper.getPhone());
            assertTrue(step2.isFinishing());
        }
    }

    /** Opens a profile row's edit screen. */
    private static ActivityController<ResetUserDataActivity> editRow(UserDataV2Activity profile, int rowId) {
        // The row click starts the edit screen synchronously. The intent carries which field to
        // edit into ResetUserDataActivity.
        profile.findViewById(rowId).performClick();
        Intent toEdit = nextStarted();
        assertEquals(ResetUserDataActivity.class.getName(), toEdit.getComponent().getClassName());
        ActivityController<ResetUserDataActivity> edit = Robolectric.buildActivity(ResetUserDataActivity.class, toEdit).setup();
        // Idling lets the edit screen finish work posted during setup before the test types into
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    @Test
    public void editingNicknameSexAndEmailEachKeepsTheOthers() throws Exception {
        server.setAccountExpired(PHONE, false);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, PersonLoginFragment.class);
        ((CheckBox) page.findViewById(R.id.cb_loginv2_agreement)).setChecked(true);
        type(page, R.id.met_loginv2_phone, PHONE);
        type(page, R.id.met_loginv2_person_pwd, PASSWORD);
        page.findViewById(R.id.btn_loginv2_login).performClick();
        // The && only calls nextStarted once login has succeeded, and that call drains the
        // post-login intent, so the profile row's intent is the next one queued.
        waitFor(() -> SessionHelper.loginType == 1 && nextStarted() != null);

        ActivityController<UserDataV2Activity> profile = Robolectric.buildActivity(UserDataV2Activity.class).setup();
        profile.get().findViewById(R.id.ll_userdata_nickname).performClick();
        Intent toEdit = nextStarted();
        assertEquals(ResetUserDataActivity.class.getName(), toEdit.getComponent().getClassName());

        ActivityController<ResetUserDataActivity> edit = Robolectric.buildActivity(ResetUserDataActivity.class, toEdit).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View root = edit.get().getWindow().getDecorView();
        type(root, R.id.met_user_data_nickname, "新昵称");
        root.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> edit.get().isFinishing());
        assertTrue(edit.get().isFinishing());
        assertEquals("新昵称", SessionHelper.getUserName());
        // Email and sex are the server's values for this account. They must survive a
        // nickname-only update.
        assertEquals("reader@example.com", SessionHelper.getEmail());
        assertEquals(1, SessionHelper.getSex());
        // The profile screen that is still open shows the new nickname, so it refreshes without
        // being rebuilt.
        assertEquals("新昵称", ((TextView) profile.get().findViewById(R.id.tv_userdata_nickname)).getText().toString());
        assertEquals("reader@example.com", ((TextView) profile.get().findViewById(R.id.tv_userdata_email)).getText().toString());

        ActivityController<ResetUserDataActivity> sexEdit = editRow(profile.get(), R.id.ll_userdata_sex);
        View sexRoot = sexEdit.get().getWindow().getDecorView();
        sexRoot.findViewById(R.id.cb_user_data_man).performClick();
        sexRoot.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> sexEdit.get().isFinishing());
        // Choosing the man checkbox sends sex=0, and SessionHelper and the profile label follow
        // it.
        assertTrue(server.requests().toString().contains("sex=0"));
        assertEquals(0, SessionHelper.getSex());
        assertEquals("男", ((TextView) profile.get().findViewById(R.id.tv_userdata_sex)).getText().toString());
        assertEquals("新昵称", SessionHelper.getUserName());

        ActivityController<ResetUserDataActivity> emailEdit = editRow(profile.get(), R.id.ll_userdata_email);
        View emailRoot = emailEdit.get().getWindow().getDecorView();
        type(emailRoot, R.id.met_user_data_email, "not-an-email");
        emailRoot.findViewById(R.id.btn_confirm).performClick();
        // An invalid address is refused before any request, so the toast is checked right away
        // without waitFor and the screen stays open.
        assertEquals("请输入合法Email", ShadowToast.getTextOfLatestToast());
        type(emailRoot, R.id.met_user_data_email, "new@example.com");
        emailRoot.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> emailEdit.get().isFinishing());
        assertTrue(emailEdit.get().isFinishing());
        assertEquals("new@example.com", SessionHelper.getEmail());
        assertEquals("new@example.com", ((TextView) profile.get().findViewById(R.id.tv_userdata_email)).getText().toString());
        // After all three edits, each field still holds its last saved value.
        assertEquals(0, SessionHelper.getSex());
        assertEquals("新昵称", SessionHelper.getUserName());
    }
}
