/*
 * Lists the audio tracks of one magazine album and ties each row to the shared player. A row tap
 * installs the adapter data as the playlist and starts, resumes or pauses it, and player callbacks
 * redraw rows so the current track shows its colour, icon and progress. In download mode a row's
 * checkbox adds it to or removes it from the inherited selection; tracks already downloading are
 * refused. EventBus handlers, live from onCreate to onDestroy, refresh rows on download progress
 * and start playback on request. A CatalogEvent leads to a CatalogLoadEvent, which asks
 * RecordPresenter for a position, may replace the list with the returned page, and starts the
 * player there. A MagazineCatalogEvent plays a given track from this list.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.presenter.RecordPresenter;
import cn.com.teldadex.voice.ui.activity.MagTextActivity;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.VoiceListOperBottomDialogFragment;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import events.AudioChangedEvent;
import events.CatalogEvent;
import events.CatalogLoadEvent;
import events.MagazineCatalogEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagazineCatalogFragment extends IssueCatalogFragment implements PlayerCallback {
    /**
     * Handler on the main looper that onProgress uses to post row refreshes.
     */
    private com.badoo.mobile.util.WeakHandler mainHandler = new com.badoo.mobile.util.WeakHandler(Looper.getMainLooper());

    public static MagazineCatalogFragment newInstance(Bundle bundle) {
        MagazineCatalogFragment fragment = new MagazineCatalogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the player listener and the EventBus registration come after super.onCreate and are
        // undone in onDestroy.
        BookanVoicePlayer.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BookanVoicePlayer.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioChangedEvent event) {
        if (catalogAdapter != null) {
            List<AudioInfo> list = catalogAdapter.getData();
            for (AudioInfo audio : list) {

                if (SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audio)).equalsIgnoreCase(event.progress.tag)) {
                    catalogAdapter.notifyItemChanged(list.indexOf(audio));
                    break;
                }

            }
        }
    }

    @Override
    public void onProgress(long position) {
        // Ticks are ignored in download mode and while the list scrolls (0 is the idle scroll
        // state). Otherwise the current audio's row, found by equals in the adapter data, is
        // redrawn through the main-looper handler. A PlayerException skips the refresh.
        try {
            final AudioInfo currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
            if (downloadMode) {
                return;
            }
            if (recyclerView.getScrollState() == 0 && null != catalogAdapter) {
                final int i = catalogAdapter.getData().indexOf(currentAudio);
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        catalogAdapter.notifyItemChanged(i);
                    }
                });
            }
        } catch (PlayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerPause() {
        // A pause changes the current row's icon; every row is redrawn.
        if (catalogAdapter != null) {
            catalogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen redraws every row from the player and download state as they are
        // now.
        if (catalogAdapter != null) {
            catalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each bind reads the fragment's inherited download-mode flag and selection list and queries
     * the shared player and download managers.
     */
    private class CatalogAdapter extends SuperAdapter<AudioInfo> {

        public CatalogAdapter(Context context, List<AudioInfo> list) {
            super(context, list, R.layout.item_bookan_voice_list);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final AudioInfo audio) {
            TextView title = (TextView) holder.getView(R.id.tv_bookan_voice_title);
            TextView time = (TextView) holder.getView(R.id.tv_bookan_voice_time);
            TextView length = (TextView) holder.getView(R.id.tv_bookan_voice_lenght);
            TextView from = (TextView) holder.getView(R.id.tv_bookan_voice_from);
            final ImageView goText = (ImageView) holder.getView(R.id.iv_bookan_voice_go_text);
            final CheckBox downloadCb = (CheckBox) holder.getView(R.id.cb_bookan_voice_download_tip);
            // Holders are reused, so visibility and checked state are rebuilt from downloadMode
            // and selectedList on every bind.
            if (downloadMode) {
                downloadCb.setVisibility(View.VISIBLE);
                if (selectedList.contains(audio)) {
                    downloadCb.setChecked(true);
                } else {
                    downloadCb.setChecked(false);
                }
            } else {
                downloadCb.setVisibility(View.GONE);
            }

            downloadCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The access check runs before any change. A track already downloading gets a
                    // toast, is unchecked and is dropped from the selection, so it never stays
                    // selected.
                    if (!checkDefaultPlayAccess(false)) return;
                    if (AudioDownloadManager.getInstance().isDownloading(audio)) {
                        showToast(getString(R.string.download_done));
                        downloadCb.setChecked(false);
                        if (selectedList.contains(audio)) {
                            selectedList.remove(audio);
                        }
                        return;
                    }

                    if (!selectedList.contains(audio)) {
                        selectedList.add(audio);

                    } else {
                        selectedList.remove(audio);
                    }
                    // Select-all mirrors the selection: it is checked only when the count equals
                    // getUnselectedAudios().size() and is above zero. For example, 4 of 4 checks
                    // it, while 3 of 4 or 0 of 0 clears it.
                    if (selectedList.size() == getUnselectedAudios().size() && selectedList.size() > 0) {
                        selectAllCheckBox.setChecked(true);
                    } else {
                        selectAllCheckBox.setChecked(false);
                    }
                }
            });

            title.setText(Html.fromHtml(audio.getTitle()));
            length.setText("时长" + StringHelper.formatSeconds(audio.getDuration()));

            // Album type 1 rows show date, source name and text button; other types hide them. The
            // later article-id check sets the text button's visibility again and wins.
            if (audio.getAlbum_type() == 1) {
                time.setVisibility(View.VISIBLE);
                time.setText(audio.getUpdated_at());
                from.setVisibility(View.VISIBLE);
                from.setText("[" + audio.getExtra().getResource_name() + "]");
                goText.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
                from.setVisibility(View.GONE);
                goText.setVisibility(View.GONE);
            }
            ImageView voicePlayBtn = (ImageView) holder.getView(R.id.iv_bookan_voice_play_btn);
            final ProgressBar pb = (ProgressBar) holder.getView(R.id.pb_bookan_voice);
            // The bar's max is the duration times 1000, so 180 gives 180000; only the current row
            // gets a nonzero progress, the player's current position cast to int.
            pb.setMax(audio.getDuration() * 1000);
            AudioInfo currentAudio = null;
            try {
                currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
            } catch (PlayerException e) {
                e.printStackTrace();
            }
            // The current track gets the primary colour and a pause or play icon by playing state.
            // Other rows are greyed while downloading, else normally coloured, with progress reset
            // to 0 because holders are reused.
            if (audio.equals(currentAudio)) {
                title.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (BookanVoicePlayer.getInstance().isPlayingState()) {
                    voicePlayBtn.setImageResource(R.drawable.bookan_voice_pause_p);
                } else {
                    voicePlayBtn.setImageResource(R.drawable.bookan_voice_play_p);
                }
                pb.setProgress((int) BookanVoicePlayer.getInstance().getCurrentPosition());
            } else {
                if (AudioDownloadManager.getInstance().isDownloading(audio)) {
                    title.setTextColor(getResources().getColor(R.color.color_d7d7d7));
                } else {
                    title.setTextColor(getResources().getColor(R.color.color_494949));
                }
                voicePlayBtn.setImageResource(R.drawable.bookan_voice_play);
                pb.setProgress(0);
            }
            final TextView tvDownLoad = (TextView) holder.getView(R.id.tv_bookan_voice_download_tip);
            // The task is looked up by the same key the AudioChangedEvent handler matches. No task
            // hides the tip. A finished task shows the downloaded icon on the left with empty
            // text. Any other status shows the truncated percentage, so a fraction of 0.437 shows
            // "43%".
            Progress task = DownloadManager.getInstance().get(SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audio)));
            if (task == null) {
                tvDownLoad.setVisibility(View.GONE);
            } else {
                tvDownLoad.setVisibility(View.VISIBLE);
                if (task.status == Progress.FINISH) {
                    Drawable drawableRight = getResources().getDrawable(R.drawable.voice_downloaded);
                    drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                    tvDownLoad.setCompoundDrawables(drawableRight, null, null, null);
                    tvDownLoad.setText("");
                } else {
                    tvDownLoad.setText((int) (task.fraction * 100) + "%");
                    tvDownLoad.setCompoundDrawables(null, null, null, null);
                }
            }

            // Runs after the album-type branch, so a nonzero article id alone decides whether the
            // text button shows.
            if (audio.getRefer().getArticle_id() != 0) {
                goText.setVisibility(View.VISIBLE);
            } else {
                goText.setVisibility(View.GONE);
            }
            goText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows at or past SessionHelper.trialCount are checked as non-free (flag 1).
                    int freeFlag = position >= SessionHelper.trialCount ? 1 : 0;
                    // A failed check stops here; otherwise the text page opens with this audio
                    // under "voice_moedl", the key MagTextFragment reads.
                    if (!checkAudioAccess(audio, false, freeFlag)) return;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("voice_moedl", audio);
                    openPageWithBundle(MagTextActivity.class, bundle);
                }
            });


            // Opens the operations bottom sheet with the same parcel key, in the child fragment
            // manager under tag "mag_catalog".
            holder.getView(R.id.iv_bookan_voice_oper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putParcelable("voice_moedl", audio);
                    VoiceListOperBottomDialogFragment fragment = VoiceListOperBottomDialogFragment.newInstance(args);
                    fragment.show(getChildFragmentManager(), "mag_catalog");
                }
            });
            holder.getView(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedAudioId is cleared to -1, and the adapter data becomes the player's
                    // playlist with the current paging info before any playback call, so position
                    // indexes that playlist.
                    selectedAudioId = -1;
                    BookanVoicePageInfoModel pageInfoModel = new BookanVoicePageInfoModel();
                    pageInfoModel.setLimit(currentPage).setCount(totalCount).setPageCount(lastPage).setmPages(pageLabels);
                    BookanVoicePlayer.getInstance().setPlaylist(getData(), pageInfoModel);
                    // When nothing is playing, the tap starts at this position even if this is the
                    // paused current track. While playing, tapping the current track toggles it to
                    // paused, and any other track starts at its position.
                    if (!BookanVoicePlayer.getInstance().isPlayingState()) {
                        BookanVoicePlayer.getInstance().start(position);
                    } else {
                        AudioInfo currentAudio = null;
                        try {
                            currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
                        } catch (PlayerException e) {
                            e.printStackTrace();
                        }
                        if (audio.equals(currentAudio)) {
                            BookanVoicePlayer.getInstance().togglePlayPause();
                        } else {
                            BookanVoicePlayer.getInstance().start(position);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void parseArguments(Bundle bundle) {
        // The album parcel and a track id come from two keys; getInt yields 0 when the id key is
        // absent.
        this.audioInfo = bundle.getParcelable("catalog_detail_issueinfo_moedl");
        this.selectedAudioId = bundle.getInt("catalog_detail_issueinfo_moedl_voiceId");
    }

    @Override
    public void onAudioChanged(AudioInfo audioInfo) {
        // A track change redraws all rows so both the old and the new current rows update.
        if (catalogAdapter != null) {
            catalogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onStateChanged(int i) {

    }

    @Override
    public void onBufferingUpdate(int i) {

    }

    @Override
    public boolean onError(int i, String s) {
        // Only error code 3000 shows the message as a toast; false is returned for every code.
        if (i == 3000) {
            Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
        }
        return false;

    }

    @Override
    public void onCompletion() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MagazineCatalogEvent event) {
        BookanVoicePageInfoModel pageInfoModel = new BookanVoicePageInfoModel();
        pageInfoModel.setLimit(currentPage).setCount(totalCount).setPageCount(lastPage).setmPages(pageLabels);
        BookanVoicePlayer.getInstance().setPlaylist(audioList, pageInfoModel).playAudio(event.audioInfo);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CatalogLoadEvent event) {

        // Asks RecordPresenter for a position in the album given by this fragment's album type,
        // album id and current page info.
        RecordPresenter recordPresenter = new RecordPresenter();
        recordPresenter.loadPosition(audioInfo.getAlbum_type(), audioInfo.getExtra().getAlbum_id(), pageInfo, new RecordPresenter.RecordCallback<BasePageInfo<AudioInfo>>() {
            @Override
            public void onError(String message) {
                // On failure the current list plays as it is, from the row whose id equals
                // event.voiceId, or from index 0 when that id is 0 or not found.
                BookanVoicePageInfoModel pageInfoModel = new BookanVoicePageInfoModel();
                pageInfoModel.setLimit(currentPage).setCount(totalCount).setPageCount(lastPage).setmPages(pageLabels);
                BookanVoicePlayer.getInstance().setPlaylist(audioList, pageInfoModel);
                //处理播放位置
                int index = 0;
                //audio id不为零时遍历列表，找到所要播放文件的位置索引
                if (event.voiceId != 0) {//id 不为0
                    for (int i = 0; i < audioList.size(); i++) {
                        if (audioList.get(i).getId() == event.voiceId) {
                            index = i;
                            break;
                        }
                    }
                }
                BookanVoicePlayer.getInstance().start(index);
            }

            @Override
            public void onNext(int currentPosition, BasePageInfo<AudioInfo> pageInfo) {

                // A nonzero voiceId overrides the returned position: the current list is searched
                // for that id, and playback starts there or at 0 if it is absent. For example, id
                // 57 at index 3 starts at 3.
                if (event.voiceId != 0) {
                    currentPosition = 0;
                    for (int i = 0; i < audioList.size(); i++) {
                        if (audioList.get(i).getId() == event.voiceId) {
                            currentPosition = i;
                            break;
                        }
                    }
                } else {
                    //重置页码信息
                    MagazineCatalogFragment.this.pageInfo = pageInfo;
                    MagazineCatalogFragment.this.totalCount = pageInfo.getTotal();
                    MagazineCatalogFragment.this.currentPage = pageInfo.getCurrent_page();
                    MagazineCatalogFragment.this.lastPage = pageInfo.getLast_page();
                    // Each returned track takes the album id, cover and resource name from this
                    // fragment's audioInfo, plus the issue name for album type 1. audioList is
                    // then cleared and refilled in place, and the adapter is notified.
                    Iterator<AudioInfo> iterator = pageInfo.getList().iterator();
                    List<AudioInfo> tempAudioList = new ArrayList<>();
                    while (iterator.hasNext()) {
                        AudioInfo model = iterator.next();
                        model.getExtra().setAlbum_id(audioInfo.getExtra().getAlbum_id());
                        model.getExtra().setCover(audioInfo.getExtra().getCover());
                        model.getExtra().setResource_name(audioInfo.getExtra().getResource_name());
                        if (1 == audioInfo.getAlbum_type()) {
                            model.getExtra().setIssue_name(audioInfo.getExtra().getIssue_name());
                        } else {
                            model.getExtra().setResource_name(audioInfo.getExtra().getResource_name());
                        }
                        tempAudioList.add(model);
                    }
                    audioList.clear();
                    audioList.addAll(tempAudioList);
                    catalogAdapter.notifyDataSetChanged();
                }
                BookanVoicePageInfoModel pageInfoModel = new BookanVoicePageInfoModel();
                pageInfoModel.setLimit(currentPage).setCount(totalCount).setPageCount(lastPage).setmPages(pageLabels);
                // The playlist is set after any list swap so the start index refers to the list
                // now shown; the spinner is zero-based, so page 3 selects entry 2.
                BookanVoicePlayer.getInstance().setPlaylist(audioList, pageInfoModel);
                int index = currentPosition;
                BookanVoicePlayer.getInstance().start(index);
                //同步页码
                pageSpinner.setSelection(currentPage - 1);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CatalogEvent event) {
        // pendingScrollEvent is set even for an empty list; the CatalogLoadEvent, handled by this
        // same fragment, is posted only once audioList has items.
        pendingScrollEvent = true;
        if (audioList.size() > 0) {
            CatalogLoadEvent catalogLoadEvent = new CatalogLoadEvent();
            EventBus.getDefault().post(catalogLoadEvent);
        }
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public SuperAdapter createAdapter() {
        // The adapter is built over the inherited audioList, the list that the CatalogLoadEvent
        // handler refills before notifying.
        return new MagazineCatalogFragment.CatalogAdapter(getActivity(), audioList);
    }
}
