/*
 * Builds its own toolbar screen rather than using the shared single-fragment base. It inflates
 * activity_download, makes the toolbar the action bar with an up arrow and the downloads title,
 * and pages between a downloaded list and a downloading list linked to a SlidingTabLayout.
 * Registered on the default EventBus from onCreate to onDestroy, it closes on BrowseDownloadsEvent
 * and keeps the toolbar voice icon in step with CollectionChangedEvent.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.fragment.DownloadedFragment;
import cn.com.teldadex.voice.ui.fragment.DownloadingFragment;

import com.flyco.tablayout.SlidingTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BrowseDownloadsEvent;
import events.CollectionChangedEvent;

/**
 * My downloads: the "downloaded" and "downloading" lists as two tabs. Closes on
 * BrowseDownloadsEvent (back to the home screen); the toolbar's voice icon follows playback.
 */
public class DownloadActivity extends BaseActivity {

    /**
     * Stays null until onCreateOptionsMenu runs, and play-state events may arrive before that.
     */
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.shelf_download));
        }
        // The tab order here must match getItem: index 0 is downloaded and index 1 is downloading.
        final String[] titles = {getString(R.string.download_tab_downloaded), getString(R.string.download_tab_downloading)};
        ViewPager viewPager = findViewById(R.id.vp_download);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the downloading list; FragmentPagerAdapter
                // calls this only when it has no fragment for that position yet.
                return position == 0 ? new DownloadedFragment() : new DownloadingFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        SlidingTabLayout tabLayout = findViewById(R.id.stl_tabs);
        // Linking after the adapter is set lets the tab strip read the page count and titles from
        // it.
        tabLayout.setViewPager(viewPager);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_common, menu);
        menuItem = menu.findItem(R.id.action_voice);
        PlayMenuHelper.show(this, menuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BrowseDownloadsEvent event) {
        finish();
    }
}
