/*
 * Toolbar screen that hosts a BrowseSecFragment under the recent-play title. It registers itself
 * with the default EventBus for as long as it is alive. On the main thread it closes when a
 * FinishEvent is posted, and it shows or hides its toolbar menu item when a PlayStateEvent
 * arrives.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.event.FinishEvent;
import cn.com.teldadex.voice.event.PlayStateEvent;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceBaseFragment;
import cn.com.teldadex.voice.ui.fragment.BrowseSecFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowseSecActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.recent_play);
    }

    @Override
    public BookanVoiceBaseFragment createFragment() {
        return new BrowseSecFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate and is undone in onDestroy, so subscriptions
        // only span the activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayStateEvent event) {
        // Events that arrive before the menu item exists are ignored; afterwards a state of 1
        // hides it and any other state shows it.
        if (menuItem != null) {
            menuItem.setVisible(true);
            if(event.state == 1){
                menuItem.setVisible(false);
            }else {
                menuItem.setVisible(true);

            }
        }
    }
}
