/*
 * Shows a paged list of the latest magazine audio items, filtered by a row of tags, with
 * pull-to-refresh, load-more, play/pause, subscribe toggling and links to text and detail screens,
 * and reports clicks through AliLogV5. loadVoices is the single loader: on the first call with a
 * library argument it fetches the tag list before the first page, then fills voiceList and
 * rebuilds catalogPages. The paging fields it sets (currentPage, lastPage, totalCount, order,
 * catalogPages) are read again by playVoice, which hands them to the player with a playlist built
 * from the loaded items. Player callbacks are attached only while the fragment is visible, and
 * they only trigger a rebind of the rows so that each row's icon and progress bar track the
 * player.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.MagazineTagModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.LibraryModelV2;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.SubscribeResult;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.presenter.RecordPresenter;
import cn.com.teldadex.voice.ui.activity.MagTextActivity;
import cn.com.teldadex.voice.ui.activity.MagazineInfoActivity;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ClickResRemark;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.aliyun.v5.model.remark.SubscribeRemark;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BookanVoiceMagazineLatestNativeFragment extends BookanVoiceBaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView categoryRecycler;
    private RecyclerView voiceRecycler;
    private LinearLayout netErrorContainer;
    private Button netErrorButton;
    private ImageView emptyImage;
    private VoiceAdapter voiceAdapter;
    private CategoryAdapter categoryAdapter;
    private LibraryModelV2 library;

    /**
     * Sort order sent on to the player's page info; the starting 2 is replaced by the order field
     * of every successful page response.
     */
    protected int order = 2;
    /**
     * One-based page number of the last page requested. Load-more raises it before the request,
     * and a failed load-more lowers it back, so it never runs ahead of what was loaded.
     */
    protected int currentPage = 1;
    protected int totalCount;
    /**
     * Zero until the first successful response, so any load-more before then gets the no-data
     * toast.
     */
    protected int lastPage;
    /**
     * One label per server page, for example "1-20", "21-40". Unlike voiceList, this list is
     * replaced with a new instance on rebuild.
     */
    protected List<String> catalogPages = new ArrayList<>();

    private List<AudioInfo> voiceList = new ArrayList<>();
    private List<MagazineTagModel> tagList = new ArrayList<>();
    /**
     * Null until a tag is tapped or playVoice puts in the default tag with id "0", so analytics
     * send a level-2 category only after one of those.
     */
    private MagazineTagModel selectedTag;

    /**
     * Adds or removes a subscription to the audio's album. Any stored record other than "0" counts
     * as subscribed and is sent to the delete call as the record id. Only loginType 1 reaches the
     * network, 2 opens the login dialog, and every other value does nothing.
     */
    private void toggleSubscribe(final AudioInfo audioInfo) {

        int loginType = SessionHelper.loginType;
        if (loginType == 1) {

            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                showToast(getResources().getString(R.string.net_error));
                return;
            }

            // The same stored record decides the button text in VoiceAdapter.onBind, so both
            // places must keep treating "0" as "not subscribed".
            if (!"0".equals(PrefsCache.getSubscribeRecord(audioInfo.getExtra().getAlbum_id()))) {

                addSubscription(RetrofitManager.getService().deleteResData("uc/browseDel",
                        SessionHelper.getToken(), SessionHelper.getInstanceId(),
                        12, 1,
                        SessionHelper.mapSourceType(audioInfo.getAlbum_type()),
                        PrefsCache.getSubscribeRecord(audioInfo.getExtra().getAlbum_id()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                            @Override
                            protected void onSuccess(BaseResponse<Object> response) {
                                // Clearing the record before the rebind makes the row's button
                                // show the subscribe text again.
                                PrefsCache.removeSubscribeRecord(audioInfo.getExtra().getAlbum_id());
                                if (voiceAdapter != null)
                                    voiceAdapter.notifyDataSetChanged();

                                //大数据上报
                                SubscribeRemark subscribeRemark = new SubscribeRemark(
                                        audioInfo.getRefer().getResource_type(),
                                        audioInfo.getRefer().getResource_id(),
                                        audioInfo.getRefer().getIssue_id(),
                                        audioInfo.getAnnouncer_type(), 1, audioInfo.getAlbum_type());
                                AliLogV5.getInstance().logUnSubscribe(6001,
                                        audioInfo.getExtra().getAlbum_id(), subscribeRemark);

                            }

                            @Override
                            protected void showMessage(String message, int code) {
                                // Appending "" hands showToast the string "null" rather than a
                                // null reference when the server sends no message.
                                showToast(message + "");
                            }
                        }));
            } else {

                addSubscription(RetrofitManager.getService().addResData("uc/browseAdd",
                        SessionHelper.getInstanceId(), 12,
                        1,
                        SessionHelper.mapSourceType(audioInfo.getAlbum_type()),
                        audioInfo.getRefer().getResource_id(),
                        audioInfo.getExtra().getAlbum_id(),
                        audioInfo.getId(),
                        SessionHelper.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<SubscribeResult>>() {
                            @Override
                            protected void onSuccess(BaseResponse<SubscribeResult> response) {
                                // The returned record id is stored under the album id, and it is
                                // exactly what the delete branch later sends to remove this
                                // subscription.
                                PrefsCache.putSubscribeRecord(audioInfo.getExtra().getAlbum_id(), response.data.getRecord_id());
                                //订阅成功
                                if (voiceAdapter != null)
                                    voiceAdapter.notifyDataSetChanged();

                                //大数据上报
                                SubscribeRemark subscribeRemark = new SubscribeRemark(
                                        audioInfo.getRefer().getResource_type(),
                                        audioInfo.getRefer().getResource_id(),
                                        audioInfo.getRefer().getIssue_id(),
                                        audioInfo.getAnnouncer_type(), 1, audioInfo.getAlbum_type());
                                AliLogV5.getInstance().logSubscribe(6001, audioInfo.getExtra().getAlbum_id(), subscribeRemark);
                            }

                            @Override
                            protected void showMessage(String message, int code) {
                                showToast(message + "");
                            }
                        }));
            }

        } else if (loginType == 2) {
            SessionHelper.showLoginDialog(getActivity());
        }
    }

    /**
     * Requests page currentPage, 20 items per page, of the latest audio for a tag. A null tag
     * falls back to id "0". With inLoadMode false the result replaces voiceList; with true it is
     * appended.
     */
    private void loadVoices(boolean inLoadMode, MagazineTagModel tag) {
        if (tag == null) {
            tag = new MagazineTagModel();
            tag.setId("0");
            tag.setName("全部");
        }

        final Observable<BaseResponse<BasePageInfo<AudioInfo>>> latestObservable = RetrofitManager.getService().getLatestMagazineVoices(
                "voice/magazine/latest/units",
                SessionHelper.getInstanceId(),
                tag.getId(),
                currentPage,
                20
        );
        // Stays the plain voice request unless the tag list is still empty, in which case it
        // becomes the chained tag-then-voices request below.
        Observable<BaseResponse<BasePageInfo<AudioInfo>>> observable = latestObservable;

        // the tag list is fetched once, before the first page of voices
        if (null != library && tagList.size() == 0) {

            // Runs the tag request first and returns latestObservable from flatMap, so the voice
            // page is requested only after the tags arrive. A failed or empty tag response leaves
            // tagList empty, so the next load tries the tags again.
            Observable magazineObservable = RetrofitManager.getService().getMagazineTagList("voice/magazine_tags", SessionHelper.getInstanceId())
                    .flatMap(new Func1<BaseResponse<List<MagazineTagModel>>, Observable<BaseResponse<BasePageInfo<AudioInfo>>>>() {
                        @Override
                        public Observable<BaseResponse<BasePageInfo<AudioInfo>>> call(BaseResponse<List<MagazineTagModel>> baseResponse) {
                            List<MagazineTagModel> tagInfos = baseResponse.data;
                            if (baseResponse.isSuccess() && null != tagInfos) {
                                MagazineTagModel magazineTagModel = new MagazineTagModel();
                                magazineTagModel.setId("0");
                                magazineTagModel.setName("全部");
                                // The default tag goes in at index 0, which is CategoryAdapter's
                                // initial selectedPosition, so it is highlighted first.
                                tagInfos.add(0, magazineTagModel);
                                tagList.clear();
                                // tagList is the list CategoryAdapter was built with, so it is
                                // cleared and refilled in place; the rebind happens in onSuccess
                                // below.
                                tagList.addAll(tagInfos);
                            }

                            return latestObservable;
                        }
                    });
            observable = magazineObservable;
        }

        addSubscription(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<AudioInfo>>>() {
                    @Override
                    protected void showMessage(String message, int code) {
                        // A failed request of either kind hides both lists and shows the retry
                        // container.
                        showToast(message);
                        switchErrorView(true);
                        if (inLoadMode) {
                            // Undoes the increment onLoadMore made, so the next load-more asks for
                            // the same page again.
                            currentPage--;
                        }
                        if (refreshLayout != null) {
                            if (inLoadMode) {
                                refreshLayout.finishLoadMore(2000);
                            } else {
                                refreshLayout.finishRefresh(2000);
                            }
                        }

                    }

                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<AudioInfo>> response) {
                        BasePageInfo<AudioInfo> pageInfo = response.data;

                        // The server's page numbers overwrite the local ones, so paging follows
                        // what was actually returned.
                        currentPage = pageInfo.getCurrent_page();
                        lastPage = pageInfo.getLast_page();
                        totalCount = response.data.getTotal();
                        order = response.data.getOrder();

                        // The page-range labels are rebuilt on every first-page response, so they
                        // follow the total count of the tag that was loaded. A load-more keeps them.
                        if (!inLoadMode || catalogPages.size() == 0) {
                            catalogPages = new ArrayList<>();
                            //初始化 分页数
                            int startCatalogPage = 0;
                            int endCatalogPage = 0;

                            // Every page but the last spans 20 items. Example: totalCount 45,
                            // lastPage 3 gives 1-20 and 21-40, then for i = 2 start is 41 and end
                            // is 45 - 40 + 41 - 1 = 45.
                            for (int i = 0; i < lastPage; i++) {
                                startCatalogPage = endCatalogPage + 1;
                                endCatalogPage = startCatalogPage + 19;

                                //最后一页
                                if (i == lastPage - 1) {
                                    // Equivalent to totalCount itself, since startCatalogPage is
                                    // 20 * (lastPage - 1) + 1 at this point.
                                    endCatalogPage = totalCount - 20 * (lastPage - 1) + startCatalogPage - 1;
                                }

                                String page = String.format(getResources().getString(R.string.catalog_page_num), startCatalogPage, endCatalogPage);
                                catalogPages.add(page);

                            }
                        }

                        if (!inLoadMode) {
                            // voiceList is cleared and refilled in place rather than replaced,
                            // because VoiceAdapter was created with this list.
                            voiceList.clear();
                        }
                        voiceList.addAll(pageInfo.getList());

                        // A success after an earlier failure brings the lists back and hides the
                        // retry container.
                        switchErrorView(false);

                        notifyAdapter();

                        if (categoryAdapter != null) {
                            categoryAdapter.notifyDataSetChanged();
                        }

                        if (refreshLayout != null) {
                            if (inLoadMode) {
                                refreshLayout.finishLoadMore(2000);
                            } else {
                                refreshLayout.finishRefresh(2000);
                            }
                        }
                    }
                }));
    }

    /**
     * Attached in onUserVisible and onFirstVisible, detached in onUserInvisible and onFirstHidden.
     * Pause, audio change and every progress tick rebind all rows so play icons and progress bars
     * are redrawn; the other callbacks do nothing.
     */
    private PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPlayerPause() {
            Log.e("VoiceNative", "onPlayerPause");
            notifyAdapter();
        }

        @Override
        public void onAudioChanged(AudioInfo info) {
            Log.e("VoiceNative", "onChange");
            notifyAdapter();
        }

        @Override
        public void onLoading() {

        }

        @Override
        public boolean onError(int what, String msg) {
            // Returns false for every error; the player's use of the result is not part of this
            // class.
            return false;
        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onStateChanged(int playbackState) {

        }

        @Override
        public void onPlayerStart() {

        }

        @Override
        public void onPlayerStop() {

        }

        @Override
        public void onProgress(long position) {
            notifyAdapter();
        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onCompletion() {

        }
    };


    /**
     * Stores the library under "type_libModel", the key parseArguments reads back into library.
     * Without it library stays null, the tag list is never requested, and analytics omit the
     * library fields.
     */
    public static BookanVoiceMagazineLatestNativeFragment newInstance(LibraryModelV2 libraryModel) {
        BookanVoiceMagazineLatestNativeFragment mFragment = new BookanVoiceMagazineLatestNativeFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("type_libModel", libraryModel);
        mFragment.setArguments(bundle);

        return mFragment;
    }

    private void notifyAdapter() {
        if (voiceAdapter != null) {
            voiceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays from the tapped row onward, or toggles play and pause if that row is already the
     * current audio. reason is 0 inside the trial count and 2 from it on, and a failed
     * checkAudioAccess stops here before any icon changes.
     */
    private void playVoice(int position, AudioInfo audio, ImageView playStatus) {
        int reason = 0;
        if (position >= SessionHelper.trialCount) {
            reason = 2;
        }
        if (!checkAudioAccess(audio, false, reason)) {
            return;
        }

        AudioInfo currentAudio = null;
        // A PlayerException leaves currentAudio null, so the tap is treated as a new audio and a
        // fresh playlist is set.
        try {
            currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
        } catch (PlayerException e) {
            e.printStackTrace();
        }

        // Shows a loading icon spinning for 8000; the next rebind from a player callback cancels
        // the animation and sets the real icon.
        playStatus.setImageResource(R.mipmap.play_plybar_btn_loading);
        playStatus.animate().rotation(360f).setDuration(8000).start();

        // Matched by AudioInfo.equals, as in the adapter's playing check, so a reloaded copy of the
        // playing item toggles play and pause.
        if (audio.equals(currentAudio)) {
            BookanVoicePlayer.getInstance().togglePlayPause();
        } else {
            BookanVoicePageInfoModel pageInfo = new BookanVoicePageInfoModel();
            // Filling in the default tag here also changes the tag later sent in analytics, and
            // loadVoices itself treats a null tag the same way.
            if (null == selectedTag) {
                selectedTag = new MagazineTagModel();
                selectedTag.setId("0");
                selectedTag.setName("全部");
            }

            // Passes the current paging state and tag so the player's page info matches what this
            // list has loaded.
            pageInfo.setLimit(currentPage)
                    .setCount(totalCount)
                    .setPageCount(lastPage)
                    .setOrder(order)
                    .setMagazineLatest(true, selectedTag.getId())
                    .setmPages(catalogPages);

            final RecordPresenter recordPresenter = new RecordPresenter();
            // Both callbacks start the same playlist: the items from position to the end of
            // voiceList, beginning at its first entry. So the tapped item plays first whatever
            // loadPosition returns, and playIndex is not used.
            recordPresenter.loadPosition(audio.getAlbum_type(), audio.getExtra().getAlbum_id(), null,
                    new RecordPresenter.RecordCallback<BasePageInfo<AudioInfo>>() {
                        @Override
                        public void onError(String errMsg) {
                            BookanVoicePlayer.getInstance()
                                    .setPlaylist(voiceList.subList(position, voiceList.size()), pageInfo)
                                    .start(0);
                        }

                        @Override
                        public void onNext(int playIndex, BasePageInfo<AudioInfo> resModel) {
                            BookanVoicePlayer.getInstance()
                                    .setPlaylist(voiceList.subList(position, voiceList.size()), pageInfo)
                                    .start(0);
                        }
                    });

        }
    }

    /**
     * Swaps between the retry container and the two lists. If called before initViews has found
     * the views, the NullPointerException is caught and only printed.
     */
    private void switchErrorView(boolean isError) {
        try {
            if (isError) {
                netErrorContainer.setVisibility(View.VISIBLE);
                voiceRecycler.setVisibility(View.GONE);
                categoryRecycler.setVisibility(View.GONE);
            } else {
                netErrorContainer.setVisibility(View.GONE);
                voiceRecycler.setVisibility(View.VISIBLE);
                categoryRecycler.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_magazine_voice_second_native;
    }

    @Override
    public void initViews() {
        // Must run before initListener and initAdapters, which use these views without null
        // checks.
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        categoryRecycler = (RecyclerView) findView(R.id.rlv_magazine_category);
        voiceRecycler = (RecyclerView) findView(R.id.rlv_magazine_voice);
        netErrorContainer = (LinearLayout) findView(R.id.ll_neterror_container);
        netErrorButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    public void initListener() {
        // A manual pull reloads page 1 of the selected tag. Without a network it shows the error
        // view and ends the refresh animation without any request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    switchErrorView(true);
                    refreshLayout.finishRefresh(1000);
                    return;
                }

                currentPage = 1;
                loadVoices(false, selectedTag);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Example: with page 2 of 3 loaded, page 3 is requested and appended; at page 3 of
                // 3 only the no-data toast appears.
                if (currentPage < lastPage) {
                    currentPage++;

                    loadVoices(true, selectedTag);
                } else {


                    showToast(getResources().getString(R.string.error_no_data_tip));
                    refreshLayout.finishLoadMore(1000);
                }
            }
        });

        // Retry behaves like a pull-to-refresh: page 1 of the current tag, and nothing is
        // requested while offline.
        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    switchErrorView(true);
                    refreshLayout.finishRefresh(1000);
                    return;
                }
                currentPage = 1;
                loadVoices(false, selectedTag);
            }
        });

    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        Log.e("TAGReal", "BookanVoiceMagazineLatestNativeFragment onRealHide");
        // Detaching here stops progress ticks from rebinding rows the user cannot see.
        BookanVoicePlayer.getInstance().removeListener(playerListener);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        Log.e("TAGReal", "BookanVoiceMagazineLatestNativeFragment onRealVisible");
        BookanVoicePlayer.getInstance().addListener(playerListener);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Attaches the listener before the network check, so it is in place even when the first
        // load is skipped.
        BookanVoicePlayer.getInstance().addListener(playerListener);

        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            switchErrorView(true);
            return;
        }

        // Plays only the header animation; the load is started directly by the two lines after it,
        // and loadVoices ends the animation.
        refreshLayout.autoRefreshAnimationOnly();
        currentPage = 1;
        loadVoices(false, selectedTag);
    }

    @Override
    public void onFirstHidden() {
        super.onFirstHidden();
        BookanVoicePlayer.getInstance().removeListener(playerListener);
    }

    @Override
    public void initAdapters() {
        emptyImage.setImageResource(R.mipmap.empty_no_net);

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setColorSchemeColors(Color.BLACK));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));

        voiceRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        voiceRecycler.setNestedScrollingEnabled(false);
        // Built over voiceList and tagList, the same lists loadVoices fills, and each adapter is
        // notified after those lists change.
        voiceAdapter = new VoiceAdapter(getActivity(), voiceList);
        voiceRecycler.setAdapter(voiceAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setNestedScrollingEnabled(false);
        categoryAdapter = new CategoryAdapter(getActivity(), tagList);
        categoryRecycler.setAdapter(categoryAdapter);
    }

    @Override
    public boolean isCacheEnabled() {
        // Returns false, so this fragment opts out of whatever caching the base class offers.
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void parseArguments(Bundle bundle) {
        // Reads the library that newInstance stored under the same key.
        library = bundle.getParcelable("type_libModel");
    }

    /**
     * Binds one audio row: text, cover, subscribe state, play state and progress, along with the
     * click targets for playing, reading the text, subscribing and opening magazine details.
     */
    private class VoiceAdapter extends SuperAdapter<AudioInfo> {

        public VoiceAdapter(Context context, List<AudioInfo> list) {
            super(context, list, R.layout.item_magazine);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final AudioInfo audio) {
            TextView title = (TextView) holder.getView(R.id.tv_title);
            TextView artist = (TextView) holder.getView(R.id.tv_name);
            TextView page = (TextView) holder.getView(R.id.tv_number);
            ImageView cover = (ImageView) holder.getView(R.id.iv_cover);
            final ImageView playStatus = (ImageView) holder.getView(R.id.iv_play_status);
            TextView timeLength = (TextView) holder.getView(R.id.tv_during);
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressBar);
            TextView textRead = (TextView) holder.getView(R.id.bt_text);
            final TextView subscribe = (TextView) holder.getView(R.id.bt_subscribe);

            title.setText(audio.getTitle());
            artist.setText(audio.getExtra().getResource_name());
            page.setText(audio.getExtra().getIssue_name());
            timeLength.setText(StringHelper.formatSeconds(audio.getDuration()));
            // The maximum is the duration times 1000, so the player's position (seconds times
            // 1000) fills the bar: a 180-second audio gives a maximum of 180000.
            progressBar.setMax(audio.getDuration() * 1000);

            // Rows are recycled, so this cancels any loading spin that playVoice started on this
            // view.
            playStatus.animate().rotation(0f).setDuration(0).cancel();

            GlideHelper.with(BookanVoiceMagazineLatestNativeFragment.this)
                    .load(audio.getExtra().getCover())
                    .placeholder(R.drawable.bookan_voice).into(cover);

            // Both states use the same background; only the label tells subscribed from not
            // subscribed.
            if (!"0".equals(PrefsCache.getSubscribeRecord(audio.getExtra().getAlbum_id()))) {
                subscribe.setText(getResources().getString(R.string.app_subscribed));
                subscribe.setBackgroundResource(R.drawable.btn_round_shape_color_main);
            } else {
                subscribe.setText(getResources().getString(R.string.app_subscribe));
                subscribe.setBackgroundResource(R.drawable.btn_round_shape_color_main);
            }

            // The text-reading button shows only for items with a nonzero article id.
            if (audio.getRefer().getArticle_id() != 0) {
                textRead.setVisibility(View.VISIBLE);
            } else {
                textRead.setVisibility(View.GONE);
            }

            AudioInfo currentAudio = null;
            try {
                currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
            } catch (PlayerException e) {
                e.printStackTrace();
            }

            // Only the row equal to the player's current audio shows live state and progress;
            // every other row shows the pause icon and an empty bar.
            if (audio.equals(currentAudio)) {
                if (BookanVoicePlayer.getInstance().isPlayingState()) {
                    playStatus.setImageResource(R.mipmap.news_status_play);
                } else {
                    playStatus.setImageResource(R.mipmap.news_status_pause);
                }

                progressBar.setProgress((int) BookanVoicePlayer.getInstance().getCurrentPosition());
            } else {
                playStatus.setImageResource(R.mipmap.news_status_pause);
                progressBar.setProgress(0);
            }

            textRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int reason = 0;
                    if (position >= SessionHelper.trialCount) {
                        reason = 2;
                    }

                    // Uses the same trial-count rule as playVoice, so text past the trial count is
                    // gated the same way as audio.
                    if (!checkAudioAccess(audio, false,
                            reason)) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("voice_moedl", audio);
                    openPageWithBundle(MagTextActivity.class, bundle);
                }
            });

            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The access check comes before the login-type handling inside
                    // toggleSubscribe, so a failed check stops even the login prompt.
                    if (!checkDefaultPlayAccess(false)) {
                        return;
                    }

                    toggleSubscribe(audio);
                }
            });

            // Cover, artist and issue clicks all open the magazine detail screen with this audio
            // and log the same event.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("catalog_detail_issueinfo_moedl", audio);
                    openPageWithBundle(MagazineInfoActivity.class, bundle1);

                    //大数据打点，进入杂志详情页面
                    ClickResRemark clickResRemark = new ClickResRemark();
                    if (null != library) {
                        clickResRemark.setLibraryType(library.getType());
                        clickResRemark.setLibraryName(library.getName());
                    }
                    ArrayList<ClickResRemark.CateInfo> cateInfos = new ArrayList<ClickResRemark.CateInfo>();

                    ClickResRemark.CateInfo cateInfo = new ClickResRemark.CateInfo();
                    cateInfo.setLevel(1)
                            .setCate(0)
                            .setName("最新文章");
                    cateInfos.add(cateInfo);

                    // The level-1 entry is always sent. The level-2 entry holds the selected tag
                    // id as an int; a non-numeric id throws before the add, so only level 1 goes
                    // out.
                    try {
                        if (null != selectedTag) {
                            cateInfo = new ClickResRemark.CateInfo();
                            cateInfo.setLevel(2)
                                    .setCate(Integer.parseInt(selectedTag.getId()))
                                    .setName(selectedTag.getName());
                            cateInfos.add(cateInfo);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    clickResRemark.setCateList(cateInfos);

                    AliLogV5.getInstance().logMagazineCoverEnterDetail(
                            audio.getRefer().getResource_id(),
                            clickResRemark);
                }
            });

            // Same handler as the cover click, so any change to that handler applies here too.
            artist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("catalog_detail_issueinfo_moedl", audio);
                    openPageWithBundle(MagazineInfoActivity.class, bundle1);

                    //大数据打点，进入杂志详情页面
                    ClickResRemark clickResRemark = new ClickResRemark();
                    if (null != library) {
                        clickResRemark.setLibraryType(library.getType());
                        clickResRemark.setLibraryName(library.getName());
                    }
                    ArrayList<ClickResRemark.CateInfo> cateInfos = new ArrayList<ClickResRemark.CateInfo>();

                    ClickResRemark.CateInfo cateInfo = new ClickResRemark.CateInfo();
                    cateInfo.setLevel(1)
                            .setCate(0)
                            .setName("最新文章");
                    cateInfos.add(cateInfo);

                    try {
                        if (null != selectedTag) {
                            cateInfo = new ClickResRemark.CateInfo();
                            cateInfo.setLevel(2)
                                    .setCate(Integer.parseInt(selectedTag.getId()))
                                    .setName(selectedTag.getName());
                            cateInfos.add(cateInfo);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    clickResRemark.setCateList(cateInfos);

                    AliLogV5.getInstance().logMagazineCoverEnterDetail(
                            audio.getRefer().getResource_id(),
                            clickResRemark);
                }
            });

            // Same handler as the cover click, so any change to that handler applies here too.
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("catalog_detail_issueinfo_moedl", audio);
                    openPageWithBundle(MagazineInfoActivity.class, bundle1);

                    //大数据打点，进入杂志详情页面
                    ClickResRemark clickResRemark = new ClickResRemark();
                    if (null != library) {
                        clickResRemark.setLibraryType(library.getType());
                        clickResRemark.setLibraryName(library.getName());
                    }
                    ArrayList<ClickResRemark.CateInfo> cateInfos = new ArrayList<ClickResRemark.CateInfo>();

                    ClickResRemark.CateInfo cateInfo = new ClickResRemark.CateInfo();
                    cateInfo.setLevel(1)
                            .setCate(0)
                            .setName("最新文章");
                    cateInfos.add(cateInfo);

                    try {
                        if (null != selectedTag) {
                            cateInfo = new ClickResRemark.CateInfo();
                            cateInfo.setLevel(2)
                                    .setCate(Integer.parseInt(selectedTag.getId()))
                                    .setName(selectedTag.getName());
                            cateInfos.add(cateInfo);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    clickResRemark.setCateList(cateInfos);

                    AliLogV5.getInstance().logMagazineCoverEnterDetail(
                            audio.getRefer().getResource_id(),
                            clickResRemark);
                }
            });

            playStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(position, audio, playStatus);
                }
            });
            // Tapping anywhere on the row does the same as tapping the play icon.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(position, audio, playStatus);
                }
            });
        }
    }

    /**
     * Draws the horizontal tag row and highlights the selected tag with bold 16-size text against
     * 14 for the others. A tap switches the tag and reloads page 1 of the voice list.
     */
    private class CategoryAdapter extends SuperAdapter<MagazineTagModel> {

        /**
         * Starts at 0, the position of the default tag that loadVoices puts at the front.
         */
        private int selectedPosition;

        public CategoryAdapter(Context context, List<MagazineTagModel> list) {
            super(context, list, R.layout.item_category);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final MagazineTagModel tag) {
            TextView name = (TextView) holder.getView(R.id.tv_category_name);
            name.setText(tag.getName());
            name.setSelected(selectedPosition == position);
            name.getPaint().setFakeBoldText(selectedPosition == position);
            name.setTextSize(selectedPosition == position ? 16f : 14f);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection and selectedTag change before the network check, so a later
                    // refresh or retry loads this tag even when this tap could not.
                    selectedPosition = position;
                    selectedTag = tag;
                    // Rebinds every tag so the old selection loses its highlight and the new one
                    // gains it.
                    notifyDataSetChanged();

                    refreshLayout.autoRefreshAnimationOnly();

                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        showToast(getResources().getString(R.string.net_error));
                        switchErrorView(true);
                        refreshLayout.finishRefresh(1000);
                        return;
                    }

                    currentPage = 1;
                    // Loading with inLoadMode false replaces the voice list and rebuilds the page
                    // labels for the new tag's total.
                    loadVoices(false, selectedTag);

                    // The tab click is logged only after the load has started; a tap while offline
                    // returns earlier and is not logged.
                    ClickTabRemark clickTabRemark = new ClickTabRemark();
                    if (null != library) {
                        clickTabRemark.setLibraryType(library.getType());
                        clickTabRemark.setLibraryName(library.getName());
                    }
                    ArrayList<ClickTabRemark.CateInfo> cateInfos = new ArrayList<ClickTabRemark.CateInfo>();

                    ClickTabRemark.CateInfo cateInfo = new ClickTabRemark.CateInfo();
                    cateInfo.setLevel(1)
                            .setCate(0)
                            .setName("最新文章");
                    cateInfos.add(cateInfo);

                    try {
                        if (null != selectedTag) {
                            cateInfo = new ClickTabRemark.CateInfo();
                            cateInfo.setLevel(2)
                                    .setCate(Integer.parseInt(selectedTag.getId()))
                                    .setName(selectedTag.getName());
                            cateInfos.add(cateInfo);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    clickTabRemark.setCateList(cateInfos);

                    //点击杂志目录tab大数据上报
                    AliLogV5.getInstance().logClickTab(6001, clickTabRemark);
                }
            });
        }
    }
}
