/*
 * Builds the personal page: a toolbar with a mini-player menu item, three counters with entry rows
 * for downloads, favorites and history, and a three-column grid of recommended issues. Counts and
 * the menu item are refreshed from the session and manager singletons on each resume and whenever
 * the fragment becomes visible to the user. initData sizes the grid covers, then triggers a
 * profile refresh and a recommendation request; a successful profile refresh saves the instance
 * and requests recommendations again. The EventBus registration made in onCreate lets play-state
 * and profile-refresh events update the menu icon and profile on the main thread.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Observable;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.event.PlayStateEvent;
import cn.com.teldadex.voice.event.UserInfoRefreshEvent;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.manager.BrowseManager;
import cn.com.teldadex.voice.manager.DownloadManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.manager.PlayerRecordManager;
import cn.com.teldadex.voice.manager.SubscribeManager;
import cn.com.teldadex.voice.manager.VoiceMenuAnimator;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.PreferenceIssueInfos;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.ui.activity.BrowseActivity;
import cn.com.teldadex.voice.ui.activity.DownloadActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.SubscribeActivity;
import cn.com.teldadex.voice.ui.activity.VoicePlayerActivity;
import cn.com.teldadex.voice.util.IssueInfoConverter;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BookanVoiceBaseFragment {
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private FrameLayout titleImageContainer;
    private ImageView titleImage;
    private TextView titleText;

    private TextView downloadCountText;
    private TextView subscribeCountText;
    private TextView browseCountText;
    private RelativeLayout downloadLayout;
    private RelativeLayout subscribeLayout;
    private RelativeLayout browseLayout;
    private RelativeLayout preferenceLayout;
    private RecyclerView preferenceList;
    private MineIssueAdapter issueAdapter;
    /**
     * Backing list shared with MineIssueAdapter; it is cleared and refilled in place so the
     * adapter keeps seeing the same instance.
     */
    private List<IssueInfo> issueList = new ArrayList<>();
    private float coverWidth;// 期刊图片的宽
    private float coverHeight;// 期刊图片的高
    /**
     * Null until onCreateOptionsMenu runs, which is why updateVoiceMenu and the play-state handler
     * check it first.
     */
    private MenuItem voiceMenuItem;//小声播放图标

    @Override
    public int getLayoutResId() {
        // Requesting the options menu here is what makes onCreateOptionsMenu get called for this
        // fragment.
        setHasOptionsMenu(true);
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews() {
        rootLayout = (LinearLayout) findView(R.id.ll_mine_root);
        contentLayout = (LinearLayout) findView(R.id.ll_mine_content);
        appBarLayout = (AppBarLayout) findView(R.id.appbarlayout);
        toolbar = (Toolbar) findView(R.id.common_toolbar);
        titleImageContainer = (FrameLayout) findView(R.id.common_toolbar_title_img_container);
        titleImage = (ImageView) findView(R.id.common_toolbar_title_img);
        titleText = (TextView) findView(R.id.common_toolbar_title_tv);

        downloadCountText = (TextView) findView(R.id.tv_mine_download_num);
        subscribeCountText = (TextView) findView(R.id.tv_mine_subscribe_num);
        browseCountText = (TextView) findView(R.id.tv_mine_browse_num);
        downloadLayout = (RelativeLayout) findView(R.id.rl_mine_download);
        subscribeLayout = (RelativeLayout) findView(R.id.rl_mine_subscribe);
        browseLayout = (RelativeLayout) findView(R.id.rl_mine_browse);
        preferenceLayout = (RelativeLayout) findView(R.id.rl_mine_preference);
        preferenceList = (RecyclerView) findView(R.id.rv_mime_preference);
    }

    @Override
    public void initAdapters() {
        // 非正式用户（userType != 1）不显示为你推荐
        if (SessionHelper.loginType != 1) {
            preferenceLayout.setVisibility(View.GONE);
        }
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_scan);
        titleImageContainer.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("我的");
        // Padding the app bar by the status-bar height keeps the toolbar below the status bar.
        int deltaY = AppUtils.getStatusBarHeight(getActivity());
        appBarLayout.setPadding(0, deltaY, 0, 0);
        updateCounts();

        // Three columns, matching calcCoverSize, which divides the screen width by three for each
        // cover.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        preferenceList.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid scrolls together with its parent instead of on its
        // own.
        preferenceList.setNestedScrollingEnabled(false);
        issueAdapter = new MineIssueAdapter(getActivity());
        preferenceList.setAdapter(issueAdapter);

        //我的下载
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry row passes false, so a user with loginType 0 gets the login dialog
                // and stays on this page.
                if (!ensureLoggedIn(false)) return;
                openPage(DownloadActivity.class);
            }
        });
        //我的收藏
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn(false)) return;
                openPage(SubscribeActivity.class);
            }
        });
        //浏览历史
        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn(false)) return;
                openPage(BrowseActivity.class);
            }
        });
        //为你推荐更多
        preferenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn(false)) return;
                Bundle bundle = new Bundle();
                // The recommendation page is a web page; its address comes from ApiUrls and is
                // passed under url_web.
                bundle.putString("url_web", ApiUrls.favsetPageUrl());
                openPageWithBundle(IssueInfoCommonActivity.class,bundle);
            }
        });
    }

    /**
     * Returns whether the action may proceed, showing a dialog when not. With loginType 0 the flag
     * decides: false shows the login dialog and returns false, true returns true with no dialog.
     * Any other loginType fails with the login dialog if the user id is 0 or less, and loginType 2
     * also fails with the expired dialog once the remaining time is 0 or less; everything else
     * returns true. Example: loginType 2, user id 5, remaining time 0 gives the expired dialog and
     * false.
     */
    private boolean ensureLoggedIn(boolean isCheckLogin) {
        // userType 0：未登录
        if (SessionHelper.loginType == 0) {
            if (!isCheckLogin) {
                SessionHelper.showLoginDialog(getActivity());
            } else {
                return true;
            }
            return false;
        } else if (SessionHelper.getUserId() <= 0) {
            SessionHelper.showLoginDialog(getActivity());
            return false;
        } else if (SessionHelper.loginType == 2 &&
                SessionHelper.getRemainingTime() <= 0) {
            // 试用用户已过期
            SessionHelper.showExpiredDialog(getActivity());
            return false;
        }
        return true;
    }

    /**
     * loginType 1 reads the formal counts and 2 the trial counts; any other value leaves all three
     * at 0.
     */
    private void updateCounts() {
        int downloadCount = 0;
        int subscribeCount = 0;
        int browseCount = 0;
        if (SessionHelper.loginType == 1) {
            downloadCount = DownloadManager.getInstance().getFormalCount(false);
            subscribeCount = SubscribeManager.getInstance().getFormalCount();
            browseCount = BrowseManager.getInstance().getFormalCount();
        } else if (SessionHelper.loginType == 2) {
            downloadCount = DownloadManager.getInstance().getTrialCount(false);
            subscribeCount = SubscribeManager.getInstance().getTrialCount();
            browseCount = BrowseManager.getInstance().getTrialCount();
        }
        // Appending an empty string makes a String, so setText takes it as text; passing the int
        // alone would select the resource-id overload.
        downloadCountText.setText(downloadCount + "");
        subscribeCountText.setText(subscribeCount + "");
        browseCountText.setText(browseCount + "");
    }

    /**
     * Both this and onResume refresh the counts and the menu icon, since either can follow a
     * change made on another page.
     */
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        updateCounts();
        updateVoiceMenu();
    }

    /**
     * 更新小声播放
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCounts();
        updateVoiceMenu();
    }

    /**
     * Cover width is a third of the screen width after removing 120 px, computed in integer
     * arithmetic before being stored as a float; height keeps a 1.38 ratio. Example: 1080 px gives
     * (1080 - 120) / 3 = 320 and a height of about 441.6, which onBind truncates to 441.
     */
    private void calcCoverSize() {
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        coverWidth = (screenWidth - 20 * 6) / 3;
        coverHeight = coverWidth * 1.38f;

    }

    @Override
    public void initData() {
        // Covers must be sized before the grid binds any item, because onBind reads coverWidth and
        // coverHeight.
        calcCoverSize();
        // The empty-string item only drives the chain: refreshUserInfo runs on an io thread, then
        // the subscriber switches to the main thread to request recommendations.
        Observable.just("")
                .subscribeOn(rx.schedulers.Schedulers.io())
                //刷新个人信息
                .doOnNext(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String s) {
                        refreshUserInfo();
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnCompleted(new rx.functions.Action0() {
                    @Override
                    public void call() {

                    }
                })
                //获取偏好推荐
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String s) {
                        // This request goes out without waiting for the profile refresh; a
                        // successful refresh requests recommendations again.
                        loadPreferenceIssues();
                    }
                });
    }

    /**
     * 按用户偏好标签获取推荐
     */
    private void loadPreferenceIssues() {
        // Only loginType 1 requests recommendations, matching initAdapters, which hides the
        // section for other types.
        if (SessionHelper.loginType == 1) {
            int total = 3;
            String mTags = "";
            // Tag ids are joined into a comma list, skipping nulls, and the trailing comma is cut.
            // Example: [3, null, 7] becomes "3,7," and then "3,7"; an empty list leaves an empty
            // string.
            List<Integer> listTag = SessionHelper.getTagIds();
            for (Integer integer : listTag) {
                if (null != integer) {
                    mTags += integer;
                    mTags += ",";
                }
            }
            if (mTags != null && mTags.length() > 0) {
                mTags = mTags.substring(0, mTags.length() - 1);
            }
            addSubscription(RetrofitManager.getService().getIssueInfoByTags("voice/randByTags", SessionHelper.getInstanceId(), mTags, total)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<PreferenceIssueInfos>>() {
                        @Override
                        protected void showMessage(String message, int errorCode) {

                        }

                        @Override
                        protected void onSuccess(BaseResponse<PreferenceIssueInfos> respBody) {
                            // Magazines are added before books, so they fill the first cells of
                            // the grid.
                            issueList.clear();
                            PreferenceIssueInfos preferenceIssueInfos = respBody.data;
                            if (preferenceIssueInfos.getMagazines() != null) {
                                issueList.addAll(preferenceIssueInfos.getMagazines());
                            }
                            if (preferenceIssueInfos.getBooks() != null) {
                                issueList.addAll(preferenceIssueInfos.getBooks());
                            }
                            refreshPreferenceList();
                        }
                    }));

        }
    }

    /**
     * 刷新偏好列表
     */
    private void refreshPreferenceList() {
        // The null check covers a response arriving before initAdapters has created the adapter;
        // issueList is still filled.
        if (issueAdapter != null) {
            issueAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 小声播放图标设置
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu so the voice item is not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_voice, menu);
        voiceMenuItem = menu.findItem(R.id.action_voice);
        //初始化小声播放的图标
        VoiceMenuAnimator.getInstance().showVoiceAnimation(getActivity(), voiceMenuItem, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ensureLoggedIn(true)) return;
                openPage(VoicePlayerActivity.class);
            }
        });
        // Called here as well because onResume may run before the menu exists, when voiceMenuItem
        // is still null.
        updateVoiceMenu();
    }

    /**
     * loginType 2 counts local play records, any other type the user's records. With no records
     * the item is hidden; otherwise it shows and animates only while the player reports a playing
     * state.
     */
    private void updateVoiceMenu() {
        if (voiceMenuItem != null) {
            int totalCount = SessionHelper.loginType == 2 ?
                    PlayerRecordManager.getInstance().getLocalCount() :
                    PlayerRecordManager.getInstance().getUserCount();

            if (totalCount > 0) {
                voiceMenuItem.setVisible(true);
                BookanVoicePlayer audioService = BookanVoicePlayer.getInstance();
                if (audioService != null && audioService.isPlayingState()) {
                    VoiceMenuAnimator.getInstance().startAnimation(voiceMenuItem);
                } else {
                    VoiceMenuAnimator.getInstance().stopAnimation(voiceMenuItem);
                }
            } else {
                voiceMenuItem.setVisible(false);
            }
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        if (SessionHelper.loginType == 1) {
            // Only loginType 1 refreshes; the request is authenticated with the session token.
            addSubscription(RetrofitManager.getService().getUserInfo("uc/userInfo", String.valueOf(12), SessionHelper.getToken())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<InstanceModel>>() {

                        @Override
                        protected void showMessage(String message, int errorCode) {
                            showToast("个人信息刷新失败");
                        }

                        @Override
                        protected void onSuccess(BaseResponse<InstanceModel> respBody) {
                            // A response counts as success only with code 0 and data present; the
                            // saved instance then drives a new recommendation request.
                            if (respBody.code == 0 && respBody.data != null) {
                                SessionHelper.saveInstance(respBody.data);
                                loadPreferenceIssues();
                            } else {
                                showToast("个人信息刷新失败");
                            }
                        }
                    }));
        }
    }

    /**
     * 小声播放控制器图标切换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayStateEvent event) {
        // Unlike updateVoiceMenu, this shows the item on any play-state event regardless of the
        // record count; state 1 starts the animation and any other value stops it.
        if (voiceMenuItem != null) {
            voiceMenuItem.setVisible(true);
            // 1 表示正在播放
            if (event.state == 1) {
                VoiceMenuAnimator.getInstance().startAnimation(voiceMenuItem);
            } else {
                VoiceMenuAnimator.getInstance().stopAnimation(voiceMenuItem);
            }
        }
    }

    /**
     * 刷新用户信息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoRefreshEvent event) {
        // Runs on the main thread; the request itself is sent on an io thread.
        refreshUserInfo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered in onCreate and removed in onDestroy, so the two onMessageEvent handlers
        // receive events for the whole fragment lifetime, even while its view is off screen.
        super.onCreate(savedInstanceState);
        //注册事件总线
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销事件总线
        EventBus.getDefault().unregister(this);
    }

    /**
     * 为你推荐列表Adapter
     */
    private class MineIssueAdapter extends SuperAdapter<IssueInfo> {

        public MineIssueAdapter(Context context) {
            // Wraps issueList itself, so changes made to it followed by notifyDataSetChanged show
            // up in the grid.
            super(context, issueList, R.layout.item_issueinfo_base);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int position, final IssueInfo issue) {
            RelativeLayout rootLayout = (RelativeLayout) holder.getView(R.id.item_issue);
            ImageView cover = (ImageView) holder.getView(R.id.item_shelf_cover);
            // Every cell gets the same fixed size from calcCoverSize, truncated to whole pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) coverWidth, (int) coverHeight);
            cover.setLayoutParams(params);
            TextView title = (TextView) holder.getView(R.id.item_issueinfo_name);
            TextView subTitle = (TextView) holder.getView(R.id.item_issueinfo_issue);

            //资源类型为5时不显示期刊名称
            if (issue.getResourceType() == 5) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
            }
            //设置封面
            GlideHelper.with(getActivity())
                    .load(SessionHelper.getCoverUrl(issue))
                    .placeholder(R.drawable.bookan_voice)
                    .error(R.drawable.bookan_voice)
                    .into(cover);
            //设置资源名称
            title.setText(issue.getResourceName());
            //设置期刊名称
            subTitle.setText(issue.getIssueName());
            //设置内容点击
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening an issue needs a logged-in, unexpired user; the issue is converted
                    // into a parcelable model for IssueInfoActivity.
                    if (!ensureLoggedIn(false)) return;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("catalog_detail_issueinfo_moedl", IssueInfoConverter.convert(issue));
                    openPageWithBundle(IssueInfoActivity.class, bundle);
                }
            });

        }
    }
}
