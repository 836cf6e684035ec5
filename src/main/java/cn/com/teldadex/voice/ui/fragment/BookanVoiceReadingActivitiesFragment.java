/*
 * Shows one album's audio items as a paged, pull-to-refresh list whose rows play or pause through
 * the shared BookanVoicePlayer singleton. A load starts from initData, a pull refresh, load-more
 * or the retry button, and each goes through loadData. loadData fetches the collection info and
 * then one 20-item page, and ReadingActivitiesLoadCallback passes the result to onPageLoaded.
 * onPageLoaded adds the items to audioList, which the adapter reads directly. currentPage,
 * lastPage, total and pageTitles are shared between loading and playback, because togglePlay hands
 * them to the player with the playlist. Player callbacks only redraw rows so the play icons follow
 * the player's state.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.ui.activity.ToolbarCommonActivity;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.util.NetworkUtil;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperViewHolder;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 亲朗活动列表
 */
public class BookanVoiceReadingActivitiesFragment extends BookanVoiceBaseFragment implements PlayerCallback
{

    private ImageView coverImage;
    private TextView titleText;
    private TextView orgText;
    private TextView countText;
    private RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;

    private LinearLayout netErrorContainer;
    private Button netErrorButton;

    private AudioInfo audioInfo;
    private ReadingActivitiesAdapter adapter;
    private List<AudioInfo> audioList = new ArrayList<>();
    /**
     * 1-based page that loadData requests next. Load-more increments it before the request, and
     * ReadingActivitiesLoadCallback decrements it again if that request fails.
     */
    protected int currentPage = 1;
    protected int lastPage;
    protected int total;
    /**
     * Built only while it is empty, from the first page that loads, and never cleared here, so a
     * later refresh keeps the existing titles.
     */
    protected List<String> pageTitles = new ArrayList<>();
    /**
     * Assigned inside the flatMap on the io scheduler before the units request is made.
     * ReadingActivitiesLoadCallback and onPageLoaded read it afterwards on the main thread.
     */
    CollectionInfo collectionInfo;
    private ImageView emptyImage;
    /**
     * One-shot flag from the arguments. It is cleared the first time a non-append page starts
     * playback.
     */
    private boolean autoPlay;

    /**
     * Runs on the main thread from the load callbacks. It copies the paging fields from the
     * response, fills pageTitles once, merges the page into audioList, updates the header views,
     * and then ends the refresh or load-more animation.
     */
    final void onPageLoaded(boolean append, BasePageInfo<AudioInfo> data)
    {

        currentPage = data.getCurrent_page();
        lastPage = data.getLast_page();
        total = data.getTotal();

        // Page ranges assume 20 items per page, matching the size loadData requests. For example,
        // with total 45 and lastPage 3 the loop yields 1-20 and 21-40, and the last page gives
        // count 41 and last = 41 + 45 - 40 - 1 = 45.
        if (pageTitles.size() == 0)
        {
            int count = 1;
            int last = 0;
            for (int i = 0; i < lastPage; i++)
            {
                count = last + 1;
                last = count + 20 - 1;
                if (i == lastPage - 1)
                {
                    last = count + total - (lastPage - 1) * 20 - 1;
                }
                String item = String.format(getResources().getString(R.string.catalog_page_num), count, last);
                pageTitles.add(item);
            }
        }

        // A refresh or first load (append false) replaces the list, and load-more adds to it.
        if (!append)
        {
            audioList.clear();
        }
        List<AudioInfo> list = new ArrayList<>();
        for (AudioInfo a : data.getList())
        {
            a.getExtra().setAlbum_id(collectionInfo.getId());
            a.getExtra().setResource_name(collectionInfo.getExtra().getResource_name());
            // The branch tests the album type of the argument item audioInfo, not collectionInfo.
            // Type 1 puts the collection name in issue_name; any other type overwrites
            // resource_name with it.
            if (1 == audioInfo.getAlbum_type())
            {
                a.getExtra().setIssue_name(collectionInfo.getName());
            } else
            {
                a.getExtra().setResource_name(collectionInfo.getName());
            }
            list.add(a);
        }
        audioList.addAll(list);

        // audioList is already updated at this point. When the fragment is detached, the views,
        // the adapter notify and the refresh-layout finish are all skipped.
        if (getActivity() == null)
        {
            return;
        }

        if (collectionInfo != null)
        {
            GlideHelper.with(getActivity())
                    .load(collectionInfo.getCover())
                    .into(coverImage);
            titleText.setText(collectionInfo.getName());
            orgText.setText(collectionInfo.getExtra().getOrg_name());
            ((ToolbarCommonActivity) getActivity()).setToolbarTitle(collectionInfo.getName());
            countText.setText("作品数量：" + collectionInfo.getTotal());
        }

        showErrorView(false);

        notifyAdapter();

        // 网页带 autoPlay 打开（kt_detail）：首页加载后从第一条播放
        if (autoPlay && !append && audioList.size() > 0)
        {
            // The flag is cleared before playing, so a later refresh does not start playback
            // again. A throwaway ImageView receives the loading icon and animation because there
            // is no bound row view to use.
            autoPlay = false;
            togglePlay(0, audioList.get(0), new ImageView(getActivity()));
        }

        if (refreshLayout != null)
        {
            if (append)
            {
                // The argument is the delay in milliseconds before the footer or header animation
                // closes.
                refreshLayout.finishLoadMore(2000);
            } else
            {
                refreshLayout.finishRefresh(2000);
            }
        }
    }

    /**
     * The Bundle is later read by parseArguments for the auto-play flag and the starting
     * AudioInfo.
     */
    public static BookanVoiceReadingActivitiesFragment newInstance(Bundle arg)
    {
        BookanVoiceReadingActivitiesFragment fragment = new BookanVoiceReadingActivitiesFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Two chained requests: album info first, then page currentPage of the album's units with 20
     * per page. Both use the album_id of the argument item. Results are observed on the main
     * thread by a ReadingActivitiesLoadCallback that carries the append flag.
     */
    private void loadData(boolean append)
    {
        addSubscription(RetrofitManager.getService()
                .getCollectionInfo("voice/album/info", audioInfo.getExtra().getAlbum_id())
                .flatMap(new Func1<BaseResponse<CollectionInfo>, Observable<BaseResponse<BasePageInfo<AudioInfo>>>>()
                {
                    @Override
                    public Observable<BaseResponse<BasePageInfo<AudioInfo>>> call(BaseResponse<CollectionInfo> basePageInfoBaseResponse)
                    {
                        collectionInfo = basePageInfoBaseResponse.data;
                        return RetrofitManager.getService()
                                .getCollectionAudioList("voice/album/units", audioInfo.getExtra().getAlbum_id(), currentPage, 20);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReadingActivitiesLoadCallback(this, append)));
    }

    private void notifyAdapter()
    {
        // The adapter stays null until initAdapters runs, and player callbacks can arrive before
        // that.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews()
    {
        coverImage = (ImageView) findView(R.id.iv_cover);
        titleText = (TextView) findView(R.id.tv_title);
        orgText = (TextView) findView(R.id.tv_org);
        countText = (TextView) findView(R.id.tv_count);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.rlv_news);
        netErrorContainer = (LinearLayout) findView(R.id.ll_neterror_container);
        netErrorButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    public void initData()
    {
        // When offline, the error view is shown and no request is made.
        if (!NetworkUtil.isNetworkAvailable(getActivity()))
        {
            showErrorView(true);
            return;
        }
        loadData(false);
    }

    @Override
    public void initListener()
    {

        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                if (!NetworkUtil.isNetworkAvailable(getActivity()))
                {
                    showToast(getResources().getString(R.string.net_error));
                    showErrorView(true);
                    BookanVoiceReadingActivitiesFragment.this.refreshLayout.finishRefresh(1000);
                    return;
                }
                // Resets to page 1 so the response replaces the list.
                currentPage = 1;
                loadData(false);
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
                // Requests only while pages remain. At or past the last page it shows a
                // no-more-data toast and closes the footer.
                if (currentPage < lastPage)
                {
                    currentPage++;
                    loadData(true);
                } else
                {
                    showToast(getResources().getString(R.string.error_no_data_tip));
                    BookanVoiceReadingActivitiesFragment.this.refreshLayout.finishLoadMore(1000);
                }

            }
        });


        // The retry button behaves like a pull refresh: it checks the network, then reloads from
        // page 1.
        netErrorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!NetworkUtil.isNetworkAvailable(getActivity()))
                {
                    showToast(getResources().getString(R.string.net_error));
                    showErrorView(true);
                    refreshLayout.finishRefresh(1000);
                    return;
                }
                currentPage = 1;
                loadData(false);
            }
        });
    }

    @Override
    public void initAdapters()
    {
        emptyImage.setImageResource(R.mipmap.empty_no_net);

        MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeColors(Color.BLACK);

        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is given audioList itself, so changes made in onPageLoaded appear after
        // notifyAdapter.
        adapter = new ReadingActivitiesAdapter(getActivity(), audioList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Registered for the whole fragment lifetime and removed in onDestroy. Without that
        // removal the singleton would keep calling this fragment.
        BookanVoicePlayer.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BookanVoicePlayer.getInstance().removeListener(this);
    }

    @Override
    public void parseArguments(Bundle arg)
    {
        // A missing flag reads as false, so auto-play is off by default.
        autoPlay = arg.getBoolean("reading_activities_auto_play");
        audioInfo = arg.getParcelable("catalog_detail_issueinfo_moedl");
        // Without an item there is no album id to load, so the host activity is closed.
        if (audioInfo == null)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onAudioChanged(AudioInfo currentAudioInfo)
    {
        notifyAdapter();
    }

    /**
     * Plays or pauses a row. Rows at index SessionHelper.trialCount and above are checked with
     * access mode 2, earlier rows with 0.
     */
    private void togglePlay(int position, AudioInfo item, ImageView coverImage)
    {
        if (!checkAudioAccess(item, false, position >= SessionHelper.trialCount ? 2 : 0))
        {
            return;
        }
        // The tapped row's status icon switches to a loading image and rotates 360 degrees over 8
        // seconds.
        coverImage.setImageResource(R.mipmap.play_plybar_btn_loading);
        coverImage.animate().rotation(360).setDuration(8000).start();


        AudioInfo curAudio = null;
        try
        {
            // If the player throws, curAudio stays null and the tap is treated as a new selection.
            curAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
        } catch (PlayerException e)
        {
            e.printStackTrace();
        }
        // Items are matched by AudioInfo.equals (id and album type), so a reloaded copy of the
        // playing audio toggles; otherwise the whole audioList becomes the playlist together with
        // the paging data.
        if (item.equals(curAudio))
        {
            BookanVoicePlayer.getInstance().togglePlayPause();
        } else
        {
            BookanVoicePageInfoModel model = new BookanVoicePageInfoModel();
            // The limit is set to currentPage, which is the last page loaded, together with the
            // total count, the page count and the range titles.
            model.setLimit(currentPage)
                    .setCount(total)
                    .setPageCount(lastPage).setmPages(pageTitles);

            BookanVoicePlayer.getInstance()
                    .setPlaylist(audioList, model)
                    .start(position);
        }
    }

    @Override
    public boolean onError(int errorCode, String errorMsg)
    {
        // Only error code 3000 shows its message. Every code returns false.
        if (errorCode == 3000)
        {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    final void showErrorView(boolean show)
    {
        // The error container and the list are shown alternately, never both at once.
        if (show)
        {
            netErrorContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else
        {
            netErrorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_reading_activities;
    }

    @Override
    public void onProgress(long currentPosition)
    {
        // Every progress tick rebinds all rows so the play icons stay current.
        notifyAdapter();
    }

    @Override
    public void onLoaded()
    {

    }

    @Override
    public void onPlayerStart()
    {

    }

    @Override
    public void onCompletion()
    {

    }

    @Override
    public void onStateChanged(int playMode)
    {

    }


    @Override
    public void onPlayerPause()
    {
        notifyAdapter();
    }

    @Override
    public void onLoading()
    {

    }

    @Override
    public void onPlayerStop()
    {

    }

    @Override
    public void onBufferingUpdate(int interval)
    {

    }

    /**
     * Binds each audio row: a rank badge, the cover, the title, the user name, the duration and a
     * play/pause button linked to togglePlay.
     */
    private class ReadingActivitiesAdapter extends org.byteam.superadapter.SuperAdapter<AudioInfo>
    {

        public ReadingActivitiesAdapter(Context context, List<AudioInfo> items)
        {
            super(context, items, R.layout.item_reading_act);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int viewType, final int position, final AudioInfo item)
        {
            TextView tvRank = (TextView) holder.getView(R.id.tv_rank);
            ImageView ivImage = (ImageView) holder.getView(R.id.iv_image);
            TextView tvAudioTitle = (TextView) holder.getView(R.id.tv_article_title);
            TextView tvUsername = (TextView) holder.getView(R.id.tv_user_name);
            TextView tvDuration = (TextView) holder.getView(R.id.tv_duration);
            final ImageView ivPlayStatus = (ImageView) holder.getView(R.id.iv_play_status);

            int rank = position + 1;
            int color = Color.parseColor("#D9D9D9");
            tvRank.setText(String.valueOf(rank));
            // Ranks 1 to 3 get their own badge colours, and every later rank keeps the grey
            // default.
            if (rank == 1)
            {
                color = Color.parseColor("#E2B436");
            } else if (rank == 2)
            {
                color = Color.parseColor("#A5BDD5");
            } else if (rank == 3)
            {
                color = Color.parseColor("#C1AD4D");
            }
            // The cast requires the tv_rank background in item_reading_act to be a
            // GradientDrawable (a shape drawable); anything else throws ClassCastException.
            GradientDrawable done = (GradientDrawable) tvRank.getBackground();
            done.setColor(color);

            tvAudioTitle.setText(item.getTitle());
            tvUsername.setText(item.getExtra().getUsername());
            tvDuration.setText(StringHelper.formatSeconds(item.getDuration()));

            GlideHelper.with(getContext())
                    .load(item.getExtra().getCover())
                    .thumbnail(GlideHelper.with(getContext()).load(R.mipmap.icon_about_us).circleCrop())
                    .circleCrop()
                    .into(ivImage);

            // 获取当前正在播放的音频
            AudioInfo playerInfoModel = null;
            try
            {
                playerInfoModel = BookanVoicePlayer.getInstance().getCurrentAudio();
            } catch (PlayerException e)
            {
                e.printStackTrace();
            }
            // The playing row is matched by id only. The row shows the playing icon only while the
            // player is in its playing state, and every other row shows the pause icon.
            if (playerInfoModel != null && playerInfoModel.getId() == item.getId())
            {
                if (BookanVoicePlayer.getInstance().isPlayingState())
                {
                    ivPlayStatus.setImageResource(R.mipmap.reading_playing);
                } else
                {
                    ivPlayStatus.setImageResource(R.mipmap.reading_pause);
                }
            } else
            {
                ivPlayStatus.setImageResource(R.mipmap.reading_pause);
            }
            // The listener is replaced on each bind, so it always captures the current position,
            // item and icon view.
            ivPlayStatus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    togglePlay(position, item, ivPlayStatus);
                }
            });
        }
    }
}
