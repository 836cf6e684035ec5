/*
 * Shows a paged, pull-to-refresh list of anchors from the browse-list request, and lets each row
 * be removed or opened. Every onResume resets to page 1 and calls loadAnchors, which fetches 20
 * items on the IO thread. Back on the main thread it either replaces or appends to the anchors
 * list that AnchorAdapter was built on, then picks the list, empty or error view through
 * setViewState. Load-more raises currentPage before the request and lowers it again on failure,
 * and lastPage from the latest response decides whether another page exists. A row is removed
 * locally only after the server confirms the delete.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AnchorInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.SubscribeRemark;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

import events.BrowseDownloadsEvent;

import cn.com.teldadex.voice.util.NetworkUtil;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 收藏-主播
 */
public class FollowAnchorFragment extends BookanVoiceBaseFragment {

    /**
     * Bound in initViews. Every later method assumes initViews has already run, because only
     * refreshLayout is null-checked, and only inside the network callbacks.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout netErrorLayout;
    private Button retryButton;
    private TextView emptyText;
    private ImageView emptyImage;

    /**
     * Last page number from the latest successful load. It stays 0 until then, so a load-more
     * before the first response finds currentPage (1) not below it and shows the no-more-data
     * toast.
     */
    private int lastPage;
    /**
     * States read by setViewState. Any other value leaves the views unchanged.
     */
    private final int STATE_CONTENT = 0;
    private final int STATE_NET_ERROR = 1;
    private final int STATE_EMPTY = 2;
    /**
     * Changed in place by loads and unfollows, each followed by notifyAdapter. This is the list
     * passed to AnchorAdapter in initAdapters.
     */
    private List<AnchorInfo> anchors;
    /**
     * 1-based page index. It is set to 1 before every replacing load and overwritten with the
     * server's current page on success.
     */
    private int currentPage;

    /**
     * Starts on page 1 with an empty list, so the adapter can be created before any data arrives.
     */
    public FollowAnchorFragment() {
        anchors = new ArrayList<>();
        currentPage = 1;
    }

    /**
     * 取消收藏
     *
     * @param anchor 主播对象
     */
    private void unfollowAnchor(final AnchorInfo anchor) {
        // Deletes this anchor's record on the server by record id. The local list changes only in
        // onSuccess, so a failed request leaves the row in place and only shows a toast.
        Subscription subscription = RetrofitManager.getService()
                .deleteResData("uc/browseDel",
                        SessionHelper.getToken(),
                        SessionHelper.getInstanceId(),
                        12,
                        3,
                        98,
                        anchor.getRecord_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Object> response) {
                        // Removes the same AnchorInfo instance that onBind captured for this row's
                        // delete icon.
                        anchors.remove(anchor);
                        notifyAdapter();

                        // 埋点
                        SubscribeRemark remark = new SubscribeRemark(0, 0, 0, 0, 3, 0);

                        // The tracking event is logged only after the delete has succeeded.
                        AliLogV5.getInstance().logUnSubscribe(120906, 0, remark);
                    }

                    @Override
                    protected void showMessage(String message, int errorCode) {
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of passing null to showToast.
                        showToast("" + message);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Fetches one page. With loadMore true it appends and expects the caller to have already
     * raised currentPage; with false it replaces the list and expects currentPage to be 1.
     */
    private void loadAnchors(final boolean loadMore) {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showToast(getResources().getString(R.string.net_error));

            // The offline check runs before any request, and it hides the list even when rows are
            // already loaded.
            setViewState(STATE_NET_ERROR);

            if (loadMore) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page. Example: on page 2 of 3, load-more sets 3, and being offline puts it back
                // to 2.
                currentPage--;
                // The footer or header has to be finished on every path, including this early
                // return; otherwise its animation keeps running.
                refreshLayout.finishLoadMore(1000);
            } else {
                refreshLayout.finishRefresh(1000);
            }
            return;
        }

        // Requests page currentPage with a page size of 20. Results arrive on the main thread
        // because the callbacks change views.
        Subscription subscription = RetrofitManager.getService()
                .getFollowAnchorData("uc/browseList",
                        SessionHelper.getToken(),
                        SessionHelper.getInstanceId(),
                        12,
                        3,
                        98,
                        currentPage,
                        20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<AnchorInfo>>>() {
                    @Override
                    protected void showMessage(String message, int errorCode) {
                        showToast(message);

                        setViewState(STATE_NET_ERROR);
                        if (loadMore) {
                            // Same rollback as the offline path, so a failed page can be requested
                            // again.
                            currentPage--;
                        }
                        if (refreshLayout != null) {
                            if (loadMore) {
                                refreshLayout.finishLoadMore(2000);
                            } else {
                                refreshLayout.finishRefresh(2000);
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<AnchorInfo>> response) {
                        BasePageInfo<AnchorInfo> data = response.data;
                        // The server's page numbers replace the local counter, and lastPage then
                        // gates the next onLoadMore. Example: current 2 and last 5 let load-more
                        // continue until currentPage reaches 5.
                        currentPage = data.getCurrent_page();
                        lastPage = data.getLast_page();

                        // A refresh clears the list first so rows from an earlier visit disappear;
                        // load-more keeps them and appends.
                        if (!loadMore) {
                            anchors.clear();
                        }
                        anchors.addAll(data.getList());
                        // The empty state depends on the whole list, so an empty page appended to
                        // existing rows still shows content.
                        setViewState(anchors.isEmpty() ? STATE_EMPTY : STATE_CONTENT);
                        notifyAdapter();

                        if (refreshLayout != null) {
                            if (loadMore) {
                                refreshLayout.finishLoadMore(2000);
                            } else {
                                refreshLayout.finishRefresh(2000);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Redraws the whole list. The null check covers calls made before initAdapters has attached
     * the adapter.
     */
    private void notifyAdapter() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置视图状态
     */
    private void setViewState(int state) {
        switch (state) {
            case STATE_NET_ERROR:
                netErrorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            // The empty state reuses the error container with different texts.
            case STATE_EMPTY:
                netErrorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                emptyText.setText("还没有数据呢!");
                retryButton.setText("返回首页");

                // Replaces the retry listener set in initListener. In this state the button posts
                // BrowseDownloadsEvent to whatever subscribes to it, instead of reloading.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 使用EventBus
                        EventBus.getDefault().post(new BrowseDownloadsEvent());
                    }
                });
                break;
            case STATE_CONTENT:
                netErrorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_follow_anchor;
    }

    @Override
    public void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.rlv);
        netErrorLayout = (LinearLayout) findView(R.id.ll_neterror_container);
        retryButton = (Button) findView(R.id.btn_net_error);
        emptyText = (TextView) findView(R.id.tv_empty);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Pull-to-refresh starts again from page 1 and replaces the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                loadAnchors(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advances only while the last known page has not been reached. The increment
                // happens before the request, and loadAnchors rolls it back on failure.
                if (currentPage < lastPage) {
                    currentPage++;
                    loadAnchors(true);
                } else {
                    showToast(getResources().getString(R.string.error_no_data_tip));
                    // Uses the outer field, because the callback parameter shadows the name
                    // refreshLayout.
                    FollowAnchorFragment.this.refreshLayout.finishLoadMore(1000);
                }
            }
        });
        // Retry reloads from page 1, the same as a pull-to-refresh.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = 1;
                loadAnchors(false);
            }
        });
    }

    @Override
    public void initAdapters() {
        // Set once, for the container that serves both the error state and the empty state.
        emptyImage.setImageResource(R.mipmap.empty_no_net);

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setColorSchemeColors(Color.BLACK));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(decoration);

        // Built over the anchors list, so later changes to that list appear after notifyAdapter.
        AnchorAdapter adapter = new AnchorAdapter(getActivity(), anchors);
        recyclerView.setAdapter(adapter);
    }

    // 每次展示, 刷新
    @Override
    public void onResume() {
        super.onResume();
        // Only plays the header animation. The actual load is the explicit call below, which
        // resets to page 1 every time the fragment resumes.
        refreshLayout.autoRefreshAnimationOnly();
        currentPage = 1;
        loadAnchors(false);
    }

    /**
     * Binds one anchor row: avatar, name and intro, a delete icon that unfollows, and a row click
     * that opens the anchor's page in IssueInfoCommonActivity.
     */
    private class AnchorAdapter extends SuperAdapter<AnchorInfo> {

        public AnchorAdapter(Context context, List<AnchorInfo> items) {
            super(context, items, R.layout.item_anchor);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int viewType,
                final AnchorInfo anchor) {
            ImageView pictureImg = (ImageView) holder
                    .getView(R.id.iv_anchor_picture);
            TextView nameTv = (TextView) holder
                    .getView(R.id.tv_anchor_name);
            TextView descTv = (TextView) holder
                    .getView(R.id.tv_anchor_description);
            final ImageView deleteImage = (ImageView) holder
                    .getView(R.id.iv_anchor_delete);

            // Circle-cropped photo, with the same fallback image used while loading and on error.
            GlideHelper.with(getActivity()).load(anchor.getPhoto())
                    .error(R.mipmap.icon_about_us)
                    .placeholder(R.mipmap.icon_about_us)
                    .circleCrop()
                    .into(pictureImg);

            nameTv.setText(anchor.getName());
            descTv.setText(anchor.getIntro());

            // Listeners are set again on every bind, so a recycled holder acts on the anchor it
            // currently shows.
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unfollowAnchor(anchor);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the page URL from the anchor id, not from record_id, and passes it
                    // under the "url_web" key.
                    String url = ApiUrls.zhuboPageUrl(String.valueOf(anchor.getId()));

                    Bundle bundle = new Bundle();
                    bundle.putString("url_web", url);
                    openPageWithBundle(IssueInfoCommonActivity.class, bundle);
                }
            });
        }
    }

}
