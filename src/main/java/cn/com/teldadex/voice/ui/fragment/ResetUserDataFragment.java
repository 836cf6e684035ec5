/*
 * Edits one item of the logged-in user's profile, chosen by the "type_value" argument: 1 is
 * nickname, 2 is sex and 3 is email. parseArguments reads the type, and initAdapters shows the
 * matching input and fills every input from SessionHelper. The submit button sends nickname, sex
 * and email together to the "uc/resetUserInfo" endpoint. On a confirmed success the user info is
 * updated, saved, and a UserInfoChangedEvent is posted on the default EventBus. An expired session
 * instead resets loginType to 0 and opens LoginActivity.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.UserInfoModel;
import cn.com.teldadex.voice.ui.activity.LoginActivity;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

import events.UserInfoChangedEvent;

public class ResetUserDataFragment extends BookanVoiceBaseFragment {

    private MyEditText nicknameView;

    /**
     * 邮箱
     */
    private MyEditText emailView;

    private LinearLayout sexLayout;
    private CheckBox manCheckBox;
    private CheckBox womanCheckBox;

    private ActionProcessButton submitButton;

    private String nickname;
    /**
     * The value is 0 for the man box and 1 for the woman box, as set by the checkbox listeners and
     * seeded from SessionHelper.getSex().
     */
    private int sex;
    private String email;

    /**
     * Selects which field is edited; it defaults to 1 when the argument is absent, and only 3
     * turns on the email check.
     */
    private int type;

    /**
     * <strong>初始化一个实例</strong>
     *
     * @param params 初始化参数
     */
    public static ResetUserDataFragment newInstance(Bundle params) {
        ResetUserDataFragment contentFragment = new ResetUserDataFragment();
        contentFragment.setArguments(params);
        return contentFragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_reset_user_data;
    }

    @Override
    public void initViews() {
        nicknameView = (MyEditText) findView(R.id.met_user_data_nickname);
        emailView = (MyEditText) findView(R.id.met_user_data_email);
        sexLayout = (LinearLayout) findView(R.id.ll_user_data_sex);
        manCheckBox = (CheckBox) findView(R.id.cb_user_data_man);
        womanCheckBox = (CheckBox) findView(R.id.cb_user_data_weman);

        submitButton = (ActionProcessButton) findView(R.id.btn_confirm);
    }

    @Override
    public void initListener() {
        // The two boxes act as a radio pair: each click forces its own box on and the other off,
        // even when an already checked box is tapped.
        manCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manCheckBox.setChecked(true);
                womanCheckBox.setChecked(false);

                sex = 0;
            }
        });

        womanCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manCheckBox.setChecked(false);
                womanCheckBox.setChecked(true);

                sex = 1;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserData();
            }
        });
    }

    private void saveUserData() {

        nickname = nicknameView.getText().toString().trim();
        email = emailView.getText().toString().trim();

        // The email format is checked only on the email page; the nickname is sent as trimmed,
        // even when empty.
        if (type == 3 && !StringHelper.isEmail(email)) {
            showToast("请输入合法Email");
            return;
        }

        // All three fields go out on every submit, so the ones hidden on this page carry the
        // values filled in by initAdapters. The request runs on the io scheduler and callbacks
        // arrive on the main thread, where the button and toasts are touched.
        addSubscription(RetrofitManager.getService().resetDataV2("uc/resetUserInfo", SessionHelper.getToken(), nickname,
                sex, "", email)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Result>>() {

                    @Override
                    protected void showMessage(String msg, int code) {
                        submitButton.setEnabled(true);
                        submitButton.setProgress(0);

                        if (code == 2) {
                            showToast(getString(R.string.net_error_set));
                        } else {
                            showToast(msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Result> baseResponse) {
                        submitButton.setEnabled(true);
                        submitButton.setProgress(0);

                        // Code 2 means the login has expired, 0 is the normal path, and any other
                        // code shows the server's message.
                        switch (baseResponse.code) {
                            case 2:
                                SessionHelper.loginType = 0;
                                showToast("登入过期，请重新登入");
                                openPage(LoginActivity.class);
                                break;
                            case 0:
                                // A 0 code alone is not success: the payload must also report
                                // result 1, otherwise the generic error is shown and nothing is
                                // written.
                                if (baseResponse.data != null && baseResponse.data.getResult() == 1) {
                                    UserInfoModel userInfo = SessionHelper.getUserInfo();
                                    if (userInfo != null) {
                                        // The fields are written onto the object returned by
                                        // getUserInfo, which is fetched again and passed to
                                        // saveUserInfo.
                                        userInfo.setUserName(nickname);
                                        userInfo.setSex(sex);
                                        userInfo.setEmail(email);
                                    }
                                    SessionHelper.saveUserInfo(SessionHelper.getUserInfo());

                                    showToast("资料修改成功");

                                    // The event is posted only after a successful, saved update;
                                    // failures and expired sessions post nothing.
                                    EventBus.getDefault().post(new UserInfoChangedEvent());

                                } else {
                                    showToast(getString(R.string.net_error_set));
                                }
                                break;
                            default:
                                showToast(baseResponse.msg);
                                break;
                        }
                    }

                    @Override
                    public void onStart() {
                        // Disables the button and shows partial progress before the request is
                        // sent, blocking repeat submits until a callback re-enables it.
                        super.onStart();

                        submitButton.setEnabled(false);
                        submitButton.setProgress(20);
                    }
                }));
    }

    @Override
    public void initData() {

    }

    @Override
    public void parseArguments(Bundle params) {
        // Requires non-null arguments; a missing key yields type 1, the nickname page.
        type = params.getInt("type_value", 1);
    }

    @Override
    public void initAdapters() {
        // A type outside 1 to 3 matches no case and leaves visibility as the layout defines it.
        switch (type) {
            case 1:
                nicknameView.setVisibility(View.VISIBLE);
                emailView.setVisibility(View.GONE);
                sexLayout.setVisibility(View.GONE);
                break;
            case 2:
                nicknameView.setVisibility(View.GONE);
                emailView.setVisibility(View.GONE);
                sexLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                nicknameView.setVisibility(View.GONE);
                emailView.setVisibility(View.VISIBLE);
                sexLayout.setVisibility(View.GONE);
                break;
        }

        // 只显示一项，其余两项也随请求发送：先填入当前资料，免得被清空
        nicknameView.setText(SessionHelper.getUserName());
        emailView.setText(SessionHelper.getEmail());
        // The sex field must be seeded here too, because otherwise it changes only on a checkbox
        // click. A stored value other than 0 checks the woman box and is sent unchanged.
        sex = SessionHelper.getSex();
        if (SessionHelper.getSex() == 0) {
            manCheckBox.setChecked(true);
            womanCheckBox.setChecked(false);
        } else {
            manCheckBox.setChecked(false);
            womanCheckBox.setChecked(true);
        }
    }
}
