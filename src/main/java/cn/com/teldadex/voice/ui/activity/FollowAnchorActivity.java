/*
 * Toolbar screen hosting FollowAnchorFragment. It adds only the voice menu icon and an EventBus
 * registration held from onCreate to onDestroy.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import cn.com.teldadex.voice.ui.fragment.FollowAnchorFragment;

import cn.com.teldadex.voice.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BrowseDownloadsEvent;
import events.CollectionChangedEvent;

/**
 * Followed anchors: FollowAnchorFragment.
 * Closes on BrowseDownloadsEvent (back to the home screen); the toolbar's voice icon follows
 * playback (CollectionChangedEvent) and opens the player.
 */
public class FollowAnchorActivity extends ToolbarCommonActivity {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.shelf_anchor);
    }

    @Override
    public Fragment createFragment() {
        // A new fragment with no arguments; nothing from the intent is passed on.
        return new FollowAnchorFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        PlayMenuHelper.show(this, menuItem);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Paired with the register in onCreate; without it, the default bus would keep delivering
        // events to a closed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BrowseDownloadsEvent event) {
        // Any BrowseDownloadsEvent closes this screen, whatever it contains.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }
}
