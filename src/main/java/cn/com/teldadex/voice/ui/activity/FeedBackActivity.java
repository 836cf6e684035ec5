/*
 * Hosts a new FeedBackFragment under the shared toolbar with a fixed title; the feedback form
 * itself lives in the fragment.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.FeedBackFragment;

/**
 * 意见反馈
 */
public class FeedBackActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "意见反馈";
    }

    @Override
    public Fragment createFragment() {
        return new FeedBackFragment();
    }
}
