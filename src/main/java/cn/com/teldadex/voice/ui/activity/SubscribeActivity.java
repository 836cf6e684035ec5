/*
 * Reuses the shared toolbar screen with CollectionAndRecordFragment for record type 1. It stays
 * registered on the default EventBus from after the base onCreate until before the base onDestroy,
 * and hands playback events to PlayMenuHelper so the toolbar icon tracks the player.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import cn.com.teldadex.voice.ui.fragment.CollectionAndRecordFragment;

import cn.com.teldadex.voice.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BrowseDownloadsEvent;
import events.CollectionChangedEvent;

/**
 * My subscriptions: CollectionAndRecordFragment with record type 1, in tabs per resource kind.
 * Closes on BrowseDownloadsEvent (back to the home screen); the toolbar's voice icon follows
 * playback (CollectionChangedEvent) and opens the player.
 */
public class SubscribeActivity extends ToolbarCommonActivity {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.shelf_subscribe);
    }

    @Override
    public Fragment createFragment() {
        // The 1 given here would be lost when the fragment's arguments are overwritten. The
        // recordType extra written in onCreate carries the same value into the fragment.
        return CollectionAndRecordFragment.newInstance(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        PlayMenuHelper.show(this, menuItem);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ToolbarCommonActivity replaces the fragment's arguments with the intent's extras.
        getIntent().putExtra("recordType", 1);
        // The extra has to be written before this call, because the base onCreate creates the
        // fragment and copies the intent extras into it.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the base teardown means no event handler runs against an activity
        // already half destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BrowseDownloadsEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        // Type 1 starts the icon animation and any other type stops it. Before the menu is
        // created, menuItem is null and the helper ignores the event.
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }
}
