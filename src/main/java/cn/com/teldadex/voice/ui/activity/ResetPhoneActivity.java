/*
 * Screen for changing the bound phone number: shows a ResetPhoneFragment under a fixed title. It
 * finishes on any UserInfoChangedEvent, the event UserDataV2Activity and AccountFragment use to
 * refresh, so one post both closes this page and updates those screens.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.ResetPhoneFragment;
import events.UserInfoChangedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改绑定的手机号；修改成功（UserInfoChangedEvent）后关闭
 */
public class ResetPhoneActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "修改手机号";
    }

    @Override
    public Fragment createFragment() {
        return new ResetPhoneFragment();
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
    public void onMessageEvent(UserInfoChangedEvent event) {
        // Any UserInfoChangedEvent closes this page, including one caused by an edit made
        // elsewhere.
        finish();
    }
}
