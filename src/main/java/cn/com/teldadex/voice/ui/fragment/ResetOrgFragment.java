/*
 * Lets a signed-in user rebind the account to another organization by code. submitOrgCode checks
 * that the code is non-empty and the network is up, then sends the code with the current token.
 * Only a response with code 0 and data replaces the session, after which logoutToSplash restarts
 * from SplashActivity. Errors restore the confirm button and show a toast.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.ui.activity.SplashActivity;
import cn.com.teldadex.voice.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

import org.greenrobot.eventbus.EventBus;

import events.FinishActivityEvent;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetOrgFragment extends BookanVoiceBaseFragment {

    private MyEditText orgCodeInput;
    private ActionProcessButton submitButton;
    /**
     * Trimmed code from the latest submit attempt.
     */
    private String orgCode;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_reset_org;
    }

    @Override
    public void initViews() {

        orgCodeInput = (MyEditText) findView(R.id.met_resetorg_orgaccount);
        submitButton = (ActionProcessButton) findView(R.id.btn_resetorg_confirm);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrgCode();
            }
        });
    }

    @Override
    public void initAdapters() {

    }

    /**
     * Runs only after the new instance is stored; posts FinishActivityEvent on the default
     * EventBus, then opens SplashActivity.
     */
    private void logoutToSplash() {
        EventBus.getDefault().post(new FinishActivityEvent());
        openPage(SplashActivity.class);
    }

    private void submitOrgCode() {

        // Leading and trailing spaces are trimmed, so a code of only spaces counts as empty.
        orgCode = orgCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            showToast(getResources().getString(R.string.account_orgcode));
            return;
        }

        // Both checks run before the request, so bad input or no network leaves the session
        // intact.
        if (!NetworkUtil.isConnected(getActivity())) {
            showToast(getResources().getString(R.string.net_error));
            return;
        }

        // The request carries the current account's token. The session is cleared only when the
        // new binding arrives, so a rejected code or a failed request keeps the user signed in.
        String token = SessionHelper.getToken();

        addSubscription(RetrofitManager.getService().reBingOrgV2ForCode("uc/reBinding", token, orgCode, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submitButton.setEnabled(false);
                        submitButton.setEnabled(true);
                        // Progress 20 shows the request in flight; both callbacks reset it to 0.
                        submitButton.setProgress(20);
                    }

                        @Override
                        protected void showMessage(String msg, int code) {
                        submitButton.setProgress(0);
                        submitButton.setEnabled(true);
                            submitButton.setText(getString(R.string.app_confirm));
                        // Code 2 gets the fixed reset-failure text and every other code shows the
                        // server's message; the button is re-enabled and its confirm label
                        // restored before either toast.
                        if (code != 2) {
                            showToast(msg);
                        } else {
                                showToast(getString(R.string.orgcode_reset_fail));
                            }
                        }

                        @Override
                        protected void onSuccess(BaseResponse<InstanceModel> response) {
                        submitButton.setProgress(0);
                        // The old session is cleared first, then instanceState is set to 1 and the
                        // returned instance saved, so the saved instance is the last write and
                        // holds the new binding.
                        if (response.code == 0 && response.data != null) {
                            SessionHelper.clearSession();
                            SessionHelper.instanceState = 1;
                            SessionHelper.saveInstance(response.data);
                                //bind success
                                logoutToSplash();
                            } else {
                            // A non-zero code or missing data leaves the session untouched and
                            // shows a generic retry message.
                            showToast("请求失败，请稍后再试");
                            }
                        }
                    }));
    }
}
