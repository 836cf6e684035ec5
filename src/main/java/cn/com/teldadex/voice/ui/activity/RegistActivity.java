/*
 * First registration step: hosts RegisterFragment built from the intent's extras under a fixed
 * title. It listens on the default EventBus between onCreate and onDestroy and closes on
 * RegisterSuccessEvent. RegistSecActivity closes on the same event, so a single post removes both
 * steps.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.RegisterFragment;
import events.RegisterSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册第一步：手机号、图形验证码、短信验证码和密码；可带入 "newPhone"；注册成功后关闭
 */
public class RegistActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "注册";
    }

    @Override
    public Fragment createFragment() {
        return RegisterFragment.newInstance(getIntent().getExtras());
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
    public void onMessageEvent(RegisterSuccessEvent event) {
        // Any RegisterSuccessEvent closes this screen, even one posted by the second step; it is
        // delivered on the main thread.
        finish();
    }
}
