/*
 * Message detail page: the toolbar shows the message_detail string, and the fragment is built from
 * the extras of the intent that started the page.
 */
package cn.com.teldadex.voice.ui.activity;

import android.support.v4.app.Fragment;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.fragment.MessageDetailFragment;

/**
 * 消息详情：MessageDetailFragment for the message under the extra "messageitem".
 */
public class MessageDetailActivity extends ToolbarCommonActivity {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.message_detail);
    }

    @Override
    public Fragment createFragment() {
        // Only the intent's extras reach the fragment, so the caller must put the message there
        // before starting this page.
        return MessageDetailFragment.newInstance(getIntent().getExtras());
    }
}
