/*
 * Collects a feedback message with a phone number and email, validates them, and posts them to the
 * "org/feedback" endpoint with device info, user id and org id. initViews binds the fields and
 * initAdapters wires the submit button to submitFeedback. The subscriber drives the button's busy
 * state: onStart disables it, and showMessage and onSuccess both re-enable it and clear field
 * focus. A response with data and code 0 shows a success toast and finishes the host activity one
 * second later.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.widget.EditText;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.util.StringHelper;

import android.os.Handler;
import android.os.Looper;
import com.dd.processbutton.iml.ActionProcessButton;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedBackFragment extends BookanVoiceBaseFragment {
    private EditText            phoneEdit;
    private EditText            emailEdit;
    private EditText            contentEdit;
    private ActionProcessButton submitButton;

    /**
     * clear EditText focus
     */
    private void clearEditFocus(EditText... editTexts) {
        // Varargs helper that drops focus from each given field; a null array is ignored.
        if (editTexts == null)
            return;
        for (EditText et : editTexts) {
            et.clearFocus();
        }
    }

    /**
     * submit user feedback
     */
    private void submitFeedback() {
        // Checks run in the order content, phone, email. The first failure shows a toast and
        // returns before any request is made. The exact rules are those of StringHelper.
        String content = contentEdit.getText().toString();
        if (StringHelper.isBlank(content)) {
            showToast("不能提交空内容");
            return;
        }

        String phone = phoneEdit.getText().toString();
        if (!StringHelper.isPhoneNumber(phone)) {
            showToast("手机号码错误");
            return;
        }

        String email = emailEdit.getText().toString();
        if (!StringHelper.isEmail(email)) {
            showToast("邮箱地址错误");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("userid", SessionHelper.getUserId());
            jsonObject.put("orgid", SessionHelper.getOrgId());
            jsonObject.put("device", SessionHelper.buildDeviceJson(getActivity()));
            JSONObject userJson = new JSONObject();
            userJson.put("mobile", phone);
            userJson.put("email", email);
            jsonObject.put("userinfo", userJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fields go to the service as separate arguments, with device info built from
        // AppUtils.context rather than the activity. The subscription is handed to
        // addSubscription.
        addSubscription(RetrofitManager
                .getService()
                .feedback(
                        "org/feedback",
                        SessionHelper.buildDeviceJson(AppUtils.context),
                        content,
                        SessionHelper.getUserId(),
                        SessionHelper.getOrgId(),
                        email,
                        phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<JSONObject>>() {
                    @Override
                    protected void showMessage(String message, int code) {
                        // Error path. Code 2 replaces the given text with the generic failure
                        // string; any other code shows the message as received.
                        submitButton.setEnabled(true);
                        submitButton.setProgress(0);
                        clearEditFocus(phoneEdit, emailEdit, contentEdit);
                        if (code == 2) {
                            showToast(getString(R.string.feedback_notice_commit_failure));
                        } else {
                            showToast(message);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<JSONObject> jsonObjectBaseResponse) {
                        // A null response or null data counts as failure. A response with data but
                        // a non-zero code only resets the button and shows no toast.
                        submitButton.setEnabled(true);
                        submitButton.setProgress(0);
                        clearEditFocus(phoneEdit, emailEdit, contentEdit);
                        if (jsonObjectBaseResponse == null || jsonObjectBaseResponse.data == null) {
                            showToast(getString(R.string.feedback_notice_commit_failure));
                            return;
                        }
                        if (jsonObjectBaseResponse.code == 0) {
                            showToast(getString(R.string.feedback_notice_commit_success));
                            // Posts to the main looper with a 1000 ms delay after the success
                            // toast.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // the fragment may have been detached during the delay
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button stays disabled at progress 20 until a callback sets it back
                        // to 0.
                        submitButton.setEnabled(false);
                        submitButton.setProgress(20);
                    }
                }));
    }

    @Override
    public void initViews() {
        phoneEdit = findView(R.id.feedback_et_phone);
        emailEdit = findView(R.id.feedback_et_email);
        contentEdit = findView(R.id.feedback_et_content);
        submitButton = findView(R.id.btn_confirm);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initAdapters() {
        // The listener is attached here and relies on initViews having already assigned
        // submitButton.
        submitButton.setOnClickListener(v -> {
            submitFeedback();
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_feedback;
    }
}
