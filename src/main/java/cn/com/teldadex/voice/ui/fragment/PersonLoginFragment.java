/*
 * Drives the personal phone-and-password login screen: it restores remembered credentials,
 * requires the agreement box before login or registration, and sends the login request on a
 * background thread with results handled on the main thread. A successful response is sorted into
 * expired, unregistered or valid, and only the valid case sets SessionHelper.loginType to 1, saves
 * the session and credentials and records the remember-password choice. fetchFollowThenEnter then
 * reads loginType to decide whether to load the follow list before enterMain picks the next
 * screen. The phone and password fields carry the submitted values from attemptLogin into the
 * asynchronous callbacks.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.v2.AllFollowInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.ui.activity.AboutUsActivity;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.ForgetPwdActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.ui.activity.RegistActivity;
import cn.com.teldadex.voice.util.EditTextUtil;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.MyEditText;
import cn.com.teldadex.voice.widget.dialog.ExpireDialog;

import com.aliyun.v5.AliLogV5;
import com.dd.processbutton.iml.ActionProcessButton;

import java.util.List;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人用户登录
 */
public class PersonLoginFragment extends BookanVoiceBaseFragment {

    private MyEditText phoneInput;
    private MyEditText passwordInput;
    private AppCompatCheckBox rememberCheck;
    private ImageView passwordToggle;
    private ActionProcessButton loginButton;
    private TextView registerView;
    private TextView forgetPwdView;
    private CheckBox agreementCheck;
    /**
     * Phone restored from preferences at startup or read from the input on submit; the login
     * callbacks save and log this value, not the live text.
     */
    private String phone;
    /**
     * Trimmed password from the last submit, or the remembered one restored at startup;
     * SessionHelper saves it only on a valid login.
     */
    private String password;
    /**
     * Starts false; each tap on passwordToggle flips it and chooses between plain and masked
     * display.
     */
    private boolean passwordVisible;

    public static PersonLoginFragment newInstance() {
        return new PersonLoginFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login_person;
    }

    @Override
    public void initViews() {
        phoneInput = (MyEditText) findView(R.id.met_loginv2_phone);
        passwordInput = (MyEditText) findView(R.id.met_loginv2_person_pwd);
        rememberCheck = (AppCompatCheckBox) findView(R.id.cb_loginv2_rememberPwd);
        passwordToggle = (ImageView) findView(R.id.iv_loginv2_person_pwd_see);
        loginButton = (ActionProcessButton) findView(R.id.btn_loginv2_login);
        registerView = (TextView) findView(R.id.tv_loginv2_register);
        forgetPwdView = (TextView) findView(R.id.tv_loginv2_forget_pwd);
        agreementCheck = (CheckBox) findView(R.id.cb_loginv2_agreement);
    }

    @Override
    public void initListener() {
        rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.open_eye);
                    // The cursor is moved to the end after each display switch, in both branches,
                    // so editing continues at the tail of the text.
                    EditTextUtil.moveCursorToEnd(passwordInput);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.close_eye);
                    EditTextUtil.moveCursorToEnd(passwordInput);
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is refused until the agreement box is ticked; registration has the same
                // gate, while the forgot-password link has none.
                if (!agreementCheck.isChecked()) {
                    showToast("请先勾选服务协议");
                    return;
                }
                attemptLogin();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreementCheck.isChecked()) {
                    showToast("请先勾选服务协议");
                    return;
                }
                openPage(RegistActivity.class);
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(ForgetPwdActivity.class);
            }
        });
    }

    @Override
    public void initAdapters() {
        // The password is restored only when the isCheckBox flag from an earlier login is true;
        // otherwise it starts blank.
        phone = PrefsCache.getString("userPhone", "");
        password = PrefsCache.getBoolean("isCheckBox", false) ? PrefsCache.getString("userPassword", "") : "";
        // Saved values are shown only if the stored phone passes StringHelper.isPhoneNumber;
        // otherwise both fields are reset to empty, so a stored password never appears without its
        // phone.
        if (StringHelper.isPhoneNumber(phone)) {
            phoneInput.setText(phone);
            passwordInput.setText(password);
        } else {
            phone = "";
            password = "";
        }
        // Places the cursor after the restored number, for example at index 11 for an 11-character
        // phone, or at 0 when nothing was restored.
        phoneInput.setSelection(phone.length());
        phoneInput.clearFocus();
        // The remember box mirrors the stored flag, which only a later valid login overwrites.
        if (PrefsCache.getBoolean("isCheckBox", false)) {
            rememberCheck.setChecked(true);
        } else {
            rememberCheck.setChecked(false);
        }
        setupAgreementText();
    }

    @Override
    public void initData() {

    }

    /**
     * 用户登录逻辑
     */
    private void attemptLogin() {
        // 检查网络是否可用
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showToast(getResources().getString(R.string.net_error));
            return;
        }

        // 检查手机号和密码
        this.phone = phoneInput.getText().toString().trim();
        // Each check reads the live input and overwrites the field, so the callbacks use exactly
        // what was submitted; any failed check returns before a request is sent.
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("请输入有效手机号码");
            return;
        }

        this.password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        // Hiding the keyboard is best effort: if the cast to BaseActivity or the call throws, the
        // exception is printed and the login still proceeds.
        try {
            ((BaseActivity) getActivity()).hideInputKeyboard(passwordInput);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is subscribed on the io scheduler and observed on the main thread, so every
        // callback below may touch views directly.
        addSubscription(RetrofitManager.getService().loginToPerson(
                "uc/login",
                phone,
                password,
                "12",
                1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Marks the button as busy when the request starts; each success and error
                        // path sets it back to 0.
                        loginButton.setProgress(20);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<InstanceModel> response) {
                        loginButton.setProgress(0);

                        if (response.isSuccess()) {
                            // An expired instance is checked first: loginType becomes 0, the
                            // expiry tips appear in ExpireDialog, and nothing is saved or opened.
                            if (response.data != null && response.data.getInstanceInfo() != null && response.data.getInstanceInfo().getIsExpire() == 1) {
                                SessionHelper.loginType = 0;
                                // 到期
                                ExpireDialog dialog = new ExpireDialog(getActivity(), response.data.getInstanceInfo().getExpireTips());
                                dialog.show();
                                return;
                            }
                            // A successful response with no instance data is treated as an
                            // unregistered number; loginType is left unchanged and nothing is
                            // saved.
                            if (response.data == null || response.data.getInstanceInfo() == null) {
                                Toast.makeText(getActivity(), "该手机号没有注册，请点击新用户注册", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only this branch sets loginType to 1, which fetchFollowThenEnter
                            // checks before loading follow data.
                            SessionHelper.loginType = 1;
                            // 登录成功，停止播放器
                            BookanVoicePlayer.getInstance().pause();

                            // 登录成功，保存数据
                            SessionHelper.saveInstance(response.data);
                            SessionHelper.saveUserPhone(phone);
                            SessionHelper.saveUserPassword(password);
                            AliLogV5.getInstance().logLogin(6007, 1, phone);
                        } else {
                            // A failed response shows the server message, logs the failure and
                            // returns before the remember flag or navigation are touched.
                            SessionHelper.loginType = 0;
                            showToast(response.msg);
                            AliLogV5.getInstance().logLoginFail(6007, 1, phone);
                            return;
                        }

                        // The remember choice is stored only after a valid login, so a failed
                        // attempt leaves the previous flag for initAdapters to read next time.
                        if (rememberCheck.isChecked()) {
                            PrefsCache.putBoolean("isCheckBox", true);
                        } else {
                            PrefsCache.putBoolean("isCheckBox", false);
                        }

                        fetchFollowThenEnter();
                    }

                    @Override
                    protected void showMessage(String message, int code) {
                        loginButton.setProgress(0);
                        // Code 1 shows the message as is, code 5 shows it in ExpireDialog, and
                        // every other code gets the generic retry toast; all three paths log a
                        // failed login.
                        if (code == 1) {
                            showToast(message);
                        } else if (code == 5) {
                            ExpireDialog dialog = new ExpireDialog(getActivity(), message);
                            dialog.show();
                        } else {
                            showToast("请求失败，请稍后再试");
                        }

                        AliLogV5.getInstance().logLoginFail(6007, 1, phone);
                    }
                }));

    }

    /**
     * 登录相关协议内容
     */
    private void setupAgreementText() {
        TextView agreement = (TextView) findView(R.id.tv_content_tip);
        // Span offsets index into this literal: the 《 of 《用户协议》 is at 8 and its 》 at 13, so [8,14)
        // covers it, 和 sits at 14, and 《隐私政策》 spans [15,21). Any edit to the text means
        // recomputing all these ranges.
        String content = "注册/登陆即同意《用户协议》和《隐私政策》";
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
        UnderlineSpan underlineSpan = new UnderlineSpan();

        builder.setSpan(blueSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(underlineSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each clickable range opens AboutUsActivity with its own agreement URL under the url_web
        // key.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url_web", ApiUrls.userAgreementUrl);
                openPageWithBundle(AboutUsActivity.class, bundle);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url_web", ApiUrls.privacyPolicyUrl);
                openPageWithBundle(AboutUsActivity.class, bundle);
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(builder);
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the two ranges would
        // only be coloured and underlined.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void fetchFollowThenEnter() {
        // Follow data is fetched only after a valid login; any other loginType goes straight to
        // enterMain.
        if (SessionHelper.loginType == 1) {
            addSubscription(RetrofitManager.getService().getAllFollowData("uc/dataListMap", SessionHelper.getToken(), SessionHelper.getInstanceId(), 12)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<List<AllFollowInfo>>>() {
                        @Override
                        protected void onSuccess(BaseResponse<List<AllFollowInfo>> response) {
                            // Cached subscriptions are replaced only when the server returns a
                            // non-empty list, so an empty or missing list keeps the old records.
                            if (response.data != null && response.data.size() > 0) {
                                PrefsCache.clearSubscribe();
                                PrefsCache.saveFollowRecords(response.data);
                            }
                            enterMain();
                        }

                        @Override
                        protected void showMessage(String message, int code) {
                            // A failed follow request still calls enterMain, so login never stalls
                            // on this second call.
                            enterMain();
                        }
                    }));
        } else {
            enterMain();
        }
    }

    /**
     * With saved tag ids, MainActivity starts in a new, cleared task so the login screens leave
     * the back stack; otherwise the page from ApiUrls.favsetPageUrl opens in
     * IssueInfoCommonActivity.
     */
    private void enterMain() {
        // 进入主界面
        if (SessionHelper.getTagIds() != null && SessionHelper.getTagIds().size() > 0) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(getActivity(), MainActivity.class);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url_web", ApiUrls.favsetPageUrl());
            openPageWithBundle(IssueInfoCommonActivity.class, bundle);
        }
    }
}
