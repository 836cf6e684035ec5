/*
 * Subclass of IssueInfoActivity that always uses CourseIssueDetailFragment as the detail page,
 * whatever album type the extras carry. Tabs, titles and event handling stay in the parent.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.ui.fragment.CourseIssueDetailFragment;
import events.CatalogEvent2;
import events.CatalogLoadEvent;
import events.CollectionChangedEvent;
import events.IssueSwitchEvent;

/**
 * 课程详情：与 IssueInfoActivity 相同，简介页换成 CourseIssueDetailFragment。
 * 事件方法在这里重新声明，因为 EventBus 的索引按本类查找声明的方法。
 */
public class CourseIssueInfoActivity extends IssueInfoActivity {

    /**
     * Ignores the album type, unlike the parent's check for type 4.
     */
    @Override
    protected Fragment createDetailFragment(Bundle extras) {
        return CourseIssueDetailFragment.newInstance(extras);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CatalogLoadEvent event) {
        super.onMessageEvent(event);
    }

    /**
     * Kept sticky like the parent's handler, so a CatalogEvent2 posted before this screen
     * registered is still delivered; the parent then removes it.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(CatalogEvent2 event) {
        super.onMessageEvent(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(IssueSwitchEvent event) {
        super.onMessageEvent(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        super.onMessageEvent(event);
    }
}
