/*
 * Drives push-to-talk search. IatButton calls onPress to start the platform recognizer and
 * onRelease to stop recording, and the recognizer's listener hands its best text to search. search
 * either resets the title with a hint, or logs the keyword, opens the search page and finishes.
 * The recognizer is created on the first press, reused on later presses and destroyed in
 * onDestroy, while listening marks a session in progress so that a release with nothing started
 * does nothing.
 */
package cn.com.teldadex.voice.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.SearchRemark;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.ui.fragment.IatSearchFragment;
import cn.com.teldadex.voice.widget.IatButton;
import events.CollectionChangedEvent;

/**
 * 语音搜索：按住 IatButton 说话，松开后识别（系统的 SpeechRecognizer，讯飞SDK不可得），
 * 用听到的文字打开搜索页（IssueInfoCommonActivity，url_web 为搜索页地址）并结束本页。
 * 从网页（JS speak）进入时没有检查过麦克风权限，这里自己申请。
 */
public class IatSearchActivity extends ToolbarCommonActivity implements IatButton.OnPressListener {

    /**
     * Request code shared by the permission prompts in onCreate and onPress, so one result handler
     * covers both.
     */
    private static final int REQUEST_RECORD_AUDIO = 21;

    /**
     * Created on the first successful press and released in onDestroy.
     */
    private SpeechRecognizer recognizer;
    /**
     * True from startListening until a result or an error reaches search.
     */
    private boolean listening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Asking on entry means the user has usually answered before the first press; onPress asks
        // again if they refused.
        if (!hasAudioPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        super.onDestroy();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.iat_search_title);
    }

    @Override
    public Fragment createFragment() {
        return new IatSearchFragment();
    }

    private boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform gives when the request was interrupted, counts
        // as a refusal and shows the no-permission toast.
        if (requestCode == REQUEST_RECORD_AUDIO && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showToast(getString(R.string.iat_no_permission));
        }
    }

    /** 按下：开始听 */
    @Override
    public void onPress() {
        // Without permission, a press only shows the prompt again; the user must press again after
        // granting.
        if (!hasAudioPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // A device with no recognition service gets the iat_search_none toast and no recognizer is
        // created.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            showToast(getString(R.string.iat_search_none));
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(new SearchRecognitionListener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for Chinese (China) in free-form mode, which suits arbitrary search phrases rather
        // than fixed commands.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        // Set before startListening, so a release that comes immediately still stops this session.
        listening = true;
        recognizer.startListening(intent);
        // The title shows the listening text until search resets it or leaves the screen.
        setToolbarTitle(getString(R.string.iat_search_listening));
    }

    /** 松开：停止录音，等识别结果 */
    @Override
    public void onRelease() {
        // A release with no session in progress, such as after a permission prompt, is ignored.
        if (recognizer != null && listening) {
            recognizer.stopListening();
        }
    }

    /** 用识别出的文字搜索 */
    void search(String words) {
        // Cleared first, so every outcome, including errors and empty text, ends the session.
        listening = false;
        // Null, empty and whitespace-only text all count as nothing heard: the hint title returns
        // and the user can press again.
        if (TextUtils.isEmpty(words) || TextUtils.isEmpty(words.trim())) {
            setToolbarTitle(getString(R.string.iat_search_hint));
            showToast(getString(R.string.iat_search_none));
            return;
        }
        // Only the trimmed keyword is logged and searched; for example, "  news " becomes "news".
        String keyword = words.trim();
        AliLogV5.getInstance().logSearch(new SearchRemark(keyword));
        Bundle bundle = new Bundle();
        bundle.putString("url_web", ApiUrls.searchPageUrl(keyword));
        // The search page opens as a new screen and this one finishes, so Back from the results
        // skips the voice screen.
        openActivity(IssueInfoCommonActivity.class, bundle);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }

    /**
     * Only errors and final results matter here; the other callbacks are left empty.
     */
    private class SearchRecognitionListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            // Every error code takes the same path as empty text.
            search(null);
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> words = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the first candidate is used, since the recognizer lists the most likely result
            // first; a missing bundle or an empty list counts as nothing heard.
            search(words == null || words.isEmpty() ? null : words.get(0));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
