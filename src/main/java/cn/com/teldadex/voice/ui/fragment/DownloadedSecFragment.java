/*
 * Shows the finished downloads of one audio issue and lets the user play, reverse, delete one or
 * delete all of them. loadDownloaded queries the download records for the issue given in the
 * arguments, keeps those whose OkDownload task and file on disk still exist, removes the rest, and
 * updateViews then shows the list, the empty state or the network-error state. downloadedList is
 * the shared state: reloads, sorting and deletions change it in place, and the adapter is built
 * over it and redrawn through notifyDataSetChanged. loadDownloaded needs issueInfo from
 * parseArguments and updateViews needs the adapter from initAdapters, so both must run first.
 * EventBus events and player callbacks keep the list and the highlighted row current.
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
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.DownloadRecordManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import cn.com.teldadex.voice.util.FileSizeUtil;

import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import events.AudioChangedEvent;
import events.BrowseDownloadsEvent;
import events.DownloadedEvent;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DownloadedSecFragment extends BookanVoiceBaseFragment implements PlayerCallback {

    private SwipeRefreshLayout refreshLayout;
    private FrameLayout contentContainer;
    private RecyclerView recyclerView;
    private TextView catalogNumText;
    private TextView deleteAllText;
    private ImageView sortButton;
    private DownloadedAdapter adapter;
    private LinearLayout networkErrorContainer;
    private Button networkErrorButton;
    private ImageView emptyImage;
    private LinearLayout dataEmptyContainer;
    private TextView dataEmptyText;
    private ImageView dataEmptyImage;
    private Button dataEmptyButton;
    /**
     * Parsed from the arguments; its refer type and id scope every download query in this
     * fragment.
     */
    private AudioInfo issueInfo;
    /**
     * Rebuilt by loadDownloaded and mutated by sort and delete; only main-thread code touches it,
     * and the adapter is constructed with this same list.
     */
    private List<AudioInfo> downloadedList = new ArrayList<>();

    public static DownloadedSecFragment newInstance(Bundle args) {
        DownloadedSecFragment fragment = new DownloadedSecFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_downloaded);
        contentContainer = (FrameLayout) findView(R.id.fl_download_sec_content);
        recyclerView = (RecyclerView) findView(R.id.rv_downloaded);
        catalogNumText = (TextView) findView(R.id.tv_download_sec_num);
        deleteAllText = (TextView) findView(R.id.tv_download_sec_delete);
        sortButton = (ImageView) findView(R.id.ib_sort);
        networkErrorContainer = (LinearLayout) findView(R.id.ll_neterror_container);
        networkErrorButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        dataEmptyContainer = (LinearLayout) findView(R.id.ll_dataempty_container);
        dataEmptyText = (TextView) findView(R.id.tv_data_empty);
        dataEmptyButton = (Button) findView(R.id.btn_data_empty);
        dataEmptyImage = (ImageView) findView(R.id.iv_data_empty);
    }

    @Override
    public void initListener() {
        // loadDownloaded runs synchronously, so the spinner is stopped only after the reload and
        // view update have finished.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDownloaded();
                refreshLayout.setRefreshing(false);
            }
        });
        // Both the confirm and cancel paths go through the shared dialog; only confirm triggers
        // deleteAll, and cancel does nothing.
        deleteAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(), getString(R.string.dialog_title_gentle),
                        getString(R.string.delete_download_tip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAll();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        });
        dataEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BrowseDownloadsEvent());
            }
        });
        networkErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDownloaded();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses in place, so taps alternate between the two orders; playback later
                // reads the adapter data, so row positions follow the reversed order.
                Collections.reverse(downloadedList);
                updateViews(true);
            }
        });
    }

    @Override
    public void initAdapters() {
        // The same drawable is used by the empty view and the data-empty view.
        emptyImage.setImageResource(R.mipmap.empty_download);
        dataEmptyImage.setImageResource(R.mipmap.empty_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(decoration);
        adapter = new DownloadedAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_downloaded_sec;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        // Read once here; a missing key leaves issueInfo null for the queries in loadDownloaded
        // and updateViews.
        issueInfo = bundle.getParcelable("download_issueInfo");
    }

    @Override
    public void initData() {
        loadDownloaded();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so events and player callbacks can
        // arrive while no view is attached; updateViews and onAudioChanged guard for that.
        EventBus.getDefault().register(this);
        BookanVoicePlayer.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BookanVoicePlayer.getInstance().removeListener(this);
    }

    /**
     * MAIN thread mode is needed because loadDownloaded touches views and downloadedList, which
     * only the main thread changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioChangedEvent event) {
        // status 5: a download has finished
        if (event.progress.status == 5) {
            loadDownloaded();
        }
    }

    @Override
    public void onAudioChanged(AudioInfo audioInfo) {
        // The player listener is added in onCreate, possibly before initAdapters creates the
        // adapter, hence the null check; rebinding recomputes which title is selected.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(int repeatMode) {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onProgress(long progress) {

    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onLoading() {

    }

    public void onReleased() {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onBufferingUpdate(int what) {

    }

    @Override
    public boolean onError(int what, String extra) {
        // Only error code 3000 shows the player's message as a toast; every error returns false.
        if (what == 3000) {
            Toast.makeText(getActivity(), extra, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    // Keeps the records whose files still exist; the others are removed.
    private void loadDownloaded() {
        // Cleared first so repeated reloads replace the list instead of appending duplicates.
        downloadedList.clear();
        List<DownloadBookanVoiceModel> invalidList = new ArrayList<>();
        // The third argument is false here and true in updateViews, where the result serves as the
        // still-downloading check.
        for (DownloadBookanVoiceModel task : DownloadRecordManager.getInstance().queryDownloads(issueInfo.getRefer().getResource_type(), issueInfo.getRefer().getResource_id(), false)) {
            // The key built from the record is what OkDownload indexes tasks by, so a record with
            // no matching task counts as invalid.
            String url = SessionHelper.buildDownloadKey(task);
            DownloadTask downloadTask = OkDownload.getInstance().getTask(url);
            // A record is kept only if its task exists, has progress, and the file at
            // progress.filePath is still on disk; for example, a file deleted outside the app
            // sends its record to invalidList.
            if (downloadTask != null && downloadTask.progress != null && new File(downloadTask.progress.filePath).exists()) {
                downloadedList.add(AudioInfoMapper.toAudioInfoFromDownload(task));
            } else {
                invalidList.add(task);
            }
        }
        // Invalid records are collected during the loop and removed afterwards, so removal does
        // not interleave with iteration over the query result; the toast appears once per reload
        // however many were removed.
        if (!invalidList.isEmpty()) {
            for (DownloadBookanVoiceModel info : invalidList) {
                AudioDownloadManager.getInstance().removeDownload(info);
            }
            invalidList.clear();
            showToast("文件失效,请重新下载!");
        }
        updateViews(true);
    }

    private void updateViews(boolean isNetError) {
        // getString and getResources below require an attached fragment, and this can be reached
        // from events or async callbacks after detach.
        if (!isAdded()) { // fragment isn't attach to host.
            return;
        }
        // Three states: records present shows the list; no records with isNetError true shows the
        // data-empty view, worded by whether downloads are still in progress; otherwise the
        // network-error view.
        if (downloadedList.size() <= 0) {
            if (isNetError) {
                // 检查正在下载的,如果存在,展示正在下载中;
                List<DownloadBookanVoiceModel> downloads = DownloadRecordManager.getInstance().queryDownloads(issueInfo.getRefer().getResource_type(), issueInfo.getRefer().getResource_id(), true);
                if (downloads.size() > 0) {
                    dataEmptyText.setText(getString(R.string.info_data_downloading));
                } else {
                    dataEmptyText.setText(getString(R.string.info_data_null));
                }
                dataEmptyContainer.setVisibility(View.VISIBLE);
                networkErrorContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.GONE);
            } else {
                dataEmptyContainer.setVisibility(View.GONE);
                networkErrorContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
            }
        } else {
            dataEmptyContainer.setVisibility(View.GONE);
            networkErrorContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            // The count is passed as a String, so three items format the resource with "3".
            catalogNumText.setText(String.format(getResources().getString(R.string.catalog_num), downloadedList.size() + ""));
            adapter.notifyDataSetChanged();
        }
    }

    class DownloadedAdapter extends SuperAdapter<AudioInfo> {

        public DownloadedAdapter(Context context) {
            // The adapter's data is downloadedList, so updateViews only has to notify after the
            // fragment mutates the list.
            super(context, downloadedList, R.layout.item_download_sec);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final AudioInfo info) {
            LinearLayout container = (LinearLayout) holder.getView(R.id.ll_download_sec);
            TextView titleText = (TextView) holder.getView(R.id.tv_download_sec_title);
            TextView sizeText = (TextView) holder.getView(R.id.tv_download_sec_size);
            ImageView deleteBut = (ImageView) holder.getView(R.id.iv_download_sec_delete);

            // Titles may carry HTML markup, so they are parsed rather than set as plain text.
            titleText.setText(Html.fromHtml(info.getTitle()));
            AudioInfo current = null;
            // The current audio is fetched on every bind; if the player throws, current stays null
            // and no row is marked selected.
            try {
                current = BookanVoicePlayer.getInstance().getCurrentAudio();
            } catch (PlayerException e) {
                e.printStackTrace();
            }
            if (info.equals(current)) {
                titleText.setSelected(true);
            } else {
                titleText.setSelected(false);
            }
            // The stored size is multiplied by 1024 before formatting; a size of 2048 is passed as
            // 2097152.
            sizeText.setText(FileSizeUtil.formatSize(info.getSize() * 1024));
            // The listener captures the item itself, not the position, so the confirmed delete
            // targets the right entry even if the list is reordered meanwhile.
            deleteBut.setOnClickListener(new DeleteClickListener(info));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole adapter list becomes the playlist and playback starts at the
                    // position captured when this row was bound.
                    BookanVoicePlayer.getInstance().setPlaylistNoPage(getData()).start(position);
                }
            });
        }

        /**
         * Shows a confirmation dialog; only ConfirmDeleteListener deletes the captured item, and
         * CancelDeleteListener leaves everything unchanged.
         */
        class DeleteClickListener implements View.OnClickListener {
            final AudioInfo info;

            DeleteClickListener(AudioInfo info) {
                this.info = info;
            }

            @Override
            public void onClick(View view) {
                DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(), getString(R.string.dialog_title_gentle),
                        getString(R.string.delete_download_tip),
                        new ConfirmDeleteListener(), new CancelDeleteListener());
            }

            class ConfirmDeleteListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteAudio(info);
                }
            }

            class CancelDeleteListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }
        }
    }

    /**
     * The record removal runs on the io thread; the list update, view refresh and DownloadedEvent
     * happen back on the main thread, in that order.
     */
    final void deleteAudio(final AudioInfo audio) {
        Observable.just("").subscribeOn(Schedulers.io())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // The audio item is mapped back to a download record because
                        // removeDownload works on records.
                        AudioDownloadManager.getInstance().removeDownload(AudioInfoMapper.toDownloadModel((audio)));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // The dialog action runs on the thread that calls subscribe, before the io
                    // work starts, so the message dialog is visible while removal runs.
                    @Override
                    public void call() {
                        showMessageDialog("");
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Runs after the removal finished; the item is then dropped from
                        // downloadedList by equals and the views are redrawn, which shows the
                        // empty state if it was the last one.
                        logout();
                        downloadedList.remove(audio);
                        updateViews(true);
                        // Lets other subscribers know the set of downloads changed after this
                        // single deletion.
                        EventBus.getDefault().post(new DownloadedEvent());
                    }
                })
        ;
    }

    private void deleteAll() {
        // Copy taken on the main thread at the moment of confirmation; items added to
        // downloadedList later are not part of this deletion.
        final List<AudioInfo> toDelete = new ArrayList<>(downloadedList);
        Observable.just("").subscribeOn(Schedulers.io())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // This loop runs on the io thread over a copy taken on the main thread, as
                        // downloadedList belongs to the main thread. It is cleared only afterwards,
                        // in the main-thread callback.
                        for (AudioInfo audio : toDelete) {
                            AudioDownloadManager.getInstance().removeDownload(AudioInfoMapper.toDownloadModel((audio)));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showMessageDialog("");
                    }
                })
                .subscribe(new Action1<String>() {

                    @Override
                    public void call(String audio) {
                        // Reached only after every record in the copy was removed, so clearing the
                        // list and calling updateViews shows the empty state.
                        logout();
                        downloadedList.clear();
                        updateViews(true);
                    }
                })
        ;
    }
}
