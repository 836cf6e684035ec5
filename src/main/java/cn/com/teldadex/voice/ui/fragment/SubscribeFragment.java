/*
 * Shows the user's favorite audio items as a pull-to-refresh list with empty and network-error
 * views. For loginType 1 the list comes from the server, is sorted newest first and is then
 * written back to the local store so the two match; if the request fails, the locally stored
 * formal favorites are shown instead. For loginType 2 the local trial favorites are shown.
 * Deleting goes through the server for loginType 1 and only touches the local store otherwise, and
 * updateViewVisibility decides which of the three views shows after each change.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.event.FinishEvent;
import cn.com.teldadex.voice.manager.ActionLogger;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.manager.SubscribeManager;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.SubscribeIssueInfo;
import cn.com.teldadex.voice.model.UserIssueInfos;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.util.IssueInfoConverter;
import cn.com.teldadex.voice.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

/**
 * 收藏列表
 */
public class SubscribeFragment extends BookanVoiceBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout netErrorLayout;
    private Button netErrorButton;
    private RecyclerView recentList;
    private LinearLayout emptyLayout;
    private Button emptyActionButton;
    private SubscribeAdapter adapter;
    /**
     * Backing list handed to SubscribeAdapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private List<IssueInfo> issues = new ArrayList<>();
    /**
     * Server items indexed by buildIssueKey, rebuilt on each sync.
     */
    private Map<String, IssueInfo> issueMapByKey = new HashMap<>();
    /**
     * Local favorites indexed by the same key, rebuilt on each sync.
     */
    private Map<String, IssueInfo> localSubscribeMap = new HashMap<>();
    private ImageView emptyImage;
    private ImageView emptyDataImage;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_subscribe;
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_recent);
        recentList = (RecyclerView) findView(R.id.rv_recent_read);
        netErrorLayout = (LinearLayout) findView(R.id.ll_neterror_container);
        netErrorButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyLayout = (LinearLayout) findView(R.id.ll_dataempty_container);
        emptyActionButton = (Button) findView(R.id.btn_data_empty);
        emptyDataImage = (ImageView) findView(R.id.iv_data_empty);
    }

    @Override
    public void initAdapters() {
        emptyImage.setImageResource(R.mipmap.empty_subscribe);
        emptyDataImage.setImageResource(R.mipmap.empty_subscribe);
        recentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recentList.addItemDecoration(dividerItemDecoration);
        adapter = new SubscribeAdapter(getActivity());
        recentList.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh and the retry button both reload with true, which for
                // loginType 1 goes to the server.
                loadIssues(true);
            }
        });

        emptyActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a FinishEvent on the default bus; this fragment does no navigation itself.
                EventBus.getDefault().post(new FinishEvent());
            }
        });

        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIssues(true);
            }
        });


    }

    @Override
    public void initData() {
        loadIssues(true);
    }

    /**
     * 加载列表数据
     *
     * @param isLocaldata 为true时正式用户从服务器获取，否则读取本地收藏
     */
    private void loadIssues(boolean isLocaldata) {
        // All callers in this class pass true. With true, loginType 1 loads from the server and
        // loginType 2 from the local trial list; with false, both read their local lists. Any
        // other loginType leaves the list and views untouched.
        if (isLocaldata) {
            // userType 1：正式用户，2：试用用户
            if (SessionHelper.loginType == 1) {
                // The spinner is turned off in both the success and the failure callback.
                setRefreshing(true);
                //请求线上收藏列表
                addSubscription(RetrofitManager.getService().getUserRecentDatas("uc/userInfoList", SessionHelper.getToken(), 1, "5,8")
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<UserIssueInfos>>() {
                            @Override
                            protected void onSuccess(BaseResponse<UserIssueInfos> respBody) {
                                setRefreshing(false);
                                UserIssueInfos userIssueInfos = respBody.data;
                                issues.clear();
                                // The two resource groups are merged, each only if present, and
                                // then sorted together.
                                if (userIssueInfos.getAudioresourceids() != null) {
                                    issues.addAll(userIssueInfos.getAudioresourceids());
                                }
                                if (userIssueInfos.getVoiceresourceids() != null) {
                                    issues.addAll(userIssueInfos.getVoiceresourceids());
                                }
                                // Newest first; the two long times are compared directly.
                                Collections.sort(issues, new Comparator() {
                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        return this.compareByTime((IssueInfo) lhs, (IssueInfo) rhs);
                                    }

                                    public int compareByTime(IssueInfo lhs, IssueInfo rhs) {
                                        // Arguments are swapped so larger times come first.
                                        // Example: lhs time 100, rhs time 200 gives
                                        // Long.compare(200, 100) = 1, so lhs is placed after rhs.
                                        return Long.compare(rhs.getTime(), lhs.getTime());
                                    }
                                });


                                //同步本地数据
                                syncLocalSubscriptions();
                                // Sync runs after the sort and before the view update; it reads
                                // issues but does not change it.
                                updateViewVisibility(true);

                            }

                            @Override
                            protected void showMessage(String message, int errorCode) {

                                setRefreshing(false);
                                // For any error code other than 3 the list is replaced by the
                                // stored formal favorites; for code 3 the current list is kept.
                                // Both paths show the empty view if nothing remains.
                                if (errorCode != 3) {
                                    issues.clear();
                                    List<IssueInfo> subscribeIssueInfos = SubscribeManager.getInstance().getFormalList();
                                    if (subscribeIssueInfos != null && subscribeIssueInfos.size() > 0) {
                                        issues.addAll(subscribeIssueInfos);
                                    }
                                    updateViewVisibility(true);
                                } else {
                                    updateViewVisibility(true);
                                }
                            }
                        }));
            } else if (SessionHelper.loginType == 2) {
                List<IssueInfo> subscribeIssueInfos = SubscribeManager.getInstance().getTrialList();
                issues.clear();
                issues.addAll(subscribeIssueInfos);
                updateViewVisibility(true);
            }
        } else {
            if (SessionHelper.loginType == 1) {
                List<IssueInfo> subscribeIssueInfos = SubscribeManager.getInstance().getFormalList();
                issues.clear();
                issues.addAll(subscribeIssueInfos);
                updateViewVisibility(true);
            } else if (SessionHelper.loginType == 2) {
                List<IssueInfo> subscribeIssueInfos = SubscribeManager.getInstance().getTrialList();
                issues.clear();
                issues.addAll(subscribeIssueInfos);
                updateViewVisibility(true);
            }
        }
    }

    /**
     * 构建收藏的key
     *
     * @param issueInfo 期刊信息
     */
    private String buildIssueKey(IssueInfo issueInfo) {
        // Key format is type_resourceId_issueId; for example type 5, resource 42, issue 7 gives
        // "5_42_7", and items with equal keys count as the same favorite.
        return issueInfo.getResourceType() + "_" + issueInfo.getResourceId() + "_" + issueInfo.getIssueId();
    }

    /**
     * 同步本地收藏信息
     */
    private void syncLocalSubscriptions() {
        //先取本地的所有信息
        List<IssueInfo> subscribeIssueInfos = SubscribeManager.getInstance().getFormalList();
        issueMapByKey.clear();
        //按key索引线上数据
        for (IssueInfo info : this.issues) {
            // When keys repeat, the first item seen is the one kept.
            if (!issueMapByKey.containsKey(buildIssueKey(info))) {
                issueMapByKey.put(buildIssueKey(info), info);
            }
        }
        // The local map is built before any removal, so the add step compares against the store as
        // it was; removed entries have keys absent from the server list, so they never match a
        // server item.
        localSubscribeMap.clear();
        for (IssueInfo info : subscribeIssueInfos) {
            if (!localSubscribeMap.containsKey(buildIssueKey(info))) {
                localSubscribeMap.put(buildIssueKey(info), info);
            }
        }

        //删除本地收藏，如果本地收藏数据不在线上收藏数据里面
        Iterator<IssueInfo> infoIterator = subscribeIssueInfos.iterator();
        // Removing through the iterator keeps the loop valid while items are dropped from the list
        // being walked.
        while (infoIterator.hasNext()) {
            IssueInfo subscribeIssueInfo = infoIterator.next();
            if (!issueMapByKey.containsKey(buildIssueKey(subscribeIssueInfo))) {
                // The local store entry is removed along with the list element.
                SubscribeManager.getInstance().remove(subscribeIssueInfo);
                infoIterator.remove();
            }
        }
        //增加本地收藏
        for (IssueInfo info : issues) {
            // Server items whose key is not yet stored locally are added, so after sync the local
            // formal favorites match the server keys.
            if (!localSubscribeMap.containsKey(buildIssueKey(info))) {
                SubscribeManager.getInstance().add(info);
            }
        }
    }

    /**
     * 更新视图可见性
     *
     * @param isShowEmpty 数据为空时是否显示空数据视图，若为false 则显示网络异常页面
     */
    private void updateViewVisibility(boolean isShowEmpty) {
        // An empty list shows the empty view when isShowEmpty is true and the network-error view
        // when false; every caller here passes true. The adapter is notified only when the list is
        // visible.
        if (issues.size() <= 0) {
            if (isShowEmpty) {
                emptyLayout.setVisibility(View.VISIBLE);
                netErrorLayout.setVisibility(View.GONE);
                recentList.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
                recentList.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.GONE);
            recentList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void setRefreshing(boolean isRefresh) {
        refreshLayout.setRefreshing(isRefresh);
    }

    private void removeIssue(final IssueInfo issueInfo) {
        // Without a connection nothing is deleted for any loginType; only a toast appears.
        if (!NetworkUtil.isConnected(getActivity())) {
            showToast(getResources().getString(R.string.net_error));

        } else {
            if (SessionHelper.loginType == 1) {
                // For type 5 the resource id fills the first string slot after the 1, for type 1
                // the third, and the rest stay empty. Example: type 1, id 42 sends "", "", "42",
                // ""; a type that is neither sends all four empty.
                addSubscription(RetrofitManager.getService().deteleUserRecentDatas("uc/infoRemove", SessionHelper.getToken(), 1,
                        issueInfo.getResourceType() == 5 ? issueInfo.getResourceId() + "" : "",
                        "",
                        issueInfo.getResourceType() == 1 ? issueInfo.getResourceId() + "" : "",
                        "")
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<Result>>() {
                            @Override
                            protected void showMessage(String message, int errorCode) {
                                // Failures are logged with status 0, successes with status 1.
                                showToast(getString(R.string.oper_fail));
                                //操作日志
                                ActionLogger.log(issueInfo.getIssueId() + "", 0, 20004);
                            }

                            @Override
                            protected void onSuccess(BaseResponse<Result> respBody) {
                                Result result = respBody.data;
                                // Only a result of 1 removes the item from the store and the list;
                                // any other result leaves everything in place without a message.
                                if (result.getResult() == 1) {
                                    SubscribeManager.getInstance().remove(issueInfo);
                                    issues.remove(issueInfo);
                                    updateViewVisibility(true);
                                    //操作日志
                                    ActionLogger.log(issueInfo.getIssueId() + "", 1, 20004);
                                }
                            }
                        }));


            } else {
                // Other loginTypes only remove from the local store and log; issues and the
                // visible list are not changed here.
                SubscribeManager.getInstance().remove(issueInfo);
                //操作日志
                ActionLogger.log(issueInfo.getIssueId() + "", 1, 20004);
            }
        }
    }

    /**
     * 我的收藏列表Adpater
     */
    private class SubscribeAdapter extends SuperAdapter<IssueInfo> {
        public SubscribeAdapter(Context context) {
            // Wraps issues itself, so in-place changes plus notifyDataSetChanged refresh the rows.
            super(context, issues, R.layout.item_mine_common);


        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int position, final IssueInfo issue) {
            ImageView cover = (ImageView) holder.getView(R.id.iv_common_cover);
            TextView title = (TextView) holder.getView(R.id.tv_common_title);
            TextView nums = (TextView) holder.getView(R.id.tv_common_num);
            TextView tip = (TextView) holder.getView(R.id.tv_common_tip);
            ImageView delete = (ImageView) holder.getView(R.id.iv_common_detele);


            GlideHelper.with(getActivity())
                    .load(SessionHelper.getCoverUrl(issue))
                    .placeholder(R.drawable.bookan_voice)
                    .error(R.drawable.bookan_voice)
                    .centerCrop()
                    .into(cover);
            title.setText(issue.getResourceName());
            // The issue count is formatted into the num_issuecount string resource.
            nums.setText(String.format(getResources().getString(R.string.num_issuecount), issue.getIssueCount()));

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whether anything is deleted depends on the network and loginType checks in
                    // removeIssue.
                    removeIssue(issue);
                }
            });

            holder.getView(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a favorite has no login check; the issue is converted into the
                    // parcelable model IssueInfoActivity reads.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("catalog_detail_issueinfo_moedl", IssueInfoConverter.convert(issue));
                    openPageWithBundle(IssueInfoActivity.class, bundle);
                }
            });
        }
    }
}
