/*
 * Shows one paged list of a user's subscriptions or browse records for a single resource type,
 * with pull-to-refresh and load-more. The two type codes arrive as an int array in the arguments,
 * are read by parseArguments, and then choose the row layout and empty-state image in
 * initAdapters; a missing or malformed array closes the host activity there. Each onResume calls
 * autoRefresh, whose refresh listener resets currentPage to 1 and calls loadData, which fetches a
 * page and merges it into collectionList, the list the adapter shares. Tapping a row's delete icon
 * removes the item on the server first and from the list only after success.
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
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BaseExtraInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.ui.activity.MagazineInfoActivity;
import cn.com.teldadex.voice.util.PrefsCache;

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

public class CollectionAndRecordSubFragment extends BookanVoiceBaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout netErrorContainer;
    private Button netErrorButton;
    private TextView emptyText;
    private ImageView emptyImage;

    /**
     * View states for showState: error and empty both reveal the same container and hide the list,
     * and empty also rewrites the container's text and button.
     */
    private final int STATE_NORMAL = 0;
    private final int STATE_ERROR = 1;
    private final int STATE_EMPTY = 2;

    /**
     * Handed to the adapter by reference in initAdapters; loadData and deleteCollection change it
     * in place and then call refreshAdapter, so reassigning the field would detach it from what
     * the adapter shows.
     */
    private List<CollectionInfo> collectionList = new ArrayList<>();
    // types[0]: list kind (1 subscriptions, 2 browse records), types[1]: resource type
    private int[] types;
    /**
     * One-based page to request next; onSuccess overwrites it with the server's current_page, and
     * a failed load-more steps it back by one.
     */
    private int currentPage = 1;
    /**
     * Zero until the first response arrives, so a pull-up before then takes the no-more-data
     * branch (1 < 0 is false).
     */
    private int lastPage;

    /**
     * Packs both codes into the "types" array that parseArguments reads back; contentType must
     * come first because the code reads types[0] as the list kind.
     */
    public static CollectionAndRecordSubFragment newInstance(int contentType,
                                      int resourceType) {
        CollectionAndRecordSubFragment fragment = new CollectionAndRecordSubFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray("types", new int[]{contentType, resourceType});
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.rlv);
        netErrorContainer = (LinearLayout) findView(R.id.ll_neterror_container);
        netErrorButton = (Button) findView(R.id.btn_net_error);
        emptyText = (TextView) findView(R.id.tv_empty);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    public void initListener() {

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down restarts from page 1, and loadData(false) replaces the list rather
                // than appending to it.
                currentPage = 1;
                loadData(false);
            }
        });

        // 上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: after a response with current_page 2 and last_page 3, the next pull-up
                // requests page 3; once currentPage equals lastPage no request is made and the
                // footer closes after 1000 ms.
                if (currentPage < lastPage) {
                    currentPage += 1;
                    loadData(true);
                } else {
                    showToast(getResources().getString(R.string.error_no_data_tip));
                    refreshLayout.finishLoadMore(1000);
                }
            }
        });

        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the first page; once showState has shown the empty state, this
                // listener is replaced with the home navigation event.
                currentPage = 1;
                loadData(false);
            }
        });
    }

    @Override
    public void parseArguments(Bundle data) {
        // Bundle.getIntArray returns null when the key is absent, which initAdapters checks.
        types = data.getIntArray("types");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initAdapters() {

        // A null array, a length other than 2 or a -1 in either slot closes the host activity, and
        // the return skips all adapter setup, leaving the RecyclerView without an adapter.
        if (types == null || types.length != 2 ||
                types[0] == -1 || types[1] == -1) {
            getActivity().finish();
            return;
        }

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity())
                .setColorSchemeColors(Color.BLACK));

        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity())
                .setSpinnerStyle(SpinnerStyle.Scale));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);

        int layoutId;
        // Type 9 uses the magazine row and 99 the album row; default shares the branch with 10, so
        // any other code falls back to the book row.
        switch (types[1]) {
            default:
            case 10:
                layoutId = R.layout.item_res_book;
                break;
            case 9:
                layoutId = R.layout.item_res_magazine;
                break;
            case 99:
                layoutId = R.layout.item_res_album;
                break;
        }

        // Only list kinds 1 and 2 set an empty image; any other kind keeps whatever the layout
        // defines.
        switch (types[0]) {
            case 1:
                emptyImage.setImageResource(R.mipmap.empty_subscribe);
                break;
            case 2:
                emptyImage.setImageResource(R.mipmap.empty_browse);
                break;
        }

        CollectionAdapter adapter = new CollectionAdapter(getActivity(), layoutId, collectionList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 each time the fragment returns to the foreground, so the list is
        // refetched rather than kept from the last visit.
        refreshLayout.autoRefresh();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_collection_and_record_sub;
    }

    private void loadData(final boolean isLoadMore) {

        // Stops callbacks that arrive after the fragment is detached, when getResources and
        // getActivity have no host to work with.
        if (!isAdded()) {
            return;
        }

        // Offline path: shows the error view and, for a load-more, undoes the page increment made
        // by the listener, so the next pull-up asks for the same page again.
        if (!NetworkUtil.isConnected(getActivity())) {
            showToast(getResources().getString(R.string.net_error));
            showState(STATE_ERROR);
            // 加载完毕
            if (isLoadMore) {
                currentPage -= 1;
                refreshLayout.finishLoadMore(1000);
            } else {
                refreshLayout.finishRefresh(1000);
            }
            return;
        }

        // Sends the current page together with list kind types[0] and resource type types[1]; the
        // request runs on the io scheduler and both callbacks return on the main thread, where
        // views may be touched.
        Subscription subscription = RetrofitManager.getService()
                .getCollectionAndRecordData("uc/browseList", SessionHelper.getToken(),
                        SessionHelper.getInstanceId(), 12, types[0], types[1], currentPage, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<CollectionInfo>>>() {
                    @Override
                    protected void showMessage(String message, int errorCode) {
                        showToast(message);
                        showState(STATE_ERROR);
                        if (isLoadMore) {
                            currentPage -= 1;
                        }
                        if (refreshLayout != null) {
                            if (isLoadMore) {
                                refreshLayout.finishLoadMore(2000);
                            } else {
                                refreshLayout.finishRefresh(2000);
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<CollectionInfo>> response) {

                        final BasePageInfo<CollectionInfo> data = response.data;

                        // Takes the server's paging values over the local counter, so currentPage
                        // and lastPage match what was actually returned.
                        currentPage = data.getCurrent_page();
                        lastPage = data.getLast_page();

                        // A refresh replaces the list and a load-more appends to it; clearing only
                        // after a successful response keeps the old rows if the request fails.
                        if (!isLoadMore) {
                            collectionList.clear();
                        }

                        collectionList.addAll(data.getList());

                        // Emptiness is judged on the merged list, so an empty later page still
                        // shows the rows loaded before it.
                        showState(collectionList.isEmpty() ? STATE_EMPTY : STATE_NORMAL);

                        refreshAdapter();
                        if (refreshLayout != null) {
                            if (isLoadMore) {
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
     * Full redraw through notifyDataSetChanged; the null check covers the case where initAdapters
     * returned early without setting an adapter.
     */
    private void refreshAdapter(){
        RecyclerView.Adapter adapter =  recyclerView.getAdapter();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void showState(int state) {
        switch (state) {
            case STATE_NORMAL:
                netErrorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;

            case STATE_ERROR:
                netErrorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;

            // Reuses the error container for the empty state, giving it its own text and button
            // label.
            case STATE_EMPTY:
                netErrorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyText.setText("还没有数据呢!");
                netErrorButton.setText("返回首页");
                netErrorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new BrowseDownloadsEvent());
                    }
                });
                break;
        }
    }

    private class CollectionAdapter extends SuperAdapter<CollectionInfo> {

        public CollectionAdapter(Context context, int layoutResId, List<CollectionInfo> mDatas) {
            super(context, mDatas, layoutResId);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int position, int itemViewType, final CollectionInfo item) {
            final TextView tvCount = holder.getView(R.id.tv_count);
            ImageView ivCover = holder.getView(R.id.iv_cover);
            TextView tvName = holder.getView(R.id.tv_name);
            ImageView ivDelete = holder.getView(R.id.iv_delete);

            // Magazine rows (type 9) put the item name in the issue line and the extra's resource
            // name in the main title; every other type shows only the item name.
            if (types[1] == 9) {
                TextView tvIssueName = holder.getView(R.id.tv_issue_name);
                tvIssueName.setText(item.getName());
                tvName.setText(item.getExtra().getResource_name());
            } else {
                tvName.setText(item.getName());
            }

            GlideHelper.with(getActivity())
                    .load(item.getCover())
                    .error(R.drawable.bookan_voice)
                    .placeholder(R.drawable.bookan_voice)
                    .centerCrop().into(ivCover);

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deleteCollection(item);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a minimal AudioInfo holding only the album type and, in its extra,
                    // the item id as album id.
                    AudioInfo info = new AudioInfo();
                    info.setAlbum_type(item.getAlbum_type());
                    BaseExtraInfo baseExtraInfo = new BaseExtraInfo();
                    baseExtraInfo.setAlbum_id(item.getId());
                    info.setExtra(baseExtraInfo);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("catalog_detail_issueinfo_moedl", info);
                    // Album type 1 opens MagazineInfoActivity, types 2 and 4 both open
                    // IssueInfoActivity, and any other value only shows a toast.
                    if (1 == item.getAlbum_type()) {
                        openPageWithBundle(MagazineInfoActivity.class,
                                bundle);
                    } else if (2 == item.getAlbum_type()) {
                        openPageWithBundle(IssueInfoActivity.class,
                                bundle);
                    }else if (4 == item.getAlbum_type()){
                        openPageWithBundle(IssueInfoActivity.class,
                                bundle);
                    }else {
                        showToast("未找到相关类型资源");
                    }
                }
            });
        }
    }

    /**
     * Deletes one record on the server, keyed by its record_id and the list kind, with the album
     * type turned into a source type by SessionHelper.mapSourceType.
     */
    private void deleteCollection(final CollectionInfo item) {

        Subscription subscription = RetrofitManager.getService().deleteResData("uc/browseDel",
                SessionHelper.getToken(),
                SessionHelper.getInstanceId(),
                12,
                types[0],
                SessionHelper.mapSourceType(item.getAlbum_type()),
                item.getRecord_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Object> response) {
                        // Local removal waits for server success, and remove matches the same
                        // CollectionInfo instance that onBind captured for this row.
                        collectionList.remove(item);
                        refreshAdapter();
                        // Subscriptions (kind 1) also drop the cached subscribe record and log an
                        // unsubscribe built from the item's refer data; browse records skip this
                        // step.
                        if (types[0] == 1) {
                            PrefsCache.removeSubscribeRecord(item.getId());
                            SubscribeRemark remark = new SubscribeRemark(item.getRefer().getResource_type(),
                                    item.getRefer().getResource_id(),
                                    item.getRefer().getIssue_id(),
                                    0,
                                    1,
                                    item.getAlbum_type());
                            AliLogV5.getInstance().logUnSubscribe(120902,
                                    item.getId(),
                                    remark);
                        }
                    }

                    @Override
                    protected void showMessage(String message, int errorCode) {
                        // Failure only shows the message, and the row stays in the list.
                        showToast("" + message);
                    }
                });

        addSubscription(subscription);
    }
}
