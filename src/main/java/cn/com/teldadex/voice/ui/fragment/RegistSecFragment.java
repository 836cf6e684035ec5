/*
 * Runs the second registration step, which attaches an organisation account to the registration
 * token from step one. parseArguments supplies the token, phone and password. submitOrg checks the
 * token and the entered number, sends them on a background thread and, on a valid response,
 * replaces the session, stores the phone and password and moves on through goToMain. The two
 * underlined links ask for confirmation in a dialog, then let the host RegistSecActivity submit a
 * fixed org code.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.ui.activity.RegistSecActivity;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.widget.MyEditText;

import com.aliyun.v5.AliLogV5;
import com.dd.processbutton.iml.ActionProcessButton;

import app.config.BundleKeys;

import events.RegisterSuccessEvent;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Describe: 用户完善资料
 */

public class RegistSecFragment extends BookanVoiceBaseFragment {
    MyEditText orgInput;
    ActionProcessButton submitButton;
    TextView orgLookupView;
    TextView trialView;

    private String orgNumber;
    /**
     * Token from step one, read in parseArguments; submitOrg sends nothing while it is null or
     * empty.
     */
    private String registerToken;
    private String phone;
    private String password;

    /**
     * A public no-argument constructor is needed because the framework recreates fragments by
     * reflection; arguments go through newInstance instead.
     */
    public RegistSecFragment() {

    }


    private void submitOrg() {
        // 检查参数和机构帐号
        if (TextUtils.isEmpty(this.registerToken)) {
            showToast("参数错误请返回第一步");
            return;
        }
        // The trimmed input is stored before the empty check, so orgNumber always reflects the
        // last attempt.
        this.orgNumber = orgInput.getText().toString().trim();
        if (TextUtils.isEmpty(this.orgNumber)) {
            showToast("请输入机构帐号");
            return;
        }

        // 提交注册
        addSubscription(RetrofitManager.getService().registerStep2("uc/registerStep2",
                this.registerToken,
                this.orgNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submitButton.setProgress(20);
                    }

                    @Override
                    protected void showMessage(String message, int code) {
                        submitButton.setProgress(0);
                        // The button progress is reset first; only code 1 shows the server
                        // message, and every other failure code gets the generic retry toast.
                        if (code == 1) {
                            showToast(message);
                        } else {
                            showToast("请求失败，请稍后再试");
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<InstanceModel> response) {
                        submitButton.setProgress(0);

                        // Success needs both code 0 and non-null data; anything else shows the
                        // generic toast and keeps the user on this step.
                        if (response.code == 0 && response.data != null) {
                            // 注册成功则进入首页
                            SessionHelper.clearSession();

                            // The session was cleared just above, before loginType and the new
                            // instance are set, so no state from an earlier login carries over.
                            SessionHelper.loginType = 1;

                            // 保存登录信息
                            SessionHelper.saveInstance(response.data);

                            // 记录手机和密码
                            PrefsCache.putEncodedString("userPhone", phone);
                            // The phone and password from step one are written with
                            // putEncodedString under the userPhone and userPassword keys before
                            // navigation starts.
                            PrefsCache.putEncodedString("userPassword", password);
                            goToMain();
                            AliLogV5.getInstance().logRegister("", phone, 2);
                        } else {
                            showToast("请求失败，请稍后再试");
                        }
                    }
                }));
    }

    /**
     * 用给定的机构帐号（试用帐号）完成第二步：填入机构帐号后照常提交
     */
    public void submitOrg(String orgCode) {
        // Filling the input and reusing submitOrg means a fixed code still passes through the
        // token and empty checks.
        orgInput.setText(orgCode);
        submitOrg();
    }

    public static RegistSecFragment newInstance(Bundle args) {
        RegistSecFragment fragment = new RegistSecFragment();
        // Arguments are stored with setArguments so the token, phone and password remain available
        // after the fragment is recreated.
        fragment.setArguments(args);
        return fragment;
    }

    private void goToMain() {
        // The event is posted before either screen is opened.
        EventBus.getDefault().post(new RegisterSuccessEvent());

        // 进入主界面
        if (SessionHelper.getTagIds() != null && SessionHelper.getTagIds().size() > 0) {
            openPage(MainActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url_web", ApiUrls.favsetPageUrl());
            openPageWithBundle(IssueInfoCommonActivity.class, bundle);
        }
    }

    @Override
    public void initViews() {
        orgInput = (MyEditText) findView(R.id.met_registerv2_org);
        submitButton = (ActionProcessButton) findView(R.id.btn_registerv2_login);
        orgLookupView = (TextView) findView(R.id.tv_registerv2_sec_getorg);
        trialView = (TextView) findView(R.id.tv_registerv2_sec_trial);
    }

    @Override
    public void initListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrg();
            }
        });

        orgLookupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm callback does not submit here; it hands a fixed org code to the
                // activity's submitStep2.
                DialogManager.getInstance().showCenterDialog(getActivity(),
                        getResources().getString(R.string.dialog_title_friendly),
                        getResources().getString(R.string.regist_trial),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FragmentActivity activity = getActivity();
                                // Confirming does something only when the host is
                                // RegistSecActivity; in any other activity it has no effect.
                                if (activity instanceof RegistSecActivity) {
                                    ((RegistSecActivity) activity).submitStep2("28395");
                                }
                            }
                        });
            }
        });

        trialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog has two buttons; the second listener is empty, so that button runs
                // no code of its own.
                DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                        getResources().getString(R.string.dialog_title_friendly),
                        getResources().getString(R.string.regist_trial),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof RegistSecActivity) {
                                    // 此为试用账号
                                    ((RegistSecActivity) activity).submitStep2("20393");
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        });
    }

    @Override
    public void initAdapters() {
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
        // turned back on afterwards; reversing the two calls would lose it.
        orgLookupView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        orgLookupView.getPaint().setAntiAlias(true);
        trialView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        trialView.getPaint().setAntiAlias(true);
    }

    @Override
    public void parseArguments(Bundle bundle) {
        // The phone and password from step one are kept only so they can be saved after a valid
        // step two.
        this.registerToken = bundle.getString(BundleKeys.USER_REGISTER_ONE_KEY_KEY);
        this.phone = bundle.getString("userPhone");
        this.password = bundle.getString("userPassword");
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_regist_sec;
    }
}
