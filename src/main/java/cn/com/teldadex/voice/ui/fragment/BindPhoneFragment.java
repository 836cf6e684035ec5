/*
 * Binds a phone number to the current account through a captcha, then an SMS code, then a submit.
 * The page loads an image captcha on start. The code button first checks who owns the entered
 * phone through checkPhone2, which decides between sending the code, offering to log in, or
 * switching to rebind mode. isRegisterMode is the state these steps share: it picks the code type
 * sent with vcsend, whether a password is required, and whether submit calls uc/register or
 * uc/reBinding. After a successful bind, the session is saved and navigateAfterBind opens either
 * the main page or the favourites setup page.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.VcCaptchaModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.CheckPhoneModel;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.LoginActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.util.EditTextUtil;
import cn.com.teldadex.voice.util.KeyboardUtil;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.MyEditText;

import com.aliyun.v5.AliLogV5;
import com.dd.processbutton.iml.ActionProcessButton;

import events.CloseActivityEvent;
import events.LoginSuccessEvent;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 绑定手机号
 */

public class BindPhoneFragment extends BookanVoiceBaseFragment {

    TextView getCodeButton;
    MyEditText codeInput;
    MyEditText phoneInput;
    MyEditText passwordInput;
    ImageView passwordToggleIcon;
    ActionProcessButton submitButton;
    MyEditText captchaInput;
    ImageView captchaImage;


    private LinearLayout passwordLayout;


    /**
     * Toggled by the eye icon: true shows the password in plain text, false masks it.
     */
    private boolean passwordVisible;
    /**
     * Kept so resetCountdown can stop the running timer early, for example when a new captcha is
     * loaded.
     */
    private Subscription countdownSubscription;
    /**
     * Seconds left on the SMS button. startCountdown's ticks count it down from 60, and
     * resetCountdown puts it back to 60.
     */
    private int countdown = 60;
    private String captcha = "";
    private String phone = "";
    private String verifyCode;
    private String password;
    /**
     * Returned with each captcha image and sent with vcsend together with the typed captcha text,
     * which ties the text to the image it answers.
     */
    private String captchaUniqid;
    /**
     * Starts as true, meaning a new registration that needs a password. The "继续绑定" dialog in
     * checkPhone2 sets it to false, and nothing in this class sets it back to true.
     */
    private boolean isRegisterMode = true;

    /**
     * The phone and SMS code are re-read from the inputs on every submit, so edits made after
     * requesting the code are what gets sent. Register mode also needs a non-empty password, and
     * rebind mode ignores it.
     */
    private void submitBind() {
        phone = phoneInput.getText().toString().trim();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }
        verifyCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        // Register mode sends the current organization user id plus the new password. Rebind mode
        // sends the instance id with no password.
        if (isRegisterMode) {

            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showToast("请输入密码");
                return;
            }
            addSubscription(RetrofitManager.getService().
                    activeOrgToPerson("uc/register",
                            SessionHelper.getOrganizationUserId(), 12, "", password, phone, verifyCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                        @Override
                        protected void showMessage(String msg, int code) {
                            // A failed request resets the button to its idle state. Code 2 shows
                            // the generic bind-failure text, and any other code shows the server's
                            // own message.
                            submitButton.setProgress(0);
                            submitButton.setEnabled(true);
                            submitButton.setText(getString(R.string.bind));
                            if (code == 2) {
                                showToast(getString(R.string.bind_fail));
                            } else {
                                showToast(msg);
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Disabling the button on subscribe stops double submission while the
                            // request is in flight.
                            submitButton.setEnabled(false);
                            submitButton.setProgress(20);
                        }

                        @Override
                        protected void onSuccess(BaseResponse<InstanceModel> instanceModelBaseResponse) {
                            // Success requires both code 0 and non-null data. The session is
                            // marked as logged in, and the phone and password are stored in
                            // PrefsCache through putEncodedString before navigating.
                            if (instanceModelBaseResponse.code == 0 && instanceModelBaseResponse.data != null) {
                                SessionHelper.loginType = 1;
                                SessionHelper.saveInstance(instanceModelBaseResponse.data);
                                PrefsCache.putEncodedString("userPhone", phone);
                                PrefsCache.putEncodedString("userPassword", password);
                                navigateAfterBind();
                            } else {
                                showToast(getString(R.string.bind_fail));
                            }
                        }
                    }));
        } else {
            addSubscription(RetrofitManager.getService().reBingOrgV2ForPhone("uc/reBinding", phone, verifyCode, SessionHelper.getInstanceId(), 12)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                        @Override
                        protected void showMessage(String msg, int code) {
                            submitButton.setProgress(0);
                            submitButton.setEnabled(true);
                            submitButton.setText(getString(R.string.bind));
                            if (code == 2) {
                                showToast(getString(R.string.bind_fail));
                            } else {
                                showToast(msg);
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            submitButton.setEnabled(false);
                            submitButton.setProgress(20);
                        }

                        @Override
                        protected void onSuccess(BaseResponse<InstanceModel> instanceModelBaseResponse) {
                            if (instanceModelBaseResponse.code == 0 && instanceModelBaseResponse.data != null) {
                                SessionHelper.loginType = 1;
                                SessionHelper.saveInstance(instanceModelBaseResponse.data);
                                AliLogV5.getInstance().logBind();
                                navigateAfterBind();
                            } else {
                                // A reply with a non-zero code, or with no data, is treated like a
                                // failure: the button is re-enabled and the bind-failure text is
                                // shown.
                                submitButton.setProgress(0);
                                submitButton.setEnabled(true);
                                submitButton.setText(getString(R.string.bind));
                                showToast(getString(R.string.bind_fail));
                            }
                        }
                    }));
        }
    }

    private void startCountdown() {
        // interval(0, 1s) fires at once and then every second, and take(60) stops it after 60
        // ticks. The button shows 60, 59 and so on down to 1, and then onCompleted restores it.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long value) {
                        // Each tick disables the button again, so re-enabling it elsewhere lasts
                        // only until the next second while the timer runs.
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(countdown + "");
                        countdown--;
                    }

                    @Override
                    public void onCompleted() {
                        resetCountdown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        resetCountdown();
                    }
                });
        addSubscription(countdownSubscription);
    }

    /**
     * The countdown starts before the request is made, so the button is locked for 60 seconds even
     * if sending fails; a failure only shows a toast. The code type is "1" in register mode and
     * "4" in rebind mode.
     */
    private void sendVerifyCode() {
        startCountdown();
        addSubscription(RetrofitManager.getService().getVcSend(
                "uc/vcsend", phone, isRegisterMode ? "1" : "4", "bookan", captchaUniqid, captcha
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Object> instanceModelBaseResponse) {

                    }

                    @Override
                    protected void showMessage(String s, int code) {
                        showToast(s);
                    }
                }));
    }

    /**
     * Requires a valid phone and a non-empty captcha text before it asks the server who owns the
     * phone. The captcha text is stored here and is only sent later, by sendVerifyCode.
     */
    private void checkPhone2() {
        phone = phoneInput.getText().toString().trim();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }
        captcha = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captcha)) {
            showToast("请输入图形验证码");
            return;
        }
        addSubscription(RetrofitManager.getService().checkPhone("uc/checkLogin", phone)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CheckPhoneModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckPhoneModel> instanceModelBaseResponse) {
                        // No data, or an owner id of -1, means the phone is free, so the code is
                        // sent straight away.
                        if (instanceModelBaseResponse.data == null || instanceModelBaseResponse.data.getOrganizationUserId() == -1) {
                            sendVerifyCode();
                            return;
                        }
                        int organizationUserId = instanceModelBaseResponse.data.getOrganizationUserId();
                        // The phone already belongs to this organization user. Confirming with
                        // "登录" clears the session, closes other activities through
                        // CloseActivityEvent, opens MainActivity and then LoginActivity, and
                        // finishes this activity. Cancel does nothing.
                        if (organizationUserId == SessionHelper.getOrganizationUserId()) {
                            DialogManager.getInstance().showCenterDialogWithCustomButtons(getActivity(), getString(R.string.dialog_title_gentle),
                                    getString(R.string.account_rebind_tip), "取消",
                                    "登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SessionHelper.clearSession();
                                            SessionHelper.loginType = 0;
                                            EventBus.getDefault().post(new CloseActivityEvent());
                                            openPage(MainActivity.class);
                                            openPage(LoginActivity.class);
                                            getActivity().finish();

                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                        } else if (organizationUserId == 0) {
                            sendVerifyCode();
                        } else {
                            DialogManager.getInstance().showCenterDialogWithCustomButtons(getActivity(), getString(R.string.dialog_title_gentle),
                                    getString(R.string.account_rebind_tip2), "取消",
                                    "继续绑定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The phone belongs to another account. Continuing
                                            // switches to rebind mode, hides the password field,
                                            // and sends a code of the rebind type.
                                            isRegisterMode = false;
                                            passwordLayout.setVisibility(View.GONE);
                                            sendVerifyCode();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                        }
                    }

                    @Override
                    protected void showMessage(String s, int code) {
                        // Only error code 1 stops the flow with a toast. Any other failure of the
                        // ownership check still sends the code.
                        if (code == 1) {
                            showToast(s);
                        } else {
                            sendVerifyCode();
                        }
                    }
                }));
    }

    /**
     * Stops the timer only if it is still running, then restores the button label, re-enables the
     * button and resets the counter to 60, so a later startCountdown starts again from 60.
     */
    private void resetCountdown() {
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        getCodeButton.setEnabled(true);
        getCodeButton.setText("获取短信验证码");
        countdown = 60;
    }

    private void loadCaptcha() {
        // Resetting first unlocks the code button, so the user can request an SMS again with the
        // new captcha.
        resetCountdown();
        addSubscription(RetrofitManager.getService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<VcCaptchaModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<VcCaptchaModel> instanceModelBaseResponse) {
                        // The image arrives as a Base64 string and is decoded into bytes for
                        // Glide. The uniqid is saved for the next vcsend call. On a non-zero code,
                        // the server message is shown and the old captcha stays in place.
                        if (instanceModelBaseResponse.code == 0 && instanceModelBaseResponse.data != null) {
                            captchaUniqid = instanceModelBaseResponse.data.getUniqid();
                            byte[] pic = Base64.decode(instanceModelBaseResponse.data.getImage(), Base64.DEFAULT);
                            GlideHelper.with(AppUtils.context).load(pic).into(captchaImage);
                        } else {
                            showToast(instanceModelBaseResponse.msg);
                        }
                    }

                    @Override
                    protected void showMessage(String s, int code) {

                    }
                }));

    }

    /**
     * LoginSuccessEvent is posted before any page opens. A session with at least one tag id goes
     * to MainActivity. Otherwise the favourites setup URL is opened under the same "url_web" key
     * that IssueInfoCommonActivity reads.
     */
    private void navigateAfterBind() {
        EventBus.getDefault().post(new LoginSuccessEvent());
        if (SessionHelper.getTagIds() != null && SessionHelper.getTagIds().size() > 0) {
            openPage(MainActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url_web", ApiUrls.favsetPageUrl());
            openPageWithBundle(IssueInfoCommonActivity.class, bundle);
        }
    }

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Override
    public void initViews() {
        getCodeButton = (TextView) findView(R.id.tv_registerv2_getphonecode);
        codeInput = (MyEditText) findView(R.id.met_registerv2_phonecode);
        phoneInput = (MyEditText) findView(R.id.met_registerv2_phone);
        passwordInput = (MyEditText) findView(R.id.et_registerv2_pwd);
        passwordToggleIcon = (ImageView) findView(R.id.iv_registerv2_see_pwd);
        submitButton = (ActionProcessButton) findView(R.id.btn_registerv2_one);

        passwordLayout = (LinearLayout) findView(R.id.ll_password);
        captchaInput = (MyEditText) findView(R.id.met_registerv2_verification);
        captchaImage = (ImageView) findView(R.id.iv_met_registerv2_verification_pic);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initAdapters() {
        // phone is still empty the first time this runs, so the field starts blank with the cursor
        // at 0. A captcha is fetched at once, so one is shown before the user types.
        phoneInput.setText(phone);
        phoneInput.setSelection(phone.length());
        loadCaptcha();
    }

    @Override
    public void initListener() {
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button runs the ownership check and then toggles the soft keyboard,
                // whatever the check's outcome.
                checkPhone2();
                KeyboardUtil.toggleKeyboard(getActivity().getApplicationContext());

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is paused before binding, and the code button is re-enabled straight
                // after submitBind returns. If the timer is still running, its next tick disables
                // the button again.
                BookanVoicePlayer.getInstance().pause();
                submitBind();
                getCodeButton.setEnabled(true);
            }
        });

        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    // Both branches move the cursor to the end, because changing the
                    // transformation method would otherwise leave it at its old position.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggleIcon.setImageResource(R.drawable.open_eye);
                    EditTextUtil.moveCursorToEnd(passwordInput);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggleIcon.setImageResource(R.drawable.close_eye);
                    EditTextUtil.moveCursorToEnd(passwordInput);
                }
            }
        });

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_bind_phone;
    }

    @Override
    public int getPageType() {
        return 121104;
    }

}
