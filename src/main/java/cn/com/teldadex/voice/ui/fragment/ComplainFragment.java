/*
 * Lets the user pick one complaint reason for the AudioInfo passed in the arguments, and sends it
 * to the server when a ComplainEvent arrives on the EventBus. The seven checkboxes act as a
 * single-choice group through onClick, which stores the matching string in complainContent; the
 * seventh instead reveals a free-text field that is read only at submit time. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so the submit is started by
 * whoever posts the event, and after any server reply the host activity is finished.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ComplainEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ComplainFragment extends BookanVoiceBaseFragment implements View.OnClickListener {

    private CheckBox cbComplain1;
    private CheckBox cbComplain2;
    private CheckBox cbComplain3;
    private CheckBox cbComplain4;
    private CheckBox cbComplain5;
    private CheckBox cbComplain6;
    private CheckBox cbComplain7;
    private EditText complainOther;

    /**
     * Read from the arguments in parseArguments; when it is null, submitComplaint returns without
     * sending anything.
     */
    private AudioInfo audioInfo;
    /**
     * Starts empty and is reset to empty when box 7 is picked, so submitting with no reason chosen
     * shows the tip instead of sending.
     */
    private String complainContent = "";

    public static ComplainFragment newInstance(Bundle bundle) {
        ComplainFragment fragment = new ComplainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        cbComplain1 = (CheckBox) findView(R.id.cb_complain_1);
        cbComplain2 = (CheckBox) findView(R.id.cb_complain_2);
        cbComplain3 = (CheckBox) findView(R.id.cb_complain_3);
        cbComplain4 = (CheckBox) findView(R.id.cb_complain_4);
        cbComplain5 = (CheckBox) findView(R.id.cb_complain_5);
        cbComplain6 = (CheckBox) findView(R.id.cb_complain_6);
        cbComplain7 = (CheckBox) findView(R.id.cb_complain_7);
        complainOther = (EditText) findView(R.id.complain_other);
    }

    @Override
    public void initListener() {
        cbComplain1.setOnClickListener(this);
        cbComplain2.setOnClickListener(this);
        cbComplain3.setOnClickListener(this);
        cbComplain4.setOnClickListener(this);
        cbComplain5.setOnClickListener(this);
        cbComplain6.setOnClickListener(this);
        cbComplain7.setOnClickListener(this);
    }

    @Override
    public void parseArguments(Bundle data) {
        audioInfo = data.getParcelable("voice_moedl");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initAdapters() {
        // The free-text field starts hidden; only a click on box 7 shows it, and a click on any
        // other box hides it again.
        complainOther.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_complain;
    }


    /**
     * onClick unchecks every box here and then checks the clicked one, which turns independent
     * checkboxes into a single choice; tapping the box that is already checked leaves it checked.
     */
    private void clearCheckBoxes(){
        cbComplain1.setChecked(false);
        cbComplain2.setChecked(false);
        cbComplain3.setChecked(false);
        cbComplain4.setChecked(false);
        cbComplain5.setChecked(false);
        cbComplain6.setChecked(false);
        cbComplain7.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_complain_1:
                clearCheckBoxes();
                cbComplain1.setChecked(true);
                complainContent = getString(R.string.complain_1);
                complainOther.setVisibility(View.GONE);
                break;
            case R.id.cb_complain_2:
                clearCheckBoxes();
                cbComplain2.setChecked(true);
                complainContent = getString(R.string.complain_2);
                complainOther.setVisibility(View.GONE);
                break;
            case R.id.cb_complain_3:
                clearCheckBoxes();
                cbComplain3.setChecked(true);
                complainContent = getString(R.string.complain_3);
                complainOther.setVisibility(View.GONE);
                break;
            case R.id.cb_complain_4:
                clearCheckBoxes();
                cbComplain4.setChecked(true);
                complainContent = getString(R.string.complain_4);
                complainOther.setVisibility(View.GONE);
                break;
            case R.id.cb_complain_5:
                clearCheckBoxes();
                cbComplain5.setChecked(true);
                complainContent = getString(R.string.complain_5);
                complainOther.setVisibility(View.GONE);
                break;
            case R.id.cb_complain_6:
                clearCheckBoxes();
                cbComplain6.setChecked(true);
                complainContent = getString(R.string.complain_6);
                complainOther.setVisibility(View.GONE);
                break;
            // Box 7 clears the preset text, because its content is taken from complainOther when
            // submitComplaint runs.
            case R.id.cb_complain_7:
                clearCheckBoxes();
                cbComplain7.setChecked(true);
                complainContent = "";
                complainOther.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy cover the whole fragment lifetime, so
        // an event is received even while the fragment is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so submitComplaint can read the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ComplainEvent event) {
        submitComplaint();
    }

    private void submitComplaint() {

        if (audioInfo == null) {
            return;
        }

        // The other reason is read at submit time and trimmed, so a field holding only spaces
        // counts as empty and shows the tip.
        if (cbComplain7.isChecked()){
            complainContent = complainOther.getText().toString().trim();
        }


        if (TextUtils.isEmpty(complainContent)){
            showToast(getString(R.string.complain_tip));
            return;
        }

        LogUtil.logError("complain: " + complainContent);

        // All three identifiers come from the refer part of the audio info.
        int resourceId = audioInfo.getRefer().getResource_id();
        int issueId = audioInfo.getRefer().getIssue_id();
        int resourceType = audioInfo.getRefer().getResource_type();

        // The request carries the instance id and user id from SessionHelper, runs on the io
        // scheduler and returns on the main thread.
        addSubscription(RetrofitManager
                .getService()
                .complainVoice("resource/resourceComplaint",
                        SessionHelper.getInstanceId(),
                        resourceId,
                        issueId,
                        resourceType,
                        SessionHelper.getUserId(),
                        complainContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Result>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Result> response) {

                        // The success toast appears only when the response data reports result 1,
                        // but the page closes on any successful reply.
                        if (response.data != null && response.data.getResult() == 1){
                            showToast(getString(R.string.complain_success));
                        }
                        finishPage();

                    }

                    @Override
                    protected void showMessage(String message, int errorCode) {
                        // On failure this override shows nothing and just closes the page.
                        finishPage();
                    }
                }));
    }

    /**
     * 收到回复后再关闭页面，成功提示才能显示出来
     */
    private void finishPage() {
        // getActivity returns null once the fragment is detached, which can happen before the
        // reply arrives.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
