/*
 * Shows the login container fragment under a fixed title and stays registered on EventBus from
 * onCreate to onDestroy. It closes itself as soon as either a RegisterSuccessEvent or a
 * LoginSuccessEvent is posted.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.LoginContainerFragment;
import events.LoginSuccessEvent;
import events.RegisterSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录：手机号和机构帐号两个标签页；注册或登录成功后关闭
 */
public class LoginActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "登录";
    }

    @Override
    public Fragment createFragment() {
        return new LoginContainerFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both success events only finish this page; other subscribers, such as MainActivity,
        // which recreates itself, receive the same events on their own.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RegisterSuccessEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessEvent event) {
        finish();
    }
}
