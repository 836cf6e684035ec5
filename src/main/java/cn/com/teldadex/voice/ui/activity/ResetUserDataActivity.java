/*
 * Edits one profile field chosen by the int extra under TYPE_VALUE_KEY. That value picks the
 * toolbar title from TITLES, and the whole extras bundle goes to ResetUserDataFragment. The page
 * closes on any UserInfoChangedEvent from the default EventBus.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.ResetUserDataFragment;
import events.UserInfoChangedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改昵称、性别或邮箱（extra "type_value"：1 昵称，2 性别，3 邮箱）；修改成功后关闭
 */
public class ResetUserDataActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        // Turns the 1-based type into an index clamped to the array. A missing extra defaults to 1
        // and gives index 0; type 3 gives 2. Out-of-range values clamp, so 0 gives 0 and 7 gives
        // 2, instead of throwing.
        return TITLES[Math.max(0, Math.min(TITLES.length - 1, getIntent().getIntExtra(TYPE_VALUE_KEY, 1) - 1))];
    }

    @Override
    public Fragment createFragment() {
        return ResetUserDataFragment.newInstance(getIntent().getExtras());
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
        finish();
    }

    /** 要修改的项：1 昵称，2 性别，3 邮箱 */
    public static final String TYPE_VALUE_KEY = "type_value";

    /**
     * The order must match the codes 1 to 3 that UserDataV2Activity.openResetUserData sends.
     */
    private static final String[] TITLES = {"修改昵称", "修改性别", "修改邮箱"};
}
