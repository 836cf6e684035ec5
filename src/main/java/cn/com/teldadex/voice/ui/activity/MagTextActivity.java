/*
 * Wraps the article-text fragment built from the launch extras and supplies mag_text_title as the
 * toolbar title. It stays on EventBus between onCreate and onDestroy so that collection-change
 * events reach the toolbar play icon.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.fragment.MagTextFragment;
import events.CollectionChangedEvent;

/**
 * 文章正文：extra "voice_moedl"（AudioInfo），标题由页面设为音频标题
 */
public class MagTextActivity extends ToolbarCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistering before super.onDestroy means no event is delivered once teardown has
        // started.
        super.onDestroy();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.mag_text_title);
    }

    @Override
    public Fragment createFragment() {
        return MagTextFragment.newInstance(getIntent().getExtras());
    }

    /**
     * 正文页自带迷你播放条，工具栏的播放图标保持隐藏；图标显示时随播放状态动起或停下
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        // event.type is passed through unchanged; PlayMenuHelper decides what each type means for
        // the icon.
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }
}
