/*
 * Changes the phone number bound to the signed-in account. The user loads an image captcha, then
 * requests an SMS code for the new number, which locks the send button for a 60-second countdown.
 * Confirming sends the session token, phone and code. On success the new phone is written to the
 * session and to the cached user info, and UserInfoChangedEvent is posted.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.VcCaptchaModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.util.KeyboardUtil;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

import java.util.concurrent.TimeUnit;

import events.LoginSuccessEvent;
import events.UserInfoChangedEvent;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ResetPhoneFragment extends BookanVoiceBaseFragment {

    private MyEditText phoneInput;

    private TextView countdownButton;

    private MyEditText codeInput;

    private ActionProcessButton confirmButton;

    private MyEditText captchaInput;

    private ImageView captchaImage;

    /**
     * Id of the current captcha image, set by loadCaptcha and sent with captchaCode when
     * requesting the SMS code; null until a captcha loads.
     */
    private String captchaUniqid;
    /**
     * Trimmed phone and SMS code from the latest sendCode or changePhone2 call.
     */
    private String phone;
    private String code;

    private boolean flag;
    String deviceId = PrefsCache.getMachineCode();
    private String extra;

    // 倒计时
    private Subscription countdownSubscription;
    /**
     * Next number shown on the send button, lowered after each tick and set back to 60 by
     * resetCountdown.
     */
    private int countdownSeconds = 60;
    private String captchaCode = "";

    /**
     * Emits at once and then every second, 60 ticks in all. The disabled button reads 60 down to
     * 1, and completion or an error hands control to resetCountdown, which restores the label and
     * the counter.
     */
    private void startCountdown() {

        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onNext(Long o) {
                countdownButton.setEnabled(false);
                countdownButton.setText("" + countdownSeconds);
                countdownSeconds--;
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
        // Handed to addSubscription along with the requests; resetCountdown may stop it earlier.
        addSubscription(countdownSubscription);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_reset_phone;
    }

    @Override
    public void initViews() {

        phoneInput = (MyEditText) findView(R.id.met_forgetpwdv2_phone);
        countdownButton = (TextView) findView(R.id.tv_forgetpwdv2_getphonecode);
        codeInput = (MyEditText) findView(R.id.met_forgetpwdv2_phonecode);
        confirmButton = (ActionProcessButton) findView(R.id.btn_forgetpwdv2_confirm);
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

        countdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
                KeyboardUtil.toggleKeyboard(getActivity().getApplicationContext());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhone2();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initAdapters() {

        // The first captcha loads during setup.
        loadCaptcha();

    }

    /**
     * Validates the phone and the captcha text, which is kept in captchaCode. The countdown starts
     * before the send, so the button stays locked for the full minute even when the request fails;
     * a failure only shows the server message.
     */
    private void sendCode() {
        phone = phoneInput.getText().toString().trim();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }

        if (TextUtils.isEmpty(captchaCode = captchaInput.getText().toString().trim())) {
            showToast("请输入图形验证码");
            return;
        }

        startCountdown();
        addSubscription(RetrofitManager.getService().getVcSend("uc/vcsend", phone, "3", "bookan", captchaUniqid, captchaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        showToast(msg);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Object> response) {

                    }
                }));
    }

    /**
     * Stops any running countdown, then re-enables the button with its default label and restores
     * the counter; with no countdown running, the null and isUnsubscribed checks skip the
     * unsubscribe.
     */
    private void resetCountdown() {

        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        countdownButton.setEnabled(true);
        countdownButton.setText("获取短信验证码");
        countdownSeconds = 60;
    }

    /**
     * Each new captcha stops the countdown first, so a new SMS code can be requested with the new
     * image.
     */
    private void loadCaptcha() {
        resetCountdown();
        addSubscription(RetrofitManager.getService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<VcCaptchaModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<VcCaptchaModel> response) {

                        // Only code 0 with data replaces captchaUniqid and the image (Base64 text
                        // decoded to bytes for the image helper); otherwise the server message is
                        // shown and the old id stays.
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

                    // Request errors are ignored and the previous image remains.
                    @Override
                    protected void showMessage(String msg, int code) {

                    }
                }));
    }

    private void logoutToMain() {
        EventBus.getDefault().post(new LoginSuccessEvent());
        openPage(MainActivity.class);
    }

    // 修改绑定手机号
    private void changePhone2() {
        // Checks the phone first, then the SMS code, stopping at the first invalid or empty field.
        // The captcha is not checked here; it is only used when sending the code.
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

        // The session token identifies the account whose phone is changed.
        addSubscription(RetrofitManager.getService().changePhone("uc/changePhone", SessionHelper.getToken(),phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Result>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Progress 20 marks the request as running; both callbacks return it to 0.
                        confirmButton.setProgress(20);
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        confirmButton.setProgress(0);
                        // Code 2 shows the net_error_set string; any other code shows the server's
                        // message.
                        if (code == 2) {
                            showToast(getString(R.string.net_error_set));
                        } else {
                            showToast(msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Result> response) {
                        confirmButton.setProgress(0);
                        if (response.code == 0) {
                            // The phone is saved on its own first, so it is kept even if updating
                            // the cached user info throws; that failure is only printed, and
                            // UserInfoChangedEvent is still posted.
                            SessionHelper.saveUserPhone(phone);
                            try {
                                SessionHelper.getUserInfo().setPhone(phone);
                                SessionHelper.saveUserInfo(SessionHelper.getUserInfo());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new UserInfoChangedEvent());
                        } else {
                            // A non-zero code changes nothing locally and shows the same
                            // net_error_set string as error code 2.
                            showToast(getString(R.string.net_error_set));
                        }
                    }
                }));
    }
}
