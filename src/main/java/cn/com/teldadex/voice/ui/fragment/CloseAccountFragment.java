/*
 * Runs the account-closing flow: an image captcha, an SMS code sent to the signed-in user, and a
 * final request that deletes the account. loadCaptcha fetches a captcha id and Base64 image when
 * data is set up and again on each tap of the picture. sendSmsCode needs that id plus the typed
 * captcha text; it starts a 60-second countdown on the send button and asks the server to text a
 * code. submitCloseAccount sends that code with the session token, and on success the session is
 * cleared and the app restarts at the splash screen.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.VcCaptchaModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.ui.activity.SplashActivity;
import cn.com.teldadex.voice.util.KeyboardUtil;
import cn.com.teldadex.voice.util.PrefsCache;

import com.dd.processbutton.iml.ActionProcessButton;

import events.CloseActivityEvent;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloseAccountFragment extends BookanVoiceBaseFragment implements View.OnClickListener {


    private  EditText verificationCodeEdit;
    private EditText phoneCodeEdit;
    private ImageView verificationPicView;
    private TextView getPhoneCodeView;
    private ActionProcessButton confirmButton;


    /**
     * Number the send button shows on the next tick; resetCountdown sets it back to 60.
     */
    private int countdownSeconds = 60;
    private Subscription countdownSubscription;
    /**
     * Id of the captcha currently shown, set by loadCaptcha and sent along with the typed text. It
     * stays null until a captcha loads, and while it is null sendSmsCode refuses to run.
     */
    private String captchaUniqid;

    @Override
    public void initViews() {
        verificationCodeEdit = findView(R.id.met_verification);
        phoneCodeEdit = findView(R.id.met_phonecode);
        verificationPicView = findView(R.id.iv_verification_pic);
        getPhoneCodeView = findView(R.id.tv_getphonecode);
        confirmButton = findView(R.id.btn_confirm);
    }

    @Override
    public void initAdapters() {
        getPhoneCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        verificationPicView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadCaptcha();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_close_account;
    }

    private void submitCloseAccount() {

        String phoneCode = phoneCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneCode)) {
            showToast("请输入验证码");
            return;
        }
        // Progress 20 marks the button as busy. An error message sets it back to 0, while success
        // leaves it because the screen is finished.
        confirmButton.setProgress(20);
        Subscription subscription = RetrofitManager.getService().closeAccount("uc/destroyUser", SessionHelper.getToken(), phoneCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        confirmButton.setProgress(0);
                        showToast(msg);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Object> response) {

                        // Login type 1 also removes the stored password and checkbox prefs and
                        // calls logout before the session is cleared. Both branches then post
                        // CloseActivityEvent, finish this activity, open the splash screen and
                        // pause playback.
                        if (SessionHelper.loginType == 1) {
                            PrefsCache.removeString("userPassword");
                            PrefsCache.removeString("isCheckBox");
                            logout();
                            SessionHelper.clearSession();
                            EventBus.getDefault().post(new CloseActivityEvent());
                            requireActivity().finish();
                            openPage(SplashActivity.class);
                            BookanVoicePlayer.getInstance().pause();
                        } else {
                            SessionHelper.clearSession();
                            EventBus.getDefault().post(new CloseActivityEvent());
                            requireActivity().finish();
                            openPage(SplashActivity.class);
                            BookanVoicePlayer.getInstance().pause();
                        }
                    }
                });
        addSubscription(subscription);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_verification_pic:
                loadCaptcha();
                break;
            case R.id.tv_getphonecode:
                sendSmsCode();
                // The keyboard is toggled after the SMS request has been started.
                KeyboardUtil.toggleKeyboard(getActivity().getApplicationContext());
                break;
            case R.id.btn_confirm:
                submitCloseAccount();
                break;
        }
    }

    private void startCountdown() {
        // Ticks start immediately, and take(60) stops after sixty of them. The button therefore
        // shows 60, 59 and so on down to 1, and then onCompleted restores the label and the
        // counter.
        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        //启动计数
                        getPhoneCodeView.setEnabled(false);
                        getPhoneCodeView.setText(countdownSeconds + "");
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
        addSubscription(countdownSubscription);
    }

    private void sendSmsCode() {
        String verificationCode = verificationCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verificationCode) || TextUtils.isEmpty(captchaUniqid)) {
            showToast("图形验证码校验失败");
            return;
        }

        // The countdown starts before the SMS request and keeps running whether the request
        // succeeds or fails. A failure only shows a toast.
        startCountdown();

        addSubscription(RetrofitManager.getService().getVcSendByToken("vc/sendByToken", SessionHelper.getToken(), "5", "bookan", captchaUniqid, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Object> response) {

                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        showToast(msg);
                    }
                }));
    }

    private void resetCountdown() {
        // Unsubscribes only if the subscription is still active, so the call from onCompleted or
        // onError does not unsubscribe twice.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        getPhoneCodeView.setEnabled(true);
        getPhoneCodeView.setText("获取短信验证码");
        countdownSeconds = 60;
    }

    private void loadCaptcha() {
        Subscription subscription = RetrofitManager.getService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<VcCaptchaModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<VcCaptchaModel> response) {
                        // A code of 0 with data present counts as success. The image arrives
                        // Base64-encoded and is decoded to bytes for Glide; otherwise the server
                        // message is shown. Errors routed to showMessage are ignored without any
                        // message.
                        if (response.code == 0 && response.data != null) {
                            captchaUniqid = response.data.getUniqid();
                            byte[] img = Base64.decode(response.data.getImage(), Base64.DEFAULT);
                            GlideHelper.with(AppUtils.context)
                                    .load(img)
                                    .into(verificationPicView);
                        } else {
                            showToast(response.msg);
                        }
                    }

                    @Override
                    protected void showMessage(String msg, int code) {

                    }
                });
        addSubscription(subscription);

    }
}
