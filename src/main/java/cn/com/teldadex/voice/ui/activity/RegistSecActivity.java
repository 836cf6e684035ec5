/*
 * Second registration step: hosts RegistSecFragment built from the intent's extras and closes on
 * RegisterSuccessEvent. submitStep2 lets code that holds this activity pass an institution code to
 * whatever fragment currently sits in the content frame, without a reference to that fragment.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.fragment.RegistSecFragment;
import events.RegisterSuccessEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册第二步：填写机构帐号或使用试用帐号（extras："user_register_one_key"、"userPhone"、
 * "userPassword"）；注册成功后关闭
 */
public class RegistSecActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "完善资料";
    }

    @Override
    public Fragment createFragment() {
        return RegistSecFragment.newInstance(getIntent().getExtras());
    }

    /**
     * 用给定的机构帐号（试用帐号）提交第二步
     */
    public void submitStep2(String orgCode) {
        // Finds the fragment through the container id that ToolbarCommonActivity replaces into.
        // This also finds a fragment the FragmentManager restored after recreation.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // instanceof is false for null. So a call made before the add transaction has run, or
        // while other content is shown, does nothing.
        if (fragment instanceof RegistSecFragment) {
            ((RegistSecFragment) fragment).submitOrg(orgCode);
        }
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
        finish();
    }
}
