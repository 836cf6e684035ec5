/*
 * Logs a user in with an organisation code. On open, the code input is prefilled from the code
 * saved by the last successful login, and the user-agreement line is built with two tappable
 * links. Tapping login needs the agreement box ticked, then `login()` checks the network and input
 * and sends one request. Its callbacks run on the main thread and reset the button. An expired
 * instance shows `ExpireDialog`. Otherwise the session is saved, the code is persisted, and
 * `MainActivity` starts in a fresh task. `orgCode` is the state shared between the prefill, the
 * request and the callbacks' log calls.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.ui.activity.AboutUsActivity;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.ui.activity.OtherOrgLoginOneActivity;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.widget.MyEditText;
import cn.com.teldadex.voice.widget.dialog.ExpireDialog;

import com.aliyun.v5.AliLogV5;
import com.dd.processbutton.iml.ActionProcessButton;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrgLoginFragment extends BookanVoiceBaseFragment {

    private MyEditText authCodeInput;
    private TextView getCodeView;
    private ActionProcessButton loginButton;
    private TextView otherLoginView;
    private CheckBox agreementCheckBox;

    /**
     * Holds the code from the input. The login callbacks read this field, not the input, so the
     * logged and persisted value is the one that was sent.
     */
    private String orgCode;

    public static OrgLoginFragment newInstance() {
        return new OrgLoginFragment();
    }

    @Override
    public void initViews() {
        authCodeInput = (MyEditText) findView(R.id.met_loginv2_org_authcode);
        getCodeView = (TextView) findView(R.id.tv_loginv2_getorgcode);
        loginButton = (ActionProcessButton) findView(R.id.btn_loginv2_orglogin);
        otherLoginView = (TextView) findView(R.id.tv_loginv2_other_login);
        agreementCheckBox = (CheckBox) findView(R.id.cb_loginv2_agreement);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Only shows an explanatory dialog; no request is made here.
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getInstance().showCenterMessage(
                        getActivity(),
                        getResources().getString(R.string.regist_get_org_title),
                        getResources().getString(R.string.regist_get_org_tip)
                );
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement gate lives in the click handler, not in `login()`, so any other
                // caller of `login()` would skip it.
                if (!agreementCheckBox.isChecked()) {
                    showToast("请先勾选服务协议");
                    return;
                }

                login();
            }
        });

        otherLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(OtherOrgLoginOneActivity.class);
            }
        });

    }

    @Override
    public void initAdapters() {
        // Falls back to "" so `length()` below is safe on first use. The selection puts the cursor
        // after the prefilled code.
        orgCode = PrefsCache.getString("userOrgCode", "");
        authCodeInput.setText(orgCode);
        authCodeInput.setSelection(orgCode.length());

        // Runs in `initAdapters` because it looks up its own TextView with `findView`, which needs
        // the views that `initViews` already inflated.
        setupAgreementText();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login_org;
    }


    /**
     * Checks run in order (network, then non-empty code, then keyboard hide) and each failing
     * check returns before any request is made. So the button's progress is only touched once a
     * request is actually sent.
     */
    private void login() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showToast(getResources().getString(R.string.net_error));
            return;
        }

        // Trimmed, so input of only spaces counts as empty and is rejected with a toast.
        orgCode = authCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            Toast.makeText(getActivity(), "请输入机构帐号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The cast assumes the host is a `BaseActivity`. Any exception is caught and printed, so a
        // different host only leaves the keyboard open and does not stop the login.
        try {
            ((BaseActivity) getActivity()).hideInputKeyboard(authCodeInput);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Network work runs on the IO scheduler and results arrive on the main thread, which the
        // callbacks need because they touch views. `addSubscription` keeps the subscription with
        // the fragment.
        addSubscription(RetrofitManager.getService()
                .loginToOrg("api/orgInstanceInfo", "12", orgCode, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    protected void showMessage(String message, int returnCode) {
                        // Every failure path resets the button to 0 before showing anything, so
                        // the in-progress state set in `onStart` never lingers.
                        loginButton.setProgress(0);

                        // `returnCode` 1 shows the server's own message, 5 shows the expiry dialog
                        // with that message, and any other value gets a generic retry toast.
                        if (returnCode == 1) {
                            showToast(message);
                        } else if (returnCode == 5) {
                            new ExpireDialog(getActivity(), message).show();
                        } else {
                            showToast("请求失败，请稍后再试");
                        }

                        // Logged once for every failure branch, with the code that was sent.
                        AliLogV5.getInstance().logLoginFail(6007, 2, orgCode);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<InstanceModel> response) {
                        loginButton.setProgress(0);

                        InstanceModel detail = response.data;
                        // Three outcomes. No data gives a generic error. An instance flagged with
                        // `getIsExpire() == 1` shows its expiry tips and does not log in. Anything
                        // else, including data with a null instance info, is treated as success.
                        if (detail == null) {
                            showToast("请求失败，请稍后再试");
                        } else if (detail.getInstanceInfo() != null && detail.getInstanceInfo().getIsExpire() == 1) {
                            new ExpireDialog(getActivity(), response.data.getInstanceInfo().getExpireTips()).show();
                        } else {
                            // Playback is paused and the session is written (type 2, then the
                            // instance) before navigating. The code is persisted only here, so
                            // only a successful code is offered as the next prefill.
                            BookanVoicePlayer.getInstance().pause();
                            SessionHelper.loginType = 2;
                            SessionHelper.saveInstance(detail);
                            PrefsCache.putEncodedString("userOrgCode", orgCode);
                            goToMain();
                            AliLogV5.getInstance().logLogin(6007, 2, orgCode);
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // `onStart` fires when subscribing, before any result, so progress 20
                        // marks the button as busy until a callback resets it to 0.
                        loginButton.setProgress(20);
                    }
                }));
    }

    private void setupAgreementText() {
        TextView agreementTextView = (TextView) findView(R.id.tv_content_tip);
        // The span ranges below are character offsets into this string.
        SpannableStringBuilder ssb = new SpannableStringBuilder("注册/登陆即同意《用户协议》和《隐私政策》");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
        UnderlineSpan uSpan = new UnderlineSpan();
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url_web", ApiUrls.userAgreementUrl);
                openPageWithBundle(AboutUsActivity.class, bundle);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url_web", ApiUrls.privacyPolicyUrl);
                openPageWithBundle(AboutUsActivity.class, bundle);
            }
        };
        // Offsets 8 to 14 (end exclusive) cover the six characters 《用户协议》. Offsets 15 to 21 cover
        // 《隐私政策》, skipping the 和 at 14. Each range gets colour, underline and a click span, so
        // changing the text means recounting these numbers.
        ssb.setSpan(span, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(uSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(userAgreementSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTextView.setText(ssb);
        // Without `LinkMovementMethod` the `ClickableSpan`s draw but do not receive taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void goToMain() {
        Intent intent = new Intent();
        // `NEW_TASK` with `CLEAR_TASK` discards the existing task, so Back from `MainActivity`
        // cannot return to the login screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(getActivity(), MainActivity.class);
        startActivity(intent);
    }
}
