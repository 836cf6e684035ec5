/*
 * Lists downloaded audio resources with one row per resource id, and supports swipe or button
 * refresh, an empty-state view and deleting a row. loadDownloads rebuilds downloadList from
 * DownloadRecordManager's records. updateViewState then picks which of the list, empty and
 * network-error containers is visible, and notifies the adapter. Deleting removes every stored
 * download of a resource on a computation thread, then updates the list on the main thread and
 * posts DownloadDeletedEvent. A DownloadedEvent reloads the list, an AudioChangedEvent with status
 * 5 redraws the rows, and tapping a row opens DownloadSecActivity.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.DownloadRecordManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.activity.DownloadSecActivity;
import cn.com.teldadex.voice.util.AudioInfoMapper;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.AudioChangedEvent;
import events.BrowseDownloadsEvent;
import events.DownloadDeletedEvent;
import events.DownloadedEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 已下载页面
 */

public class DownloadedFragment extends BookanVoiceBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LinearLayout netErrorContainer;
    private Button netErrorButton;

    private LinearLayout emptyContainer;
    private Button emptyButton;
    private ImageView emptyImage;
    private ImageView emptyDataImage;


    /**
     * The rows handed to the adapter, one AudioInfo per resource id. loadDownloads rebuilds it and
     * deleteDownload shrinks it, and updateViewState runs after each change.
     */
    private List<AudioInfo> downloadList = new ArrayList<>();

    /**
     * Created in initAdapters. updateViewState calls notifyDataSetChanged on it for a non-empty
     * list, so it must exist before records are loaded.
     */
    private DownloadAdapter adapter;

    @Override
    public void initViews() {
        refreshLayout = findView(R.id.srl_downloaded);
        recyclerView = findView(R.id.rv_downloaded);

        netErrorContainer = findView(R.id.ll_neterror_container);
        netErrorButton = findView(R.id.btn_net_error);

        emptyImage = findView(R.id.iv_empty);
        emptyContainer = findView(R.id.ll_dataempty_container);
        emptyButton = findView(R.id.btn_data_empty);
        emptyDataImage = findView(R.id.iv_data_empty);

    }

    @Override
    public void initListener() {
        // 刷新页面数据
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // loadDownloads runs synchronously on the main thread, so the spinner can be stopped
            // as soon as it returns.
            @Override
            public void onRefresh() {
                //刷新UI
                loadDownloads();
                //停止圈圈转动
                refreshLayout.setRefreshing(false);
            }
        });

        //我的下载为空时按钮点击事件
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not navigate itself; posting BrowseDownloadsEvent leaves that
                // to a subscriber.
                BrowseDownloadsEvent browseDownloadsEvent = new BrowseDownloadsEvent();
                EventBus.getDefault().post(browseDownloadsEvent);
            }
        });

        //网络连接出错时刷新按钮
        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls the same rebuild as swipe refresh.
                loadDownloads();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_downloaded;
    }

    @Override
    public void initData() {
        loadDownloads();
    }

    //初始化适配器
    @Override
    public void initAdapters() {
        // Both empty-state images get the same download icon.
        emptyImage.setImageResource(R.mipmap.empty_download);
        emptyDataImage.setImageResource(R.mipmap.empty_download);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new DownloadAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes every download record of the item's resource, not a single one, and then drops the
     * row.
     */
    final void deleteDownload(final AudioInfo audioInfo) {
        // The "" value is only a trigger and is ignored; doOnNext does the removal work on a
        // computation thread.
        Observable.just("")
                .subscribeOn(Schedulers.computation())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Each model returned for the item's resource type and id is passed to
                        // AudioDownloadManager.removeDownload in turn.
                        List<DownloadBookanVoiceModel> list = DownloadRecordManager.getInstance().queryDownloads(
                                audioInfo.getRefer().getResource_type(),
                                audioInfo.getRefer().getResource_id(),
                                true
                        );
                        for (DownloadBookanVoiceModel downloadModel : list) {
                            AudioDownloadManager.getInstance().removeDownload(downloadModel);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe runs on the thread that calls subscribe, because the only
                    // subscribeOn sits upstream of it, so the dialog appears before the background
                    // removal starts.
                    @Override
                    public void call() {
                        showMessageDialog("");
                    }
                })
                .subscribe(new Action1<String>() {
                    // Runs on the main thread once removal finishes. It calls logout, removes the
                    // row through List.remove, then recomputes the view, which shows the empty
                    // container if this was the last row.
                    @Override
                    public void call(String s) {
                        logout();
                        downloadList.remove(audioInfo);
                        updateViewState(true);
                        DownloadDeletedEvent event = new DownloadDeletedEvent();
                        // Tells other subscribers that a download was deleted.
                        EventBus.getDefault().post(event);

                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioChangedEvent event) {
        // Status 5 only redraws; the list is not rebuilt. Values bound per row, such as the
        // downloaded count, refresh only when the list is non-empty.
        if (event.progress.status == 5) {
            updateViewState(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadedEvent event) {
        loadDownloads();
    }

    private void loadDownloads() {
        // Clearing first means rows whose records are gone disappear.
        downloadList.clear();
        // Keeps the first record seen for each resource id. For example, records with ids 7, 7 and
        // 9 give two rows: one built from the first 7 and one from the 9. Each record is compared
        // against every row already added.
        for (DownloadBookanVoiceModel model : DownloadRecordManager.getInstance().getAllDownloads()) {
            boolean isAdded = false;
            for (AudioInfo old : downloadList) {
                if (model.getResource_id() == old.getRefer().getResource_id()) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                downloadList.add(AudioInfoMapper.toAudioInfoFromDownload(model));
            }
        }
        // Passing true means an empty result shows the empty-data container.
        updateViewState(true);
    }

    /**
     * With an empty list, true shows the empty-data container and false shows the network-error
     * container. A non-empty list always shows the RecyclerView and notifies the adapter.
     */
    private void updateViewState(boolean isNetWorkError) {
        if (downloadList.size() <= 0) {
            if (isNetWorkError) {
                emptyContainer.setVisibility(View.VISIBLE);
                netErrorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyContainer.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyContainer.setVisibility(View.GONE);
            netErrorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    class DownloadAdapter extends SuperAdapter<AudioInfo> {

        /**
         * Constructor
         *
         * @param context  The context.
         */
        public DownloadAdapter(Context context) {
            // Passes the fragment's downloadList as the adapter's data.
            super(context, downloadList, R.layout.item_mine_common);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final AudioInfo item) {
            LinearLayout layoutItem = (LinearLayout) holder.getView(R.id.ll_bookan_voice_item);
            ImageView ivCommonCover = (ImageView) holder.getView(R.id.iv_common_cover);
            TextView tvCommonTitle = (TextView) holder.getView(R.id.tv_common_title);
            TextView tvCommonNum = (TextView) holder.getView(R.id.tv_common_num);
            TextView tvCommonTip = (TextView) holder.getView(R.id.tv_common_tip);
            tvCommonTip.setVisibility(View.VISIBLE);
            ImageView ivCommonDelete = (ImageView) holder.getView(R.id.iv_common_detele);

            // The cover uses the bookan_voice drawable both as the placeholder and on error.
            GlideHelper.with(getActivity()).load(item.getExtra().getCover()).placeholder(R.drawable.bookan_voice)
                    .error(R.drawable.bookan_voice).centerCrop().into(ivCommonCover);
            tvCommonTitle.setText(item.getExtra().getResource_name());
            // Both branches make the same countDownloaded call. Any loginType other than 1 or 2
            // leaves the count at 0.
            int count = 0;
            switch (SessionHelper.loginType) {
                case 1:
                    count = DownloadRecordManager.getInstance().countDownloaded(
                            item.getRefer().getResource_type(),
                            item.getRefer().getResource_id(),
                            false
                    );
                    break;
                case 2:
                    count = DownloadRecordManager.getInstance().countDownloaded(
                            item.getRefer().getResource_type(),
                            item.getRefer().getResource_id(),
                            false
                    );
                    break;
            }
            // num_downloaded is a format string that receives the count.
            tvCommonTip.setText(String.format(getResources().getString(R.string.num_downloaded), count));
            //删除按钮：弹窗确认后删除该资源的下载
            ivCommonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first listener deletes; the second listener does nothing.
                    DialogManager.getInstance().showCenterDialogWithTwoButtons(
                            getActivity(),
                            getString(R.string.dialog_title_gentle),
                            getString(R.string.delete_download_tip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteDownload(item);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            });

            //下载列表，点击item跳入下载详情页
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // DownloadSecActivity receives the row's AudioInfo under the key
                    // download_issueInfo.
                    bundle.putParcelable("download_issueInfo", item);
                    openPageWithBundle(DownloadSecActivity.class, bundle);
                }
            });

        }
    }
}
