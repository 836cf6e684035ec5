/*
 * Shows the player's current playlist as a bottom sheet, with an optional horizontal row of page
 * numbers for paged albums. initRecyclerView seeds audioList and pageInfo from BookanVoicePlayer,
 * and loadPage replaces audioList with one fetched page of 20 and refreshes both adapters. Player
 * callbacks and EventBus events redraw rows so the playing highlight, progress bar and download
 * badge stay current. Tapping a row hands audioList and pageInfo to the player before starting or
 * toggling playback. onCreate registers the EventBus and player listeners, and onDestroy removes
 * them.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.MagTextActivity;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import cn.com.teldadex.voice.util.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.AudioChangedEvent;
import events.VoiceListEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VoiceListBottomDialogFragment extends BaseDialogFragment implements PlayerCallback {

    /**
     * Stays null when the player's playlist is empty, which is why every callback checks it before
     * notifying.
     */
    private AudioAdapter audioAdapter;
    /**
     * Created only together with pageInfo, so any path that has passed the pageInfo null check can
     * use it.
     */
    private PageAdapter pageAdapter;
    //保存列表数据
    private List<AudioInfo> audioList = new ArrayList<>();
    /**
     * The first playlist entry at init time. It supplies the album id, and loadAlbumAudios writes
     * its cover and names into it before they are copied onto each fetched item.
     */
    private AudioInfo currentAudio;
    /**
     * Zero-based page index (limit - 1). It is only used to scroll the page row on open.
     */
    private int currentPageIndex;
    /**
     * Comes from the player's getPageInfo. Its limit field holds the current 1-based page number:
     * loadPage writes current_page into it, and PageAdapter highlights position limit - 1.
     */
    private BookanVoicePageInfoModel pageInfo;

    /**
     * Position here is a mode rather than a row index: the only caller passes 0 for rows inside
     * the trial range and 1 beyond it. Only album types 1, 2 and 4 are gated. Example: trialCount
     * 3, not logged in, row 5 of a type-2 album gives mode 1, so the login dialog opens and false
     * is returned.
     */
    private boolean checkPlayPermission(AudioInfo audio, int position) {
        if (audio.getAlbum_type() == 1
                || audio.getAlbum_type() == 2
                || audio.getAlbum_type() == 4) {
            // A user who is not logged in and is inside the trial range returns true here, before
            // the expiry and membership checks run.
            if (SessionHelper.loginType == 0) {
                if (position == 0) {
                    //听前n集
                    return true;
                } else if (position == 1) {
                    //登录
                    SessionHelper.showLoginDialog(getActivity());
                    return false;
                } else if (position == 2) {
                    Toast.makeText(AppUtils.context, "您暂未登录，只能试听前" + SessionHelper.trialCount + "集！", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            //过期
            if (SessionHelper.getRemainingTime() <= 0) {
                //开通会员
                SessionHelper.showExpiredDialog(getActivity());
                return false;
            }
            //会员过期
            else if (SessionHelper.loginType == 2 && SessionHelper.getPayType() == 1) {
                SessionHelper.gotoVip(getActivity());
                return false;
            }
        }
        return true;
    }

    /**
     * Runs as the flatMap stage after the album info request. When that request succeeds, the
     * cover and names are copied into currentAudio. Type-1 albums take the collection name as the
     * issue name and the resource name from the collection's extra, while other types use the
     * collection name as the resource name. The units request for the page is sent even if the
     * info response failed, using the album id already held.
     */
    private Observable loadAlbumAudios(int page, BaseResponse<CollectionInfo> collectionResponse) {
        if (collectionResponse.code == 0
                && collectionResponse.data != null) {
            currentAudio.getExtra().setCover(collectionResponse.data.getCover());
            if (1 == collectionResponse.data.getAlbum_type()) {
                currentAudio.getExtra().setIssue_name(collectionResponse.data.getName());
                currentAudio.getExtra().setResource_name(collectionResponse.data.getExtra().getResource_name());
            } else {
                currentAudio.getExtra().setResource_name(collectionResponse.data.getName());
            }
        }
        return RetrofitManager.getService().getCollectionAudioList("voice/album/units", currentAudio
                .getExtra().getAlbum_id(), page, 20);
    }

    /**
     * 根据页码，获取某页的内容
     */
    public void loadPage(int page) {
        // Both stay null when the playlist was empty or the page row was not set up, so page loads
        // are ignored in those cases.
        if (currentAudio == null || pageInfo == null) {
            return;
        }

        Observable observable;
        // The latest-magazine list is keyed by instance id and tag ids, not by the album id.
        if (pageInfo.isMagazineLatest()) {
            //最新期刊
            observable = RetrofitManager.getService().getLatestMagazineVoices("voice/magazine/latest/units", SessionHelper
                    .getInstanceId(), pageInfo.getTagIds(), page, 20);
        } else {
            // The info call is chained before the units call so that currentAudio carries fresh
            // cover and names by the time onSuccess copies them onto each item.
            observable = RetrofitManager.getService()
                    .getCollectionInfo("voice/album/info", currentAudio.getExtra().getAlbum_id())
                    .flatMap(collectionResponse -> loadAlbumAudios(page, collectionResponse));
        }

        ((BaseActivity) getActivity()).addSubscription(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<AudioInfo>>>() {

                    // Runs on the main thread, because the request is subscribed on io and
                    // observed on mainThread and registered with the hosting activity. Each item
                    // is stamped with currentAudio's album id, cover and names, so rows show the
                    // source label and later downloads resolve to the same album.
                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<AudioInfo>> response) {
                        Iterator it = response.data.getList().iterator();
                        List<AudioInfo> modelList = new ArrayList<>();
                        while (it.hasNext()) {
                            AudioInfo info = (AudioInfo) it.next();
                            info.getExtra().setAlbum_id(currentAudio.getExtra().getAlbum_id());
                            info.getExtra().setCover(currentAudio.getExtra().getCover());
                            info.getExtra().setResource_name(currentAudio.getExtra().getResource_name());
                            if (1 == currentAudio.getAlbum_type()) {
                                info.getExtra().setIssue_name(currentAudio.getExtra().getIssue_name());
                            } else {
                                info.getExtra().setResource_name(currentAudio.getExtra().getResource_name());
                            }
                            modelList.add(info);
                        }
                        // The player's playlist is left unchanged here; it only picks up the new
                        // page when a row is tapped.
                        audioList.clear();
                        audioList.addAll(modelList);
                        //刷新分页信息
                        pageInfo.setCount(response.data.getTotal());
                        pageInfo.setLimit(response.data.getCurrent_page());
                        pageInfo.setPageCount(response.data.getLast_page());
                        pageInfo.setOrder(response.data.getOrder());

                        //刷新目录列表
                        audioAdapter.notifyDataSetChanged();
                        //刷新页选择列表
                        pageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void showMessage(String message, int code) {
                        // Every failure shows the same toast and ignores message and code, leaving
                        // the previously shown page in audioList.
                        Toast.makeText(getActivity(), "目录获取失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Turning off change animations stops rows from cross-fading on every redraw, and
        // onProgress triggers a full redraw on each tick.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        List<AudioInfo> playlist = BookanVoicePlayer.getInstance().getPlaylist();
        // With an empty playlist, no adapter is created and the sheet stays blank.
        if (!playlist.isEmpty()) {
            currentAudio = playlist.get(0);
            try {
                BookanVoicePageInfoModel pageInfoModel = BookanVoicePlayer.getInstance().getPageInfo();
                // The page row appears only for album types other than 3 with a nonzero total
                // count. Otherwise pageInfo stays null and loadPage does nothing.
                if (currentAudio.getAlbum_type() != 3
                        && pageInfoModel.getCount() != 0) {
                    pageInfo = pageInfoModel;
                    pageRecyclerView.setVisibility(View.VISIBLE);
                    //初始化页码
                    pageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL
                            , false));
                    pageAdapter = new PageAdapter(getActivity(), pageInfo.getmPages());
                    pageRecyclerView.setAdapter(pageAdapter);
                    // Example: limit 4 (page 4) gives index 3, and the page row scrolls to that
                    // chip.
                    currentPageIndex = pageInfo.getLimit() - 1;
                    //定位到当前页
                    pageRecyclerView.smoothScrollToPosition(currentPageIndex);
                }
            } catch (PlayerException e) {
                e.printStackTrace();
            }
            //添加数据
            audioList.clear();
            audioList.addAll(BookanVoicePlayer.getInstance().getPlaylist());

            audioAdapter = new AudioAdapter(getActivity(), audioList);
            recyclerView.setAdapter(audioAdapter);
        }
    }

    @Override
    public void initViews() {
        titleView.setText(getResources().getString(R.string.list));

        bottomLayout.setVisibility(View.VISIBLE);
        bottomButton.setText(getResources().getString(R.string.app_close));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onPlayerPause() {
        // Redraws so the playing row swaps its pause icon for the play icon.
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the unregister and removeListener calls in onDestroy, or the player
        // and bus would keep calling a destroyed fragment.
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
     * Finds the row whose download key matches the event's progress tag, comparing
     * case-insensitively, and redraws only that row to update its percentage or downloaded badge.
     * Only the first match is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioChangedEvent event) {
        if (audioAdapter != null) {
            //重新绑定正在下载的项
            List<AudioInfo> audios = audioAdapter.getData();
            for (AudioInfo audio : audios) {
                if (SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audio)).equalsIgnoreCase(event.progress.tag)) {
                    audioAdapter.notifyItemChanged(audios.indexOf(audio));
                    break;
                }
            }
        }
    }

    /**
     * A full redraw is needed because both the previous row and the new row change colour and
     * icon.
     */
    @Override
    public void onAudioChanged(AudioInfo audio) {
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onProgress(long currentTime) {
        // Every progress tick redraws all rows so the playing row's progress bar advances.
        if (audioAdapter != null) audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public boolean onError(int errno, String message) {
        // Only error 3000 is shown to the user. Returning false is the same result for every
        // error.
        if (errno == 3000) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onStateChanged(int playbackState) {

    }

    /**
     * Posted by the operations sheet before sharing, so this list closes with it.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoiceListEvent event) {
        dismiss();
    }

    /**
     * Binds one audio row: title, date, duration, source label, playing state, download badge,
     * text and operations buttons, progress, and the tap-to-play handler.
     */
    private class AudioAdapter extends SuperAdapter<AudioInfo> {

        public AudioAdapter(Context context, List<AudioInfo> items) {
            super(context, items, R.layout.item_bookan_voice_list);
        }

        @Override
        public void onBind(final SuperViewHolder holder, final int viewType, final int layoutPosition, final AudioInfo
                audio) {
            TextView titleTv = (TextView) holder.getView(R.id.tv_bookan_voice_title);
            TextView timeTv = (TextView) holder.getView(R.id.tv_bookan_voice_time);
            TextView lengthTv = (TextView) holder.getView(R.id.tv_bookan_voice_lenght);
            TextView fromTv = (TextView) holder.getView(R.id.tv_bookan_voice_from);
            // Titles may contain HTML markup, which is rendered rather than shown as text.
            titleTv.setText(Html.fromHtml(audio.getTitle()));
            timeTv.setText(audio.getUpdated_at());
            lengthTv.setText("时长" + StringHelper.formatSeconds(audio.getDuration()));

            // The "[name]" source label is hidden when there is no extra or its resource name is
            // empty.
            if (audio.getExtra() == null || TextUtils.isEmpty(audio.getExtra().getResource_name())) {
                fromTv.setVisibility(View.GONE);
            } else {
                fromTv.setVisibility(View.VISIBLE);
                fromTv.setText("[" + audio.getExtra().getResource_name() + "]");
            }
            ImageView playBtn = (ImageView) holder.getView(R.id.iv_bookan_voice_play_btn);
            AudioInfo item = null;
            try {
                item = BookanVoicePlayer.getInstance().getCurrentAudio();
            } catch (PlayerException e) {
                e.printStackTrace();
            }
            // This is a reference comparison, so a row counts as playing only if it is the very
            // instance the player reports as current.
            if (audio == item) {
                //正在播放的
                titleTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                //设置播放btn为播放按钮
                if (BookanVoicePlayer.getInstance().isPlayingState()) {
                    playBtn.setImageResource(R.drawable.bookan_voice_pause_p);
                } else {
                    playBtn.setImageResource(R.drawable.bookan_voice_play_p);
                }
            } else {
                // Rows that are not playing are greyed out if SessionHelper's read list contains
                // them, and use the normal colour otherwise.
                if (SessionHelper
                        .getReadAudios()
                        .contains(audio)) {
                    titleTv.setTextColor(getResources().getColor(R.color.color_d7d7d7));
                } else {
                    titleTv.setTextColor(getResources().getColor(R.color.color_494949));
                }
                playBtn.setImageResource(R.drawable.bookan_voice_play);
            }
            TextView downloadTipTv = (TextView) holder.getView(R.id.tv_bookan_voice_download_tip);
            // The download record is looked up by the same key that onMessageEvent matches
            // against. A null record means no badge.
            com.lzy.okgo.model.Progress downloadInfo = com.lzy.okgo.db.DownloadManager.getInstance().get(SessionHelper.buildDownloadKey
                    (AudioInfoMapper.toDownloadModel(audio)));
            if (downloadInfo == null) {
                //未下载，隐藏下载角标
                downloadTipTv.setVisibility(View.GONE);
            } else {
                downloadTipTv.setVisibility(View.VISIBLE);
                // Status 5 shows the downloaded icon. Any other status shows a percentage, for
                // example a fraction of 0.437 becomes "43%".
                if (downloadInfo.status == 5) {
                    Drawable otherDrawable = getResources().getDrawable(R.drawable.voice_downloaded);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set from its minimum size.
                    otherDrawable.setBounds(0, 0, otherDrawable.getMinimumWidth(), otherDrawable
                            .getMinimumHeight());
                    downloadTipTv.setCompoundDrawables(otherDrawable, null, null, null);
                    downloadTipTv.setText("");
                } else {
                    downloadTipTv.setText((int) (downloadInfo.fraction * 100) + "%");
                    downloadTipTv.setCompoundDrawables(null, null, null, null);
                }
            }

            ImageView goTextBtn = (ImageView) holder.getView(R.id.iv_bookan_voice_go_text);

            // The text button appears only when the audio refers to a nonzero article id.
            if (audio.getRefer().getArticle_id() != 0) {
                goTextBtn.setVisibility(View.VISIBLE);
            } else {
                goTextBtn.setVisibility(View.GONE);
            }
            goTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int typeOfUser;
                    // Example: with trialCount 3, rows 0 to 2 pass mode 0 and row 3 onward passes
                    // mode 1. layoutPosition is captured when the row is bound.
                    typeOfUser = layoutPosition >= SessionHelper.trialCount ? 1 : 0;
                    if (!checkPlayPermission(audio, typeOfUser)) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("voice_moedl", audio);
                    openActivity(MagTextActivity.class, bundle);
                }
            });

            ImageView operBtn = (ImageView) holder.getView(R.id.iv_bookan_voice_oper);
            // The operations button is hidden for album types 3 and 6.
            if (audio.getAlbum_type() == 3 || audio.getAlbum_type() == 6) {
                operBtn.setVisibility(View.GONE);
            } else {
                operBtn.setVisibility(View.VISIBLE);
            }

            operBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("voice_moedl", audio);
                    // Shown with the child fragment manager, so the operations sheet is owned by
                    // this dialog.
                    VoiceListOperBottomDialogFragment fragment = VoiceListOperBottomDialogFragment.newInstance(bundle);
                    fragment.show(VoiceListBottomDialogFragment.this.getChildFragmentManager(), "VoiceListOperBottomDialog");
                }
            });
            ProgressBar audioPb = (ProgressBar) holder.getView(R.id.pb_bookan_voice);
            // The duration is in seconds and is scaled to milliseconds to match the player's
            // position. For example, 90 s gives a max of 90000, and rows that are not playing show
            // 0.
            audioPb.setMax(audio.getDuration() * 1000);
            if (audio == item) {
                audioPb.setProgress((int) BookanVoicePlayer.getInstance().getCurrentPosition());
            } else {
                audioPb.setProgress(0);
            }
            holder.getView(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current list and page info are handed to the player on every tap, so
                    // start(layoutPosition) indexes into what this sheet shows. No permission
                    // check runs on this path. Tapping the playing instance toggles pause instead
                    // of restarting.
                    BookanVoicePlayer.getInstance().setPlaylist(audioList, pageInfo);

                    AudioInfo item = null;
                    try {
                        item = BookanVoicePlayer.getInstance().getCurrentAudio();
                    } catch (PlayerException e) {
                        e.printStackTrace();
                    }
                    if (audio == item) {
                        BookanVoicePlayer.getInstance().togglePlayPause();
                    } else {
                        BookanVoicePlayer.getInstance().start(layoutPosition);
                    }
                }
            });
        }
    }

    /**
     * Page chips use the labels from pageInfo's pages list. The chip at limit - 1 gets the solid
     * background, and tapping chip position p loads page p + 1; for example, the third chip loads
     * page 3.
     */
    private class PageAdapter extends SuperAdapter<String> {

        private PageAdapter(Context context, List<String> items, int layoutResId) {
            super(context, items, layoutResId);
        }

        public PageAdapter(Context context, List<String> items) {
            this(context, items, R.layout.item_string_simple);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final String page) {
            final TextView title = (TextView) holder.getView(R.id.text);
            title.setText(page);
            if (pageInfo.getLimit() - 1 == position) {
                title.setBackgroundResource(R.drawable.btn_round_shape_gray);
            } else {
                title.setBackgroundResource(R.drawable.btn_round_shape_gray_20);
            }
            //绑定事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage(position + 1);
                }
            });
        }
    }
}
