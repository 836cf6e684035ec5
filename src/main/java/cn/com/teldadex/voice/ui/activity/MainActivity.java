/*
 * Builds the bottom-tab home screen. initData pairs three fragments with titles and icons in a
 * MainTabAdapter, adds one clickable tab view per page, and selectTab keeps the pager and the tab
 * views' selected state in step. afterInitData then registers for EventBus, runs an upgrade check
 * and fetches the activity popup. Events posted elsewhere switch tabs, open downloads, update the
 * badge, recreate the screen after a login or registration, or close it.
 */
package cn.com.teldadex.voice.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.manager.UpgradeManager;
import cn.com.teldadex.voice.model.PopupModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.ui.fragment.AccountFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceMainFragment;
import cn.com.teldadex.voice.ui.fragment.ShelfFragment;
import cn.com.teldadex.voice.util.FileHashUtils;
import cn.com.teldadex.voice.util.GsonUtil;
import cn.com.teldadex.voice.widget.UnscrollableViewPager;
import cn.com.teldadex.voice.widget.dialog.ActivePopupDialog;
import events.BrowseDownloadsEvent;
import events.CloseActivityEvent;
import events.DownloadEvent;
import events.FinishActivityEvent;
import events.LoginSuccessEvent;
import events.RegisterSuccessEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import ui.adapter.MainTabAdapter;

/**
 * 主界面：底部三个Tab（首页、书架、我的），每个占屏幕宽度的三分之一，最后一个带角标。
 * 启动时静默检查更新，并显示运营活动弹窗（同一个弹窗只显示一次）。
 */
public class MainActivity extends BookanVoiceBaseActivity {

    private UnscrollableViewPager viewPager;
    private LinearLayout tabContainer;
    /**
     * Kept as a field so the unread-count handler can reach its badge.
     */
    private MainTabAdapter tabAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        viewPager = findView(R.id.vp_main);
        tabContainer = findView(R.id.ll_main_tabs);
    }

    @Override
    public void initData() {
        // The three arrays are parallel: index i of each describes the same tab, and both the
        // adapter and the click listeners depend on that order.
        Fragment[] fragments = {new BookanVoiceMainFragment(), new ShelfFragment(), new AccountFragment()};
        String[] titles = {getString(R.string.tab_home), getString(R.string.tab_shelf), getString(R.string.tab_mine)};
        int[] icons = {R.drawable.ic_tab_home, R.drawable.ic_tab_shelf, R.drawable.ic_tab_mine};
        tabAdapter = new MainTabAdapter(getSupportFragmentManager(), this, fragments, titles, icons);
        viewPager.setAdapter(tabAdapter);
        // 三个页面都保留，切换Tab时不重建
        viewPager.setOffscreenPageLimit(fragments.length);
        for (int i = 0; i < fragments.length; i++) {
            // Copied into a final local so each click listener keeps its own index rather than the
            // loop variable.
            final int position = i;
            // The second argument marks only the first tab as selected at creation; selectTab(0)
            // below then brings the pager into the same state.
            View tab = tabAdapter.createTabView(i, i == 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            tabContainer.addView(tab);
        }
        selectTab(0);
    }

    @Override
    public void afterInitData() {
        // The handlers below use tabAdapter and viewPager, so registration must stay after
        // initData has created them.
        EventBus.getDefault().register(this);
        UpgradeManager.getInstance().checkUpgrade(this, true);
        loadActivePopup();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void selectTab(int position) {
        // Passing false switches pages without the scroll animation. The loop then updates every
        // tab view, so exactly one is selected for an in-range position and none for an
        // out-of-range one.
        viewPager.setCurrentItem(position, false);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * 运营活动弹窗：接口有弹窗且与上次显示的不同时，先加载图片再显示
     */
    private void loadActivePopup() {
        addSubscription(RetrofitManager.getService()
                .getActivePop(ApiUrls.popupPath, SessionHelper.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<PopupModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<PopupModel> response) {
                        PopupModel popup = response.data;
                        // Returns quietly when there is no popup or no image, because the dialog
                        // can only be shown with a loaded bitmap.
                        if (popup == null || TextUtils.isEmpty(popup.getImage())) {
                            return;
                        }
                        // The popup is serialized to JSON and its hash compared with the stored
                        // value; a match means this popup was already shown, so no image is
                        // loaded.
                        final String popupInfo = GsonUtil.toJson(popup);
                        if (FileHashUtils.hash(popupInfo).equals(SessionHelper.getShowPopupInfo())) {
                            return;
                        }
                        GlideHelper.with(MainActivity.this)
                                .asBitmap()
                                .load(popup.getImage())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // The image loads asynchronously. If the activity died in
                                        // the meantime, the dialog is skipped and nothing is
                                        // recorded, so the same popup is tried again on a later
                                        // launch.
                                        if (!isActivityAlive(MainActivity.this)) {
                                            return;
                                        }
                                        new ActivePopupDialog(MainActivity.this, true, null, popup, resource).show();
                                        // Recorded only after the dialog is shown, so a skipped or
                                        // failed display leaves the popup eligible later.
                                        SessionHelper.saveShowPopupInfo(popupInfo);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    }
                                });
                    }

                    @Override
                    protected void showMessage(String message, int code) {
                    }
                }));
    }

    /**
     * 下载为空时去浏览：回到首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BrowseDownloadsEvent event) {
        selectTab(0);
    }

    /**
     * 网页要求打开下载（open=download）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent event) {
        openActivity(DownloadActivity.class);
    }

    /**
     * 注册、登录后按新的账号重建各个Tab
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RegisterSuccessEvent event) {
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessEvent event) {
        recreate();
    }

    /**
     * 未读消息数：显示在"我的"Tab的角标上
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(cn.com.teldadex.voice.event.UnreadCountEvent event) {
        // event.count goes straight to the badge; this requires tabAdapter to exist, which holds
        // once initData has run.
        tabAdapter.badge.setBadgeCount(event.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseActivityEvent event) {
        // Both close events simply finish this screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent event) {
        finish();
    }
}
