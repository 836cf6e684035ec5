/*
 * Sets the toolbar title from the resource carried in the intent and passes all extras through to
 * DownloadedSecFragment. The toolbar and the fragment hosting come from ToolbarCommonActivity, and
 * the EventBus registration spans onCreate to onDestroy.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.fragment.DownloadedSecFragment;

import cn.com.teldadex.voice.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BrowseDownloadsEvent;
import events.CollectionChangedEvent;

/**
 * The finished downloads of one resource: DownloadedSecFragment with the "download_issueInfo" AudioInfo the caller put in the extras.
 * Closes on BrowseDownloadsEvent (back to the home screen); the toolbar's voice icon follows
 * playback (CollectionChangedEvent) and opens the player.
 */
public class DownloadSecActivity extends ToolbarCommonActivity {

    @Override
    public String getToolbarTitle() {
        return resourceName();
    }

    /** The resource's name from the extras; "my downloads" when it has none. */
    private String resourceName() {
        AudioInfo info = getIntent().getParcelableExtra("download_issueInfo");
        // Each link in the chain is checked, so a missing AudioInfo, extra block or name all fall
        // back to the generic downloads title instead of throwing.
        if (info != null && info.getExtra() != null && info.getExtra().getResource_name() != null) {
            return info.getExtra().getResource_name();
        }
        return getString(R.string.shelf_download);
    }

    @Override
    public Fragment createFragment() {
        // Passes the whole extras bundle, including the download_issueInfo entry.
        return DownloadedSecFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Runs after the super call, so the menu built by the shared base is in place before the
        // voice icon is shown.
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BrowseDownloadsEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        // event.type is the new play state, and the voice icon is updated from it.
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }
}
