/*
 * Hosts the web fragment built from the launch extras and connects it to the activity. The page
 * title the fragment reports becomes the toolbar title, and back presses go to the fragment's
 * history first. File-chooser results are forwarded to the fragment, and EventBus events either
 * finish the page or update the toolbar play icon. The fragment is looked up by container id each
 * time instead of being stored, so every path copes with it being absent.
 */
package cn.com.teldadex.voice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.fragment.IssueInfoWebViewCommonFragment;
import events.CollectionChangedEvent;
import events.FavoriteEvent;

/**
 * 通用H5页面：extra "url_web" 是网址或一段HTML。标题取网页标题；返回键先在网页历史中后退；
 * 网页里选文件的结果（请求码10000）转给页面；网页关闭（FavoriteEvent）时结束。
 */
public class IssueInfoCommonActivity extends ToolbarCommonActivity {

    /**
     * Must equal the request code the page uses when it starts the file chooser; onActivityResult
     * passes results with any other code only to super.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up only after super.onCreate. If the container holds some other fragment, this
        // returns null, no listener is attached and the toolbar title is never taken from the
        // page.
        IssueInfoWebViewCommonFragment fragment = getWebFragment();
        if (fragment != null) {
            fragment.setDataListener(new IssueInfoWebViewCommonFragment.ValueListener() {
                @Override
                public void onData(String data) {
                    setToolbarTitle(data);
                }
            });
        }
        // Registration lasts until onDestroy, so the FavoriteEvent and CollectionChangedEvent
        // handlers also fire while this page is in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public String getToolbarTitle() {
        // Empty until the page reports its title through the data listener set in onCreate.
        return "";
    }

    @Override
    public Fragment createFragment() {
        return IssueInfoWebViewCommonFragment.newInstance(getIntent().getExtras());
    }

    protected IssueInfoWebViewCommonFragment getWebFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment == null) {
            // 首次创建时事务尚未执行
            getSupportFragmentManager().executePendingTransactions();
            fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        }
        return fragment instanceof IssueInfoWebViewCommonFragment ? (IssueInfoWebViewCommonFragment) fragment : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        PlayMenuHelper.show(this, menuItem);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 文件选择是页面用 getActivity().startActivityForResult 发起的，结果回到这里
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            IssueInfoWebViewCommonFragment fragment = getWebFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        IssueInfoWebViewCommonFragment fragment = getWebFragment();
        // goBackIfPossible returning true means the page used up the press; the activity closes
        // only when the page has no history left or the fragment is missing.
        if (fragment != null && fragment.goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavoriteEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        PlayMenuHelper.onPlayStateChanged(menuItem, event.type);
    }
}
