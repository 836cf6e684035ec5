/*
 * Hosts both pages of an album in one container and switches between them by hiding and showing,
 * driven by a TabLayout whose listener calls showTab. BookanVoiceBaseActivity's onCreate runs
 * initView, which reads the extras, sets the title, adds the two fragments once under fixed tags
 * and builds the tabs; EventBus registration follows. Events then steer the screen: requests to
 * open or play the catalog select its tab, and a sticky CatalogEvent2 is consumed and may be
 * posted again as a CatalogEvent. CategoryEvent refreshes the title, and CollectionChangedEvent
 * updates the voice icon.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.fragment.CourseIssueDetailFragment;
import cn.com.teldadex.voice.ui.fragment.IssueDetailFragment;
import cn.com.teldadex.voice.ui.fragment.MagazineCatalogFragment;
import events.CatalogEvent;
import events.CatalogEvent2;
import events.CatalogLoadEvent;
import events.CategoryEvent;
import events.CollectionChangedEvent;
import events.IssueSwitchEvent;

/**
 * 专辑（期）详情：extra "catalog_detail_issueinfo_moedl"（AudioInfo，专辑类型2或4）。
 * 两个标签：简介（IssueDetailFragment）和目录（MagazineCatalogFragment），两页一起创建，
 * 目录加载后发出的 CategoryEvent 能到达简介页，简介页的“播放”（CatalogLoadEvent）由目录页播放。
 */
public class IssueInfoActivity extends BookanVoiceBaseActivity {

    /**
     * The tags let showTab, and a re-created activity, find the fragments again through the
     * FragmentManager.
     */
    private static final String TAG_DETAIL = "issue_detail";
    private static final String TAG_CATALOG = "issue_catalog";

    private TabLayout tabLayout;
    /**
     * Filled in onCreateOptionsMenu; play-state events that arrive before then pass null to
     * PlayMenuHelper.
     */
    private MenuItem menuItem;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_issue_info;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面都已创建（并已在EventBus注册）后才注册，粘性的 CatalogEvent2 转发的 CatalogEvent 不会丢
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 简介页；课程（专辑类型4）用课程的简介页
     */
    protected Fragment createDetailFragment(Bundle extras) {
        // With no album, or any album type other than 4, the plain detail page is used.
        AudioInfo audioInfo = extras.getParcelable("catalog_detail_issueinfo_moedl");
        if (audioInfo != null && audioInfo.getAlbum_type() == 4) {
            return CourseIssueDetailFragment.newInstance(extras);
        }
        return IssueDetailFragment.newInstance(extras);
    }

    @Override
    public void initView() {
        // An intent without extras gets an empty bundle, so the lookups below return null instead
        // of failing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        showTitle((AudioInfo) extras.getParcelable("catalog_detail_issueinfo_moedl"));

        FragmentManager fm = getSupportFragmentManager();
        // On re-creation the FragmentManager restores both fragments, so they are added only when
        // the detail tag is missing, which keeps the pages from being duplicated.
        if (fm.findFragmentByTag(TAG_DETAIL) == null) {
            // commitNow attaches both fragments before initView returns, so showTab below and
            // later events find them at once.
            fm.beginTransaction()
                    .add(R.id.fl_issue_info, createDetailFragment(extras), TAG_DETAIL)
                    .add(R.id.fl_issue_info, MagazineCatalogFragment.newInstance(extras), TAG_CATALOG)
                    .commitNow();
        }

        tabLayout = findView(R.id.tl_issue_info);
        // The tab order defines the positions showTab uses: 0 for the detail page and 1 for the
        // catalog.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.issue_tab_detail));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.issue_tab_catalog));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener was added after the tabs, so the initial selection is applied here by hand,
        // falling back to position 0 when no tab reports as selected.
        showTab(tabLayout.getSelectedTabPosition() < 0 ? 0 : tabLayout.getSelectedTabPosition());
    }

    private void showTitle(AudioInfo audioInfo) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // 专辑名：期刊（类型1）在 issue_name，其它类型在 resource_name（同 IssueCatalogFragment）
        String title = "";
        if (audioInfo != null && audioInfo.getExtra() != null) {
            // For example, album type 1 with issue_name set shows that name, while type 2 or 4
            // shows resource_name.
            title = audioInfo.getAlbum_type() == 1
                    ? audioInfo.getExtra().getIssue_name() : audioInfo.getExtra().getResource_name();
        }
        // A null name shows an empty title.
        actionBar.setTitle(title == null ? "" : title);
    }

    private void showTab(int position) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment detail = fm.findFragmentByTag(TAG_DETAIL);
        Fragment catalog = fm.findFragmentByTag(TAG_CATALOG);
        // If either fragment is missing there is nothing to switch, so the call does nothing.
        if (detail == null || catalog == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        if (position == 1) {
            transaction.hide(detail).show(catalog);
        } else {
            transaction.hide(catalog).show(detail);
        }
        // Allowing state loss lets a tab switch triggered by an event after the state was saved go
        // through instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /** 切到目录页 */
    protected void selectCatalog() {
        // tabLayout is null before initView runs, so an early event is ignored.
        TabLayout.Tab tab = tabLayout == null ? null : tabLayout.getTabAt(1);
        // Selecting fires the tab listener, which shows the catalog; a catalog tab that is already
        // selected is left alone.
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 开始播放（目录页处理播放），切到目录页 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CatalogLoadEvent event) {
        selectCatalog();
    }

    /** 网页要求打开目录（粘性时是打开详情时带的）：切到目录页，autoPlay 时让目录加载后播放 */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(CatalogEvent2 event) {
        // Removing the sticky copy first keeps it from being delivered again to this screen or to
        // a later detail screen.
        EventBus.getDefault().removeStickyEvent(event);
        selectCatalog();
        if (event.autoPlay) {
            // A plain, non-sticky post, so only subscribers registered at this moment receive it.
            EventBus.getDefault().post(new CatalogEvent());
        }
    }

    /** 目录加载后的第一条音频带着专辑的名称（从网页打开时 extra 里只有专辑类型和 id） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoryEvent event) {
        // The title is replaced with the album name from the catalog's audio, under the same
        // type-1 rule.
        showTitle(event.audioInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(IssueSwitchEvent event) {
        // Consumed only so the sticky copy does not linger; the activity takes no other action.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }
}
