/*
 * Hosts BindPhoneFragment under the shared toolbar and listens on the default EventBus while
 * alive, closing itself when a LoginSuccessEvent arrives on the main thread.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.BindPhoneFragment;
import events.LoginSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机号（机构用户转为个人用户）；登录成功后关闭
 */
public class BindPhoneActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "绑定手机号";
    }

    @Override
    public Fragment createFragment() {
        return BindPhoneFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without that, the bus would keep a reference to
        // the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessEvent event) {
        finish();
    }
}
