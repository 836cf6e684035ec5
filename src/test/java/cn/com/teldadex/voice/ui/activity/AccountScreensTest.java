/*
 * Walks the account flows screen by screen under Robolectric. Each step clicks an opener, takes
 * the Intent it started through expectStarted, and builds the next activity from that Intent, so
 * each hop between screens is checked. Captcha and SMS codes are read back from StubServer, not
 * guessed. SessionHelper holds static session state: it is cleared before and after each test.
 * Assertions on loginType, token and phone show what each flow did to the session, while server
 * queries show what reached the backend.
 */
package cn.com.teldadex.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.stubserver.StubServer;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.fragment.AccountFragment;
import cn.com.teldadex.voice.ui.fragment.LoginContainerFragment;
import cn.com.teldadex.voice.ui.fragment.OrgLoginFragment;
import cn.com.teldadex.voice.ui.fragment.PersonLoginFragment;
import cn.com.teldadex.voice.util.GsonUtil;
import net.landevex.ServerOverrideInterceptor;

/**
 * The account jobs behind the login screen, the profile screen and the account tab, each
 * reached from its opener, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The phone account that every phone login here uses; setUp marks it not expired on the
     * server.
     */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "abc12345";

    private StubServer server;

    @Before
    public void setUp() {
        server = new StubServer().start();
        System.setProperty(ServerOverrideInterceptor.PROPERTY, server.baseUrl());
        // Cleared first so a session left behind by an earlier test cannot carry over into this
        // one.
        SessionHelper.clearSession();
        server.setAccountExpired(PHONE, false);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerOverrideInterceptor.PROPERTY);
        // Cleared again so this class's logins do not leak into tests that run later in the same
        // JVM.
        SessionHelper.clearSession();
        server.stop();
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each round moves the main looper's clock on by 25 ms and then sleeps 25 ms of real time;
        // 500 rounds give about 12.5 seconds of each. It returns without failing when the
        // condition never holds, so callers assert afterwards.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            // Also moves the clock on, for the screens' delayed steps.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // One last idle runs whatever the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // The application's shadow keeps one queue of activity starts for every screen. Each call
        // removes and returns the oldest entry, or null when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity and checks which one it is. */
    private static Intent expectStarted(Class<? extends Activity> clazz) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it took, since reading the queue
        // consumes it.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertNotNull("nothing started, expected " + clazz.getSimpleName(), started[0]);
        // The started Intent names only a component, so its class name is compared with the
        // expected class's name.
        assertEquals(clazz.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void drainStarted() {
        // Empties the start queue so that a later expectStarted cannot pick up an intent left by
        // an earlier step.
        while (nextStarted() != null) {
            // drop what earlier steps opened
        }
    }

    private static View root(ActivityController<? extends Activity> c) {
        // Idled first so views the screen adds after setup are in place before the decor view is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get().getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Builds a new LoginActivity and searches LoginContainerFragment's child fragments for the
     * page of the given class. The agreement box is ticked before the page is returned, so the
     * page's login buttons start from an accepted agreement. It fails if no such page is present.
     */
    private static View loginPage(Class<?> pageClass) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment container = login.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(container instanceof LoginContainerFragment);
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(f)) {
                View page = f.getView();
                ((CheckBox) page.findViewById(R.id.cb_loginv2_agreement)).setChecked(true);
                return page;
            }
        }
        throw new AssertionError("no page " + pageClass.getSimpleName());
    }

    /**
     * Logs in with PHONE and PASSWORD through the person page. It leaves loginType 1 and an empty
     * start queue for the caller.
     */
    private static void phoneLogin() throws InterruptedException {
        View page = loginPage(PersonLoginFragment.class);
        type(page, R.id.met_loginv2_phone, PHONE);
        type(page, R.id.met_loginv2_person_pwd, PASSWORD);
        page.findViewById(R.id.btn_loginv2_login).performClick();
        // once the follow records are fetched, the login page opens the preferences page (no tags yet)
        expectStarted(IssueInfoCommonActivity.class);
        assertEquals(1, SessionHelper.loginType);
        drainStarted();
    }

    /** The captcha of a screen that loads one on entry, typed in, then the SMS code asked for. */
    private void captchaThenSms(View root, int phoneId, String phone, int getCodeId) throws InterruptedException {
        // The screen asks for a captcha on entry, so the wait ends once the server has issued one.
        // phoneId 0 skips typing a phone, for screens without that field.
        waitFor(() -> server.lastCaptchaCode() != null);
        if (phoneId != 0) {
            type(root, phoneId, phone);
        }
        type(root, R.id.met_registerv2_verification, server.lastCaptchaCode());
        root.findViewById(getCodeId).performClick();
        // The server keeps SMS codes by phone, so both the wait and the check name the phone that
        // was typed.
        waitFor(() -> server.lastSmsCode(phone) != null);
        assertNotNull(server.lastSmsCode(phone));
    }

    private static View accountTab(ActivityController<MainActivity> main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no account tab");
    }

    @Test
    public void thirdPartyInstitutionLogin() throws Exception {
        // The institution's id, 25304, is what both getInstanceId and getOtherOrgInstanceId report
        // after the login.
        server.setInstitutionExpired("25304", false);
        View orgPage = loginPage(OrgLoginFragment.class);
        orgPage.findViewById(R.id.tv_loginv2_other_login).performClick();
        Intent toStep1 = expectStarted(OtherOrgLoginOneActivity.class);

        // Built from the started Intent so step 1 gets exactly the extras the login page sent.
        ActivityController<OtherOrgLoginOneActivity> step1 = Robolectric.buildActivity(OtherOrgLoginOneActivity.class, toStep1).setup();
        // The institution list request must have gone out before the name is typed and the next
        // button pressed.
        waitFor(() -> server.requests().toString().contains("org/thirdPartyList"));
        View root = root(step1);
        type(root, R.id.met_otherorg_name, "第三方示例学院");
        root.findViewById(R.id.btn_otherorg_next).performClick();
        Intent toStep2 = expectStarted(OtherOrgLoginSecActivity.class);

        ActivityController<OtherOrgLoginSecActivity> step2 = Robolectric.buildActivity(OtherOrgLoginSecActivity.class, toStep2).setup();
        View root2 = root(step2);
        // Step 2 shows the institution name typed in step 1, carried over in toStep2.
        assertEquals("第三方示例学院", ((TextView) root2.findViewById(R.id.tv_loginv2_other_title)).getText().toString());
        type(root2, R.id.met_loginv2_other_account, "reader01");
        type(root2, R.id.met_loginv2_other_pwd, "pass1234");
        root2.findViewById(R.id.btn_loginv2_other_login).performClick();
        expectStarted(MainActivity.class);
        assertEquals(25304, SessionHelper.getInstanceId());
        assertEquals(25304, SessionHelper.getOtherOrgInstanceId());
        // LoginSuccessEvent closes both steps.
        assertTrue(step1.get().isFinishing());
        assertTrue(step2.get().isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        View page = loginPage(PersonLoginFragment.class);
        page.findViewById(R.id.tv_loginv2_forget_pwd).performClick();
        Intent toForget = expectStarted(ForgetPwdActivity.class);

        ActivityController<ForgetPwdActivity> forget = Robolectric.buildActivity(ForgetPwdActivity.class, toForget).setup();
        View root = root(forget);
        // The phone is typed on this screen, so the SMS code goes to PHONE.
        captchaThenSms(root, R.id.met_forgetpwdv2_phone, PHONE, R.id.tv_forgetpwdv2_getphonecode);
        type(root, R.id.met_forgetpwdv2_phonecode, server.lastSmsCode(PHONE));
        type(root, R.id.et_forgetpwdv2_pwd, "newpass99");
        root.findViewById(R.id.btn_forgetpwdv2_confirm).performClick();
        expectStarted(MainActivity.class);
        // Besides storing the new password on the server, the reset also logs in: loginType 1 with
        // PHONE as the session's phone.
        assertTrue(server.passwordIs(PHONE, "newpass99"));
        assertEquals(1, SessionHelper.loginType);
        assertEquals(PHONE, SessionHelper.getPhone());
        assertTrue(forget.get().isFinishing());
    }

    @Test
    public void institutionUserBindsAPhone() throws Exception {
        // A phone unknown to the server, so binding it creates a new account.
        final String phone = "13900000003";
        server.setInstitutionExpired("ORG0001", false);
        View orgPage = loginPage(OrgLoginFragment.class);
        type(orgPage, R.id.met_loginv2_org_authcode, "ORG0001");
        orgPage.findViewById(R.id.btn_loginv2_orglogin).performClick();
        // loginType 2 marks the institution login. The test waits on it rather than on a started
        // screen, then drains whatever was opened.
        waitFor(() -> SessionHelper.loginType == 2);
        assertEquals(2, SessionHelper.loginType);
        drainStarted();

        // On the profile screen an institution user's phone row binds a phone.
        ActivityController<UserDataV2Activity> profile = Robolectric.buildActivity(UserDataV2Activity.class).setup();
        profile.get().findViewById(R.id.ll_userdata_phone).performClick();
        Intent toBind = expectStarted(BindPhoneActivity.class);

        ActivityController<BindPhoneActivity> bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup();
        View root = root(bind);
        captchaThenSms(root, R.id.met_registerv2_phone, phone, R.id.tv_registerv2_getphonecode);
        type(root, R.id.met_registerv2_phonecode, server.lastSmsCode(phone));
        type(root, R.id.et_registerv2_pwd, "bindpass1");
        root.findViewById(R.id.btn_registerv2_one).performClick();
        // Binding turns the session into a phone login: loginType goes from 2 to 1, the bound
        // phone becomes the session's phone, and its password is stored.
        waitFor(() -> SessionHelper.loginType == 1);
        assertEquals(1, SessionHelper.loginType);
        assertTrue(server.passwordIs(phone, "bindpass1"));
        assertEquals(phone, SessionHelper.getPhone());
        assertTrue(bind.get().isFinishing());
    }

    @Test
    public void rebindingTheInstitutionRestartsAtSplash() throws Exception {
        phoneLogin();
        // Saved so the test can show that a rejected code leaves the session as it was, and that
        // the accepted rebind sent this token.
        String oldToken = SessionHelper.getToken();
        ActivityController<UserDataV2Activity> profile = Robolectric.buildActivity(UserDataV2Activity.class).setup();
        profile.get().findViewById(R.id.ll_userdata_org).performClick();
        Intent toRebind = expectStarted(ResetOrgActivity.class);

        ActivityController<ResetOrgActivity> rebind = Robolectric.buildActivity(ResetOrgActivity.class, toRebind).setup();
        View root = root(rebind);
        // a code the server rejects leaves the reader signed in
        type(root, R.id.met_resetorg_orgaccount, "NOSUCHORG");
        root.findViewById(R.id.btn_resetorg_confirm).performClick();
        waitFor(() -> "机构账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("机构账号不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(oldToken, SessionHelper.getToken());
        assertEquals(1, SessionHelper.loginType);
        // The same screen is retried with a code the server knows.
        type(root, R.id.met_resetorg_orgaccount, "ORG0001");
        root.findViewById(R.id.btn_resetorg_confirm).performClick();
        // A successful rebind returns to SplashActivity and finishes both the rebind and the
        // profile screens, while keeping the phone login.
        expectStarted(SplashActivity.class);
        assertTrue(server.requests().toString().contains("token=" + oldToken));
        assertEquals(1, SessionHelper.loginType);
        assertEquals(PHONE, SessionHelper.getPhone());
        assertTrue(rebind.get().isFinishing());
        assertTrue(profile.get().isFinishing());
    }

    @Test
    public void changingThePhoneUpdatesTheProfile() throws Exception {
        // Not yet an account on the server; the change creates it.
        final String newPhone = "13900000004";
        phoneLogin();
        ActivityController<UserDataV2Activity> profile = Robolectric.buildActivity(UserDataV2Activity.class).setup();
        profile.get().findViewById(R.id.ll_userdata_phone).performClick();
        Intent toChange = expectStarted(ResetPhoneActivity.class);

        ActivityController<ResetPhoneActivity> change = Robolectric.buildActivity(ResetPhoneActivity.class, toChange).setup();
        View root = root(change);
        // The captcha screen is given the new phone, so the SMS code is sent to newPhone, not
        // PHONE.
        captchaThenSms(root, R.id.met_forgetpwdv2_phone, newPhone, R.id.tv_forgetpwdv2_getphonecode);
        type(root, R.id.met_forgetpwdv2_phonecode, server.lastSmsCode(newPhone));
        root.findViewById(R.id.btn_forgetpwdv2_confirm).performClick();
        waitFor(() -> change.get().isFinishing());
        assertTrue(change.get().isFinishing());
        // The server now has newPhone, and the profile screen opened before the change shows it
        // without being rebuilt.
        assertTrue(server.hasAccount(newPhone));
        assertEquals(newPhone, ((TextView) profile.get().findViewById(R.id.tv_userdata_phone)).getText().toString());
        // Saved with the session, not only in memory.
        assertEquals(newPhone, SessionHelper.getInstanceModel().getUserInfo().getPhone());
    }

    @Test
    public void feedbackAndCloseAccountFromTheAccountTab() throws Exception {
        phoneLogin();
        // MainActivity may start screens of its own during setup; drainStarted drops them so the
        // feedback click's start is the one checked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = accountTab(main);
        drainStarted();

        tab.findViewById(R.id.ll_account_feedback).performClick();
        Intent toFeedback = expectStarted(FeedBackActivity.class);
        ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class, toFeedback).setup();
        View root = root(feedback);
        type(root, R.id.feedback_et_content, "希望增加更多有声书");
        type(root, R.id.feedback_et_phone, PHONE);
        type(root, R.id.feedback_et_email, "reader@example.com");
        root.findViewById(R.id.btn_confirm).performClick();
        // The server records each feedback as a map of its form fields; exactly one must arrive.
        waitFor(() -> server.feedbacks().size() == 1);
        assertEquals(1, server.feedbacks().size());
        Map<String, String> sent = server.feedbacks().get(0);
        assertEquals("希望增加更多有声书", sent.get("content"));
        // userId is taken from the session, not typed on the screen.
        assertEquals(String.valueOf(SessionHelper.getUserId()), sent.get("userId"));
        // Closed a moment after the success toast.
        waitFor(() -> feedback.get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_notice_commit_success),
                ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.get().isFinishing());

        tab.findViewById(R.id.ll_account_close).performClick();
        Intent toClose = expectStarted(CloseAccountActivity.class);
        ActivityController<CloseAccountActivity> close = Robolectric.buildActivity(CloseAccountActivity.class, toClose).setup();
        View root2 = root(close);
        // This screen has no phone field; the captcha loads on entry and the SMS code goes to the
        // logged-in PHONE.
        waitFor(() -> server.lastCaptchaCode() != null);
        type(root2, R.id.met_verification, server.lastCaptchaCode());
        root2.findViewById(R.id.tv_getphonecode).performClick();
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type(root2, R.id.met_phonecode, server.lastSmsCode(PHONE));
        root2.findViewById(R.id.btn_confirm).performClick();
        // Closing deletes the account on the server, resets loginType to 0 and the token to an
        // empty string, and restarts at SplashActivity.
        expectStarted(SplashActivity.class);
        assertFalse(server.hasAccount(PHONE));
        assertEquals(0, SessionHelper.loginType);
        assertEquals("", SessionHelper.getToken());
        assertTrue(close.get().isFinishing());
    }

    @Test
    public void complainingAboutAnAudio() throws Exception {
        phoneLogin();
        // Built from JSON the way the app parses audio. resource_id 301 and issue_id 4001 are the
        // values later expected as resourceId and issueId.
        AudioInfo audio = GsonUtil.fromJsonClass(
                "{\"id\":5,\"title\":\"第一集\",\"album_type\":1,\"refer\":{\"resource_id\":301,\"issue_id\":4001,\"resource_type\":1}}",
                AudioInfo.class);
        // What the audio sheet's complain entry (type 3, a row this version does not build) sends.
        Bundle bundle = new Bundle();
        bundle.putParcelable("voice_moedl", audio);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class).putExtras(bundle);
        ActivityController<ComplainActivity> complain = Robolectric.buildActivity(ComplainActivity.class, intent).setup();
        View root = root(complain);
        // The second reason is ticked. Menu item 1 then submits, and clickMenuItem reports whether
        // the screen handled it.
        root.findViewById(R.id.cb_complain_2).performClick();
        assertTrue(shadowOf(complain.get()).clickMenuItem(1));
        waitFor(() -> complain.get().isFinishing());
        // Exactly one complaint reached the server, with the content set to the text of the chosen
        // reason's string.
        assertEquals(1, server.complaints().size());
        Map<String, String> sent = server.complaints().get(0);
        assertEquals("301", sent.get("resourceId"));
        assertEquals("4001", sent.get("issueId"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.complain_2), sent.get("content"));
        assertEquals(String.valueOf(SessionHelper.getUserId()), sent.get("userId"));
        assertTrue(complain.get().isFinishing());
    }
}
