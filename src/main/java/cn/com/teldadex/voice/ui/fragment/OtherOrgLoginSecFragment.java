/*
 * Second step of the third-party organisation login. `parseArguments` takes the organisation
 * chosen in step one and, when present, its config. The config's description becomes the account
 * hint and the empty-account message. `login()` checks organisation, account and password in that
 * order, then sends them. A response with code 0 saves the session and credentials and opens
 * `MainActivity`; any other outcome resets the button and logs a failure with the account.
 * `pwdVisible` tracks only the show/hide state of the password field.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.OtherOrgModel;
import cn.com.teldadex.voice.model.ThirdConfigModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.util.EditTextUtil;
import cn.com.teldadex.voice.widget.MyEditText;

import com.aliyun.v5.AliLogV5;
import com.dd.processbutton.iml.ActionProcessButton;

import org.greenrobot.eventbus.EventBus;

import events.LoginSuccessEvent;

import app.config.BundleKeys;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OtherOrgLoginSecFragment extends BookanVoiceBaseFragment {

    private TextView titleView;
    private MyEditText accountInput;
    private MyEditText pwdInput;
    private ImageView pwdToggle;
    private ActionProcessButton loginButton;

    private OtherOrgModel org;
    /**
     * Null when step one's config request failed or returned no data. Every use checks for that.
     */
    private ThirdConfigModel thirdConfig;

    private String account;
    private String password;

    private boolean pwdVisible;

    public static OtherOrgLoginSecFragment newInstance(Bundle bundle) {
        OtherOrgLoginSecFragment fragment = new OtherOrgLoginSecFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        // A missing organisation key yields null, which `initData` and `login()` both handle with
        // a toast.
        org = (OtherOrgModel) bundle.getSerializable(BundleKeys.SELECT_OTHER_ORG_KEY);
        thirdConfig = (ThirdConfigModel) bundle.getSerializable(BundleKeys.SELECT_OTHER_ORG_CONFIG_KEY);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.tv_loginv2_other_title);
        accountInput = (MyEditText) findView(R.id.met_loginv2_other_account);
        pwdInput = (MyEditText) findView(R.id.met_loginv2_other_pwd);
        pwdToggle = (ImageView) findView(R.id.iv_loginv2_other_pwd_see);
        loginButton = (ActionProcessButton) findView(R.id.btn_loginv2_other_login);
    }

    @Override
    public void initData() {
        // With no organisation the title keeps its layout text and the screen stays open.
        // `login()` repeats the check, so nothing is sent.
        if (org == null) {
            showToast("没有选择机构请返回第一步重新选择");
        } else {
            titleView.setText(org.getInstanceName());
        }
    }

    @Override
    public void initListener() {
        pwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between plain and masked display and swaps the eye icon to match. The
                // cursor is moved to the end in both branches after the transformation changes.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdToggle.setImageResource(R.drawable.open_eye);
                    EditTextUtil.moveCursorToEnd(pwdInput);
                } else {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdToggle.setImageResource(R.drawable.close_eye);
                    EditTextUtil.moveCursorToEnd(pwdInput);
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    @Override
    public void initAdapters() {
        // The same description is reused in `login()`'s empty-account toast, so the hint and the
        // error name the field alike.
        if (thirdConfig != null && !TextUtils.isEmpty(thirdConfig.getThirdConfigInfo().getDescription())) {
            accountInput.setHint("请输入" + thirdConfig.getThirdConfigInfo().getDescription());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_other_org_login_sec;
    }


    /**
     * Each failing check shows a toast and returns before any request, so the button's progress is
     * only set once a request is sent.
     */
    private void login() {
        if (org == null) {
            showToast("没有选择机构请返回第一步重新选择");
            return;
        }
        account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (thirdConfig != null && !TextUtils.isEmpty(thirdConfig.getThirdConfigInfo().getDescription())) {
                showToast("请输入" + thirdConfig.getThirdConfigInfo().getDescription());
            } else {
                showToast("请输入帐号");
            }
            return;
        }

        // The password is trimmed like the account, so leading or trailing spaces are not sent and
        // a blank password is rejected.
        password = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        // A host that is not a `BaseActivity` just leaves the keyboard open; the exception is
        // printed and login continues.
        try {
            ((BaseActivity) getActivity()).hideInputKeyboard(pwdInput);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The instance id is turned into a string by concatenating it with "".
        addSubscription(RetrofitManager.getService()
                .otherOrgLogin("api/instanceLogin", org.getInstanceId() + "", account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    protected void showMessage(String message, int returnCode) {
                        loginButton.setProgress(0);
                        if (returnCode == 1) {
                            showToast(message);
                        } else {
                            showToast("请求失败，请稍后再试");
                        }
                        AliLogV5.getInstance().logLoginFail(6007, 3, account);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<InstanceModel> response) {
                        // A delivered response still counts as a failure unless `code` is 0. It
                        // gets the same reset, toast and failure log as `showMessage`.
                        if (response.code != 0) {
                            loginButton.setProgress(0);
                            showToast(response.msg);
                            AliLogV5.getInstance().logLoginFail(6007, 3, account);
                            return;
                        }

                        // Login type 1 here, compared with 2 in the code login. The player is
                        // paused before the instance and the other-org account, password, instance
                        // id and an empty extra are saved, all before navigating.
                        SessionHelper.loginType = 1;
                        BookanVoicePlayer.getInstance().pause();
                        SessionHelper.saveInstance(response.data);
                        SessionHelper.saveOtherOrgAccount(account);
                        SessionHelper.saveOtherOrgPassword(password);
                        SessionHelper.saveOtherOrgInstanceId(org.getInstanceId());
                        SessionHelper.saveOtherOrgExtra("");
                        goToMain();
                        AliLogV5.getInstance().logLogin(6007, 3, account);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Set in `onStart`, so the button shows progress from subscription until a
                        // callback resets it to 0.
                        loginButton.setProgress(20);
                    }
                }));
    }

    /**
     * The event is posted before `MainActivity` is opened, and no task flags are set, so earlier
     * screens stay on the back stack.
     */
    private void goToMain() {
        EventBus.getDefault().post(new LoginSuccessEvent());
        openPage(MainActivity.class);
    }

}
