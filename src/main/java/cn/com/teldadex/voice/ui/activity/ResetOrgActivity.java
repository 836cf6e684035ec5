/*
 * Screen for rebinding the institution account: shows a ResetOrgFragment under a fixed title. It
 * is registered on the default EventBus between onCreate and onDestroy and finishes on any
 * FinishActivityEvent, the same event that also closes UserDataV2Activity.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.ResetOrgFragment;
import events.FinishActivityEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 重新绑定机构帐号；绑定成功（FinishActivityEvent）后关闭
 */
public class ResetOrgActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "修改机构帐号";
    }

    @Override
    public Fragment createFragment() {
        return new ResetOrgFragment();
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
    public void onMessageEvent(FinishActivityEvent event) {
        finish();
    }
}
