/*
 * Routes the app launch through consent. If PrefsCache already records consent, it waits a fixed
 * delay and then opens MainActivity. Otherwise it runs the two-dialog chain first. Both paths end
 * in the single openMain task, posted on a main-looper Handler whose queue onDestroy clears.
 */
package cn.com.teldadex.voice.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.widget.dialog.AgreementAgainDialog;
import cn.com.teldadex.voice.widget.dialog.AgreementDialog;

/**
 * 启动页：首次启动先征得用户对用户协议和隐私政策的同意（不同意时再询问一次，仍不同意则退出），
 * 同意记在 PrefsCache（canInit）里，之后进入主界面。
 */
public class SplashActivity extends BookanVoiceBaseActivity {

    /** 启动页停留时间 */
    private static final long SPLASH_DELAY_MILLIS = 1500L;

    /**
     * Bound to the main looper so openMain always runs on the UI thread. onDestroy empties its
     * queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            // A posted run can arrive after the splash is gone. If isActivityAlive says so, the
            // launch is skipped and MainActivity is not started.
            if (!isActivityAlive(SplashActivity.this)) {
                return;
            }
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        if (PrefsCache.isCanInit()) {
            // Consent was given on an earlier launch: no dialog, just the 1500 ms wait before
            // MainActivity.
            handler.postDelayed(openMain, SPLASH_DELAY_MILLIS);
        } else {
            showAgreement();
        }
    }

    private void showAgreement() {
        new AgreementDialog(this, new AgreementDialog.AgreementListener() {
            @Override
            public void onCancel() {
                showAgreementAgain();
            }

            @Override
            public void onAgree() {
                agree();
            }
        }).show();
    }

    private void showAgreementAgain() {
        new AgreementAgainDialog(this, new AgreementAgainDialog.AgreementListener() {
            @Override
            public void onCancel() {
                // A second refusal closes the splash without storing consent, so the next launch
                // shows the first dialog again.
                finish();
            }

            @Override
            public void onAgree() {
                agree();
            }
        }).show();
    }

    private void agree() {
        // Consent is stored before opening main so later launches skip both dialogs. The open
        // itself still goes through the handler without delay, so onDestroy can still cancel it.
        PrefsCache.setCanInit(true);
        handler.post(openMain);
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending callback. A splash left during the 1500 ms wait
        // therefore never opens MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
