/*
 * Hosts the second step of other-institution login, building OtherOrgLoginSecFragment from the
 * launching intent's extras. It stays registered on the default EventBus between onCreate and
 * onDestroy and closes on any LoginSuccessEvent, together with the first step.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.OtherOrgLoginSecFragment;
import events.LoginSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 其他机构登录第二步：帐号和密码（extras：所选机构及其登录配置）；登录成功后关闭
 */
public class OtherOrgLoginSecActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "其他机构登录";
    }

    @Override
    public Fragment createFragment() {
        // ToolbarCommonActivity sets these same extras as the fragment's arguments right after
        // this returns, so both paths must use the same keys. This is not called when the activity
        // is recreated.
        return OtherOrgLoginSecFragment.newInstance(getIntent().getExtras());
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
        finish();
    }
}
