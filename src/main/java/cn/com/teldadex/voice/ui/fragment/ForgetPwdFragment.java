/*
 * Runs a phone-based password reset. The user loads an image captcha, requests an SMS code, then
 * submits phone, code and new password; on success the user is signed in and the main screen
 * opens. loadCaptcha runs first from initAdapters and stores uniqId, which requestVerifyCode later
 * sends along with the typed captcha. checkPhoneAndSendCode validates the input, starts a 60-tick
 * countdown on the code button, and checks whether the phone has an account before asking for the
 * SMS; if there is no account it offers registration instead. Every request runs on the IO thread,
 * reports back on the main thread and is registered through addSubscription.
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
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.VcCaptchaModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.CheckPhoneModel;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.ui.activity.RegistActivity;
import cn.com.teldadex.voice.util.EditTextUtil;
import cn.com.teldadex.voice.util.KeyboardUtil;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

import java.util.concurrent.TimeUnit;

import app.config.BundleKeys;

import events.LoginSuccessEvent;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ForgetPwdFragment extends BookanVoiceBaseFragment {

    /**
     * The value shown on the code button. It goes down once per tick and is put back to 60 by
     * resetCountdown.
     */
    private int countdownSeconds = 60;//默认重发时间60秒
    /**
     * Captcha text typed by the user. It is read in checkPhoneAndSendCode and sent together with
     * uniqId.
     */
    private String captchaCode = "";
    /**
     * Set only when a captcha loads successfully; it stays null until then.
     */
    private String uniqId; //用于获取VcCaptcha的ID
    /**
     * Captured both when sending a code and when submitting. It is reused by the registration
     * dialog and by the saved login.
     */
    private String phone;//电话号码
    private String code;// 顾名思义就是验证码yo
    private String newPassword;//要设置的密码
    private boolean passwordVisible;//表示密码是否显示

    private MyEditText phoneInput;
    private TextView getCodeButton;
    private MyEditText codeInput;
    private MyEditText newPasswordInput;
    private ImageView togglePasswordButton;
    private ActionProcessButton confirmButton;
    private MyEditText captchaInput;
    private ImageView captchaImage;
    /**
     * Handle to the running countdown, so resetCountdown can stop it early, for example when a new
     * captcha is requested.
     */
    private Subscription countdownSubscription;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_forget_pwd;
    }

    @Override
    public void initViews() {
        phoneInput = (MyEditText) findView(R.id.met_forgetpwdv2_phone);
        getCodeButton = (TextView) findView(R.id.tv_forgetpwdv2_getphonecode);
        codeInput = (MyEditText) findView(R.id.met_forgetpwdv2_phonecode);
        newPasswordInput = (MyEditText) findView(R.id.et_forgetpwdv2_pwd);
        togglePasswordButton = (ImageView) findView(R.id.iv_forgetpwdv2_see_pwd);
        confirmButton = (ActionProcessButton) findView(R.id.btn_forgetpwdv2_confirm);
        captchaInput = (MyEditText) findView(R.id.met_registerv2_verification);
        captchaImage = (ImageView) findView(R.id.iv_met_registerv2_verification_pic);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Tapping the image loads a new captcha, which also cancels any running countdown.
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
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the transformation to show or mask the password. Both
                // branches move the cursor to the end so typing continues after the last
                // character.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    togglePasswordButton.setImageResource(R.drawable.open_eye);
                    EditTextUtil.moveCursorToEnd(newPasswordInput);
                } else {
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    togglePasswordButton.setImageResource(R.drawable.close_eye);
                    EditTextUtil.moveCursorToEnd(newPasswordInput);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    //表明可以提交新的密码啦
    private void submitNewPassword() {
        // Checks the phone, then the SMS code, then the new password, and stops at the first
        // failure with a toast. Fields are trimmed, so a password with surrounding spaces is sent
        // without them.
        phone = phoneInput.getText().toString().trim();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }
        code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        newPassword = newPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            showToast("请输入新密码");
            return;
        }

        // A single request both resets the password and returns the signed-in instance.
        Subscription subscription = RetrofitManager.getService()
                .resetPwdAndLoginForPhone("uc/changePassword",
                        12,
                        phone,
                        code,
                        newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    protected void showMessage(String message, int errorCode) {
                        // Returns the button to idle progress so it can be pressed again.
                        confirmButton.setProgress(0);

                        // Only errorCode 1 shows the server's message; every other code shows a
                        // generic try-again text.
                        if (errorCode == 1) {
                            showToast(message);
                        } else {
                            showToast("请求失败，请稍后再试");
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<InstanceModel> response) {
                        // Success needs code 0 and a body; anything else resets the button the
                        // same way a failure does.
                        if (response.code == 0 && response.data != null) {
                            // Saves the session, plus the phone and new password under the
                            // userPhone and userPassword keys, before navigating.
                            SessionHelper.loginType = 1;
                            SessionHelper.saveInstance(response.data);
                            PrefsCache.putEncodedString("userPhone", phone);
                            PrefsCache.putEncodedString("userPassword", newPassword);
                            navigateToMain();
                        } else {
                            confirmButton.setProgress(0);
                            showToast("请求失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        // onStart runs on subscribe, before any response arrives, and sets the
                        // button to 20 so it shows as in progress.
                        confirmButton.setProgress(20);
                    }
                });

        addSubscription(subscription);
    }

    private void startCountdown() {
        // Emits 60 ticks, one per second, the first one immediately, so the button reads 60 down
        // to 1 and onCompleted then restores it. Example: after the third tick the text reads 58
        // and countdownSeconds is 57. The tick count is fixed here and does not read
        // countdownSeconds.
        Subscription subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        resetCountdown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        resetCountdown();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The button is disabled on every tick, so it stays locked until
                        // resetCountdown runs.
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText("" + countdownSeconds);
                        countdownSeconds--;
                    }
                });

        // Kept in its own field so resetCountdown can cancel just this subscription without
        // touching the others.
        countdownSubscription = subscription;
        addSubscription(subscription);
    }

    private void requestVerifyCode() {
        // Sends the SMS request with the phone, uniqId and captchaCode gathered earlier. Success
        // changes nothing on screen because the countdown is already running, and errors only show
        // a toast.
        final Subscription subscription = RetrofitManager.getService()
                .getVcSend("uc/vcsend", phone, "3",
                        "bookan", uniqId, captchaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void showMessage(String message, int errorCode) {
                        showToast(message);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Object> response) {
                    }
                });
        addSubscription(subscription);
    }

    //启动计时器，先检测phone,然后发送短信验证码
    private void checkPhoneAndSendCode() {
        // Uses the same phone rule as submit, and the captcha must also be non-empty before
        // anything is sent.
        phone = phoneInput.getText().toString().trim();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }

        captchaCode = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captchaCode)) {
            showToast("请输入图形验证码");
            return;
        }

        // The countdown starts before the account check, so the button stays locked even if the
        // check or the SMS request fails afterwards.
        startCountdown(); //启动计时器


        //首先检测phone
        Subscription subscription = RetrofitManager.getService()
                .checkPhone("uc/checkLogin", phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CheckPhoneModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckPhoneModel> response) {
                        // A code-0 reply with no data, or with an organization user id of -1, is
                        // handled as an unregistered phone. That case shows a dialog offering
                        // registration; otherwise the SMS code is requested.
                        if (response.code == 0) {
                            if (response.data == null || response.data.getOrganizationUserId() == -1) {
                                DialogManager.getInstance().showCenterDialogWithCustomButtons(getActivity(),
                                        getResources().getString(R.string.dialog_title_friendly),
                                        getResources().getString(R.string.account_regist_no),
                                        getResources().getString(R.string.operate_cancel),
                                        getResources().getString(R.string.regist_new),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Bundle args = new Bundle();
                                                args.putString(BundleKeys.NEW_PHONE_KEY, phone);
                                                // Opens registration with the phone prefilled, then
                                                // finishes the host activity.
                                                openPageWithBundle(RegistActivity.class, args);

                                                getActivity().finish();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                //donothing
                                            }
                                        });
                            } else {
                                requestVerifyCode();
                            }
                        } else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    protected void showMessage(String message, int errorCode) {
                        showToast(message);
                    }
                });
        addSubscription(subscription);
    }

    private void resetCountdown() {
        // Covers the cases where no countdown has run or it has already finished. It is also
        // called from the countdown's own onCompleted and onError, where the subscription is
        // already done.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }

        getCodeButton.setEnabled(true);
        getCodeButton.setText("获取短信验证码");
        countdownSeconds = 60;
    }

    private void loadCaptcha() {
        // Clears any running countdown so a code can be requested again with the new captcha.
        resetCountdown(); //重置倒计时

        Subscription subscription = RetrofitManager.getService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<VcCaptchaModel>>() {
                    // Failures show nothing, so the previous image and uniqId stay in use.
                    @Override
                    protected void showMessage(String message, int errorCode) {
                    }

                    @Override
                    protected void onSuccess(BaseResponse<VcCaptchaModel> response) {
                        if (response.code == 0 && response.data != null) {
                            // The new uniqId pairs with this image for the next SMS request. The
                            // image arrives Base64-encoded, and the decoded bytes are loaded
                            // through the application context.
                            uniqId = response.data.getUniqid();
                            byte[] bytes = Base64.decode(response.data.getImage(), Base64.DEFAULT);
                            GlideHelper.with(AppUtils.context)
                                    .load(bytes)
                                    .into(captchaImage);
                        } else {
                            showToast(response.msg);
                        }
                    }
                });

        addSubscription(subscription);
    }

    private void navigateToMain() {
        // The event is posted before MainActivity is opened, so subscribers hear of the login
        // first.
        EventBus.getDefault().post(new LoginSuccessEvent());
        openPage(MainActivity.class);
    }

    @Override
    public void initAdapters() {
        // Fetches the first captcha once the views exist, which also resets the code button.
        loadCaptcha();
    }

}
