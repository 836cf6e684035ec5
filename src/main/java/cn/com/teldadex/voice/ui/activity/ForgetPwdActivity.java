/*
 * Hosts ForgetPwdFragment under the shared toolbar and stays registered on the default EventBus
 * from onCreate to onDestroy, so a LoginSuccessEvent closes the screen on the main thread.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.ForgetPwdFragment;
import events.LoginSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 忘记密码：重设密码后直接登录；登录成功后关闭
 */
public class ForgetPwdActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "忘记密码";
    }

    @Override
    public Fragment createFragment() {
        return new ForgetPwdFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessEvent event) {
        // finish closes only this screen, and whatever started it shows again.
        finish();
    }
}
