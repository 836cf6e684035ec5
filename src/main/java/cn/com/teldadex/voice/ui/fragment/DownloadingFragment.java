/*
 * Shows the audio downloads that are still pending, refreshes each row as download progress
 * arrives, and offers pause-all, start-all and delete-all actions. reloadDownloadList rebuilds
 * downloadingList from the okgo download database. It keeps only entries whose extra1 JSON parses
 * to an AudioInfo that DownloadRecordManager reports as pending. Progress events arrive on a
 * background thread and are stored in progressByTag; their tag is then handed to a main-looper
 * handler, which finds the matching row and passes it to updateItemProgress. downloadingList is
 * shared by the adapter, that handler and the io-thread loops of the bulk actions. The fragment
 * stays registered with EventBus from onCreate to onDestroy.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.DownloadRecordManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.DownloadingModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import cn.com.teldadex.voice.util.FileSizeUtil;
import cn.com.teldadex.voice.util.GsonUtil;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 正在下载Fragment
 */
public class DownloadingFragment extends BookanVoiceBaseFragment {
    /**
     * Backing list of the adapter, since the same instance is passed to it in initAdapters. It
     * must be changed in place and followed by a notify call, never replaced.
     */
    private List<DownloadingModel> downloadingList = new ArrayList<>();
    /**
     * Runs on the main looper. Each message carries only a download tag, and the Progress is
     * looked up in progressByTag, so several queued messages for one tag all apply the newest
     * value. Returns false when no progress is stored, when the adapter is not built yet, or when
     * no row matches.
     */
    private WeakHandler            handler         = new WeakHandler(Looper.getMainLooper(), msg -> {
        if (msg == null || msg.getData() == null)
            return false;
        String key;
        key = msg.getData().getString("ok_audio_tag", "");
        Progress progress = this.progressByTag.get(key);
        if (this.adapter == null || progress == null)
            return false;

        String tag = "";
        for (DownloadingModel model : downloadingList) {
            // Each row's download key is rebuilt from its AudioInfo and compared with the event
            // tag, ignoring case. Only the first matching row is updated.
            tag = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(model.voiceModel));
            if (progress.tag.equalsIgnoreCase(tag)) {
                // Replacing the row's Progress also changes what its click listener sees, because
                // that listener reads model.progress.status at tap time.
                model.progress = progress;
                updateItemProgress(true, model, progress.status);
                return true;
            }
        }
        return false;
    });
    /**
     * swipe refresh layout
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView       recyclerView;
    private LinearLayout       bottomLayout;
    private TextView           deleteText;
    private TextView           pauseText;
    private TextView           startText;
    private LinearLayout       netErrorContainer;
    private Button             netErrorButton;
    private ImageView          emptyImage;
    private DownloadingAdapter adapter;
    private LinearLayout       dataEmptyContainer;
    private Button             dataEmptyButton;
    private ImageView          dataEmptyImage;
    /**
     * Written on the EventBus background thread and read on the main thread by the handler, hence
     * a concurrent map. Entries are keyed by Progress tag and are overwritten; this class never
     * removes them.
     */
    private Map<String, Progress> progressByTag = new ConcurrentHashMap<>();

    @Override
    public void initViews() {
        refreshLayout = findView(R.id.srl_downloading);
        recyclerView = findView(R.id.rv_downloading);
        bottomLayout = findView(R.id.ll_downloading_bottom);
        deleteText = findView(R.id.tv_download_delete);
        pauseText = findView(R.id.tv_download_pause);
        startText = findView(R.id.tv_download_start);
        netErrorContainer = findView(R.id.ll_neterror_container);
        netErrorButton = findView(R.id.btn_net_error);
        emptyImage = findView(R.id.iv_empty);
        dataEmptyContainer = findView(R.id.ll_dataempty_container);
        dataEmptyButton = findView(R.id.btn_data_empty);
        dataEmptyImage = findView(R.id.iv_data_empty);
    }

    @Override
    public void initListener() {
        // 设置刷新事件
        refreshLayout.setOnRefreshListener(() -> {
            // Reload happens synchronously, so the spinner can be stopped right after it.
            reloadDownloadList();
            refreshLayout.setRefreshing(false);
        });

        // Shows a confirmation dialog first; nothing is deleted until its positive button is
        // pressed.
        deleteText.setOnClickListener(v -> {
            showDeleteAllDialog();
        });

        pauseText.setOnClickListener(v -> {
            // Pauses every listed task on an io thread, then calls logout() and redraws on the
            // main thread. Two passes are made: tasks not currently LOADING are paused first, then
            // the LOADING ones.
            rx.Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .doOnNext(s -> {
                        for (DownloadingModel model : downloadingList) {
                            if (model.progress.status != Progress.LOADING) {
                                AudioDownloadManager.getInstance().pauseDownload(model.voiceModel);
                            }
                        }
                        for (DownloadingModel model : downloadingList) {
                            if (model.progress.status == Progress.LOADING) {
                                AudioDownloadManager.getInstance().pauseDownload(model.voiceModel);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> showMessageDialog(""))
                    .subscribe(s -> {
                        logout();
                        updateViewState(true);
                    });
        });

        startText.setOnClickListener(v -> {
            // Snapshot of the rows to start. It is filled in doOnSubscribe, which runs on the main
            // thread when subscribe is called and before the io thread emits. The io loop
            // therefore iterates this copy, not downloadingList.
            List<DownloadingModel> downloads = new ArrayList<>();
            rx.Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .doOnNext(s -> {
                        for (DownloadingModel model : downloads) {
                            AudioDownloadManager.getInstance().startDownload(model.voiceModel);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> {
                        downloads.addAll(downloadingList);
                        showMessageDialog("");
                    })
                    .subscribe(s -> {
                        logout();
                        updateViewState(true);
                    });

        });


        dataEmptyButton.setOnClickListener(v -> {
            // With nothing to show, the empty-state button posts BrowseDownloadsEvent; this
            // fragment only posts that event and does not subscribe to it.
            EventBus.getDefault().post(new events.BrowseDownloadsEvent());
        });

        netErrorButton.setOnClickListener(v -> {
            // Retry from the network-error state is just a fresh reload from the download
            // database.
            reloadDownloadList();
        });
    }

    @Override
    public void initData() {
        reloadDownloadList();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_downloading;
    }


    @Override
    public void initAdapters() {
        // Both empty states use the same image.
        emptyImage.setImageResource(R.mipmap.empty_download);
        dataEmptyImage.setImageResource(R.mipmap.empty_download);
        // The adapter holds downloadingList itself, so every later change to that list must be
        // followed by a notify call.
        adapter = new DownloadingAdapter(getActivity(), downloadingList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册 EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消订阅
        EventBus.getDefault().unregister(this);
    }

    /**
     * 下载进度更新事件响应订阅
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(events.AudioChangedEvent event) {
        // Sticky subscription, so registering in onCreate delivers the last posted
        // AudioChangedEvent at once. The Progress is put in progressByTag before sendMessage so
        // the handler finds it; the Bundle only carries the tag.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("ok_audio_tag", event.progress.tag);
        progressByTag.put(event.progress.tag, event.progress);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 下载删除事件响应订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(events.DownloadDeletedEvent event) {
        // Any deletion triggers a full rebuild from the download database. MAIN thread mode makes
        // the view changes legal here.
        reloadDownloadList();
    }

    /**
     * 重新加载正在下载列表
     */
    private void reloadDownloadList() {
        // Reads every stored okgo Progress on the calling thread, clears the list, refills it,
        // then redraws. If no entry qualifies, the data-empty container is shown.
        List<Progress> progressList = DownloadManager.getInstance().getAll();
        downloadingList.clear();
        collectDownloadingModels(progressList, downloadingList);
        updateViewState(true);
    }

    /**
     * 收集正在下载的任务
     */
    private void collectDownloadingModels(List<Progress> progressList, List<DownloadingModel> models) {
        for (Progress progress : progressList) {
            // extra1 is read as the AudioInfo in JSON form. Entries whose parse gives null, or
            // that DownloadRecordManager does not report as pending, are skipped.
            AudioInfo audio = GsonUtil.fromJsonClass((String) progress.extra1, AudioInfo.class);
            if (audio == null || !DownloadRecordManager.getInstance().hasPendingDownload(audio))
                continue;
            DownloadingModel m = new DownloadingModel();
            m.voiceModel = audio;
            m.progress = progress;
            models.add(m);
        }
    }

    /**
     * isEmpty only matters for an empty list: true shows the data-empty container, false the
     * network-error container. Every call in this class passes true. A non-empty list shows the
     * list and bottom bar and rebinds all rows.
     */
    private void updateViewState(boolean isEmpty) {
        if (downloadingList.size() <= 0) {
            if (isEmpty) {
                dataEmptyContainer.setVisibility(View.VISIBLE);
                netErrorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                dataEmptyContainer.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            dataEmptyContainer.setVisibility(View.GONE);
            netErrorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * update progress
     */
    private void updateItemProgress(boolean isEmpty, DownloadingModel downloadingModel, int status) {
        // The position is taken before removal because removing shifts later indexes; lastIndexOf
        // relies on DownloadingModel.equals. Example: the row at index 2 reaches FINISH, is
        // removed, and notifyItemRemoved(2) animates it out.
        int pos = downloadingList.lastIndexOf(downloadingModel);
        /*删除正在下载列表中完成的项*/
        if (status == Progress.FINISH) {
            downloadingList.remove(downloadingModel);
            adapter.notifyItemRemoved(pos);
        }
        if (downloadingList.size() <= 0) {
            if (isEmpty) {
                dataEmptyContainer.setVisibility(View.VISIBLE);
                netErrorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                dataEmptyContainer.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            dataEmptyContainer.setVisibility(View.GONE);
            netErrorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Passing the model as payload asks for a partial rebind of just this position rather
            // than a full refresh.
            adapter.notifyItemChanged(pos, downloadingModel);
        }
    }

    /**
     * show delete dialog
     */
    private void showDeleteAllDialog() {
        // The first listener deletes everything; the second only dismisses the dialog.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(
                getActivity(),
                getString(R.string.dialog_title_gentle),
                getString(R.string.delete_download_all_tip),
                (dialog, which) -> {
                    if (dialog != null)
                        dialog.dismiss();
                    // Removal runs on io in two passes, first the non-LOADING tasks and then the
                    // LOADING ones, using the download model mapped from each AudioInfo.
                    // Afterwards the list is cleared locally instead of reloaded, so the empty
                    // state appears.
                    rx.Observable.just("")
                            .subscribeOn(Schedulers.io())
                            .doOnNext(s -> {
                                for (DownloadingModel model : downloadingList) {
                                    if (model.progress.status != Progress.LOADING) {
                                        AudioDownloadManager.getInstance().removeDownload(AudioInfoMapper.toDownloadModel(model.voiceModel));
                                    }
                                }
                                for (DownloadingModel model : downloadingList) {
                                    if (model.progress.status == Progress.LOADING) {
                                        AudioDownloadManager.getInstance().removeDownload(AudioInfoMapper.toDownloadModel(model.voiceModel));
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(() -> showMessageDialog(""))
                            .subscribe(s -> {
                                logout();
                                downloadingList.clear();
                                updateViewState(true);
                            });
                }, (dialog, which) -> {
                    if (dialog != null)
                        dialog.dismiss();
                });
    }

    /**
     * downloading adapter
     */
    private class DownloadingAdapter extends SuperAdapter<DownloadingModel> {
        /**
         * Binds each row of R.layout.item_downloading to an entry of the shared list.
         */
        public DownloadingAdapter(Context context, List<DownloadingModel> datas) {
            super(context, datas, R.layout.item_downloading);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int position, int viewType, final DownloadingModel model) {
            TextView titleText = holder.getView(R.id.tv_downloading_title);
            TextView sizeText = holder.getView(R.id.tv_downloading_size);
            TextView precentText = holder.getView(R.id.tv_downloading_precent);
            ProgressBar downloadingProgressBar = holder.getView(R.id.pb_downloading);
            ImageView resumeAndPauseImage = holder.getView(R.id.iv_downloading_resume_pause);
            titleText.setText(Html.fromHtml(model.voiceModel.getTitle()));
            // getSize() is multiplied by 1024 before formatting; for example, 3 becomes
            // formatFileSize(3072).
            sizeText.setText(FileSizeUtil.formatFileSize(model.voiceModel.getSize() * 1024));
            // fraction times 100 is truncated by the int cast. For example, 0.456 shows "45%" and
            // sets the bar to 45.
            precentText.setText((int) (model.progress.fraction * 100) + "%");
            downloadingProgressBar.setProgress((int) (model.progress.fraction * 100));
            // WAITING and LOADING show the pause icon; PAUSE, ERROR and every other status show
            // the play icon.
            switch (model.progress.status) {
                case Progress.WAITING:
                    resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_pause));
                    break;
                case Progress.LOADING:
                    resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_pause));
                    break;
                case Progress.PAUSE:
                    resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_play));
                    break;
                case Progress.ERROR:
                    resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_play));
                    break;
                default:
                    resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_play));
                    break;
            }
            resumeAndPauseImage.setOnClickListener(v -> {
                // WAITING or LOADING pauses and shows play; PAUSE or NONE starts and shows pause.
                // ERROR restarts without touching the icon, which the next progress rebind sets.
                // FINISH and unknown statuses do nothing.
                switch (model.progress.status) {
                    case Progress.WAITING:
                        AudioDownloadManager.getInstance().pauseDownload(model.voiceModel);
                        resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_play));
                        break;
                    case Progress.LOADING:
                        AudioDownloadManager.getInstance().pauseDownload(model.voiceModel);
                        resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_play));
                        break;
                    case Progress.PAUSE:
                        AudioDownloadManager.getInstance().startDownload(model.voiceModel);
                        resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_pause));
                        break;
                    case Progress.NONE:
                        AudioDownloadManager.getInstance().startDownload(model.voiceModel);
                        resumeAndPauseImage.setImageDrawable(getResources().getDrawable(R.drawable.bookan_voice_pause));
                        break;
                    case Progress.FINISH:
                        break;
                    case Progress.ERROR:
                        AudioDownloadManager.getInstance().restartDownload(model.voiceModel);
                        break;
                    default:
                        break;
                }
            });
        }
    }
}
