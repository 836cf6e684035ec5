package cn.com.teldadex.voice.ui.activity;

import android.support.v4.app.Fragment;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.fragment.MessageFragment;

/**
 * 消息中心：MessageFragment with its notices and recommendations tabs. Opened with no extras.
 */
public class MessageActivity extends ToolbarCommonActivity {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.message_center);
    }

    @Override
    public Fragment createFragment() {
        return new MessageFragment();
    }
}
