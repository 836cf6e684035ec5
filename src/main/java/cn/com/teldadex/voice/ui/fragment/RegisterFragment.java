/*
 * Drives the first step of phone registration: the user loads an image captcha, asks for an SMS
 * code, then submits phone, SMS code and password. Opening the page or tapping the captcha image
 * fetches a new captcha, and its id is kept for the SMS request. Asking for a code first checks
 * whether the phone already has an account; only then is the code sent and a 60-second countdown
 * started on the send button. Submitting validates the three fields, calls the first registration
 * endpoint, and on success passes the returned key, phone and password to RegistSecActivity. Every
 * request and the countdown go through addSubscription, and each callback runs on the main thread.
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
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.model.RegisterKey;
import cn.com.teldadex.voice.model.VcCaptchaModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.CheckPhoneModel;
import cn.com.teldadex.voice.ui.activity.RegistSecActivity;
import cn.com.teldadex.voice.util.EditTextUtil;
import cn.com.teldadex.voice.util.KeyboardUtil;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.MyEditText;

import com.aliyun.v5.AliLogV5;
import com.dd.processbutton.iml.ActionProcessButton;

import java.util.concurrent.TimeUnit;

import app.config.BundleKeys;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RegisterFragment extends BookanVoiceBaseFragment {

    /**
     * Trimmed SMS code and password, set by registerStep12 just before the request; the password
     * is also handed on to the next screen.
     */
    private String verifyCode;
    private String password;
    /**
     * False at start, so the password field begins masked; flipped on each tap of the eye icon.
     */
    private boolean passwordVisible;

    TextView getCodeButton;

    MyEditText phoneCodeInput;

    MyEditText phoneInput;

    MyEditText passwordInput;

    ImageView togglePasswordButton;

    ActionProcessButton registerButton;

    MyEditText captchaInput;

    ImageView captchaImage;

    /**
     * Id of the captcha image shown now, set by loadCaptcha and sent with captchaCode in the SMS
     * request; null until a captcha has loaded.
     */
    private String captchaUniqid;
    private Subscription countdownSubscription;
    /**
     * Next number shown on the send button; lowered after each tick and set back to 60 by
     * resetCountdown.
     */
    private int countdownSeconds = 60;
    /**
     * Starts empty rather than null, so initAdapters can call phone.length() even when no
     * "newPhone" argument was given.
     */
    private String phone = "";
    private String captchaCode = "";

    /**
     * Emits at once and then every second, 60 ticks in all. The button reads 60, 59, ... down to
     * 1, leaving countdownSeconds at 0, and completion after about 59 s calls resetCountdown to
     * restore the label and the counter. Ticks are observed on the main thread because they change
     * the view.
     */
    private void startCountdown() {

        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onNext(Long o) {
                getCodeButton.setEnabled(false);
                getCodeButton.setText("" + countdownSeconds);
                countdownSeconds--;
            }

            @Override
            public void onCompleted() {
                resetCountdown();
            }

            @Override
            public void onError(Throwable e) {
                // An error ends the countdown the same way completion does, so the button is not
                // left disabled.
                resetCountdown();
            }
        });
        // Handed to addSubscription like the network calls; resetCountdown can also stop it early.
        addSubscription(countdownSubscription);
    }

    /**
     * Starts the countdown before the request goes out, so the button stays locked even when the
     * send fails; a failure is only shown as a toast and logged with the phone. Uses the phone and
     * captchaCode that checkPhoneAndSendCode has just stored, plus the current captchaUniqid.
     */
    private void sendCode() {
        startCountdown();
        addSubscription(RetrofitManager.getService().getVcSend("uc/vcsend", phone, "1", "bookan", captchaUniqid, captchaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        showToast(msg);
                        AliLogV5.getInstance().logRegister(msg,phone,1);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Object> response) {

                    }
                }));
    }

    /**
     * Validates the phone and the typed captcha, storing both in fields for sendCode, then asks
     * the server whether the phone already has an account. The SMS code is sent only when it has
     * none, or when the check fails with a code other than 1.
     */
    private void checkPhoneAndSendCode() {
        phone = phoneInput.getText().toString().trim();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }
        // The assignment inside the test stores the trimmed captcha for sendCode, even though here
        // the value is only checked for emptiness.
        if (TextUtils.isEmpty(captchaCode = captchaInput.getText().toString().trim())) {
            showToast("请输入图形验证码");
            return;
        }
        addSubscription(RetrofitManager.getService().checkPhone("uc/checkLogin", phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CheckPhoneModel>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        // Code 1 shows the server message and stops; any other error code still
                        // goes on to send the SMS code.
                        if (code == 1) {
                            showToast(msg);
                        } else {
                            sendCode();
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<CheckPhoneModel> response) {
                        // Missing data or an organizationUserId of -1 means no account for this
                        // phone; any other id opens the already-registered dialog instead of
                        // sending a code.
                        if (response.data == null || response.data.getOrganizationUserId() == -1) {
                            sendCode();
                        } else {
                            DialogManager.getInstance().showCenterDialogWithCustomButtons(getActivity(), getResources().getString(R.string.dialog_title_friendly), getResources().getString(R.string.account_registed), "取消", "登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity may already be gone when the button is tapped,
                                    // so it is checked before finishing.
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }
                }));

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_regist;
    }

    /**
     * parseArguments reads "newPhone" from these args.
     */
    public static RegisterFragment newInstance(Bundle args) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops a running countdown, re-enables the send button with its default label and puts the
     * counter back to 60. With no countdown running, the null and isUnsubscribed checks skip the
     * unsubscribe.
     */
    private void resetCountdown() {

        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        getCodeButton.setEnabled(true);
        getCodeButton.setText("获取短信验证码");
        countdownSeconds = 60;
    }

    @Override
    public void initViews() {

        getCodeButton = (TextView) findView(R.id.tv_registerv2_getphonecode);
        phoneCodeInput = (MyEditText) findView(R.id.met_registerv2_phonecode);
        phoneInput = (MyEditText) findView(R.id.met_registerv2_phone);
        passwordInput = (MyEditText) findView(R.id.et_registerv2_pwd);
        togglePasswordButton = (ImageView) findView(R.id.iv_registerv2_see_pwd);
        registerButton = (ActionProcessButton) findView(R.id.btn_registerv2_one);
        captchaInput = (MyEditText) findView(R.id.met_registerv2_verification);
        captchaImage = (ImageView) findView(R.id.iv_met_registerv2_verification_pic);
    }

    @Override
    public void initListener() {

        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneAndSendCode();
                KeyboardUtil.toggleKeyboard(getActivity().getApplicationContext());
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerStep12();
                getCodeButton.setEnabled(true);
            }
        });

        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first and the new value picks the mode: true shows plain
                // text with the open-eye icon, false masks it with the closed-eye icon.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置密码为可见
                    //切换到open_eyes图标
                    togglePasswordButton.setImageResource(R.drawable.open_eye);
                    // Keeps the cursor at the end of the text after the display mode changes.
                    EditTextUtil.moveCursorToEnd(passwordInput);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置密码为不可见
                    //切换到close_eyes图标
                    togglePasswordButton.setImageResource(R.drawable.close_eye);
                    EditTextUtil.moveCursorToEnd(passwordInput);
                }
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void initAdapters() {

        // Prefills the phone passed in as "newPhone" and puts the cursor after its last digit;
        // with no argument the field is empty and the cursor lands at 0.
        phoneInput.setText(phone);
        phoneInput.setSelection(phone.length());

        // The first captcha is fetched during setup, so captchaUniqid can be filled before a code
        // is requested.
        loadCaptcha();

    }

    @Override
    public void parseArguments(Bundle args) {
        // A missing key yields an empty string, keeping phone non-null.
        phone = args.getString("newPhone", "");
    }

    /**
     * Fetches a new captcha. Any running countdown is stopped first, so the send button can be
     * used again with the new image.
     */
    private void loadCaptcha() {
        resetCountdown();
        addSubscription(RetrofitManager.getService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<VcCaptchaModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<VcCaptchaModel> response) {

                        // Only code 0 with data replaces captchaUniqid and the image: the Base64
                        // text is decoded to bytes and loaded into captchaImage through the image
                        // helper with the application context. Otherwise the server message is
                        // shown and the previous id stays.
                        if (response.code == 0 && response.data != null) {
                            captchaUniqid = response.data.getUniqid();
                            byte[] bytes = Base64.decode(response.data.getImage(), Base64.DEFAULT);
                            GlideHelper.with(AppUtils.context)
                                    .load(bytes)
                                    .into(captchaImage);
                        } else {
                            showToast(response.msg);
                        }
                    }

                    // Request errors are dropped without a message; the old image stays.
                    @Override
                    protected void showMessage(String msg, int code) {

                    }
                }));
    }

    /**
     * Checks phone, SMS code and password in that order and stops at the first failure with a
     * toast, then sends the first registration step. The password is only trimmed and checked for
     * emptiness; no length or format rule is applied.
     */
    private void registerStep12() {
        phone = phoneInput.getText().toString().trim();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }

        verifyCode = phoneCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return;
        }

        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        addSubscription(RetrofitManager.getService().registerStep1("uc/registerStep1", "12", phone, verifyCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<RegisterKey>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Progress 20 marks the request as running; both callbacks set it back to
                        // 0.
                        registerButton.setProgress(20);
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        registerButton.setProgress(0);
                        // Code 1 shows the server's message; any other failure shows a generic
                        // retry message.
                        if (code == 1) {
                            showToast(msg);
                        } else {
                            showToast("请求失败，请稍后再试");
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<RegisterKey> response) {
                        registerButton.setProgress(0);
                        // Both isSuccess and non-null data are required, since getKey is read from
                        // data.
                        if (response.isSuccess() && response.data != null) {
                            AliLogV5.getInstance().logRegister("",phone,1);

                            Bundle bundle = new Bundle();
                            // The key from this step, the phone and the password are handed on to
                            // RegistSecActivity under these keys.
                            bundle.putString(BundleKeys.USER_REGISTER_ONE_KEY_KEY, response.data.getKey());
                            bundle.putString("userPhone", phone);
                            bundle.putString("userPassword", password);
                            openPageWithBundle(RegistSecActivity.class, bundle);
                        } else {
                            // A rejected step shows the server message and logs it along with the
                            // phone.
                            showToast(response.msg);
                            AliLogV5.getInstance().logRegister(response.msg,phone,1);
                        }
                    }
                }));
    }
}
