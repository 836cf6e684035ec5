/*
 * Shows a paged list of the latest news audio items with pull-to-refresh, load-more, a
 * network-error panel and tap-to-play. loadNews fetches 20 items per page on an IO thread and
 * handles the result on the main thread. The result replaces or extends audioList, the same list
 * NewsAdapter draws. Each row asks the shared BookanVoicePlayer whether it holds the current file,
 * to draw its icon and progress. The fragment listens to the player only while visible, and player
 * callbacks redraw the list. Between onCreate and onDestroy it is also registered on EventBus for
 * PlayEvent auto-play.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.event.PlayEventModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.util.StringHelper;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookanVoiceNewsNativeFragment extends BookanVoiceBaseFragment implements PlayerCallback {

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private NewsAdapter adapter;

    private LinearLayout netErrorContainer;
    private Button retryButton;
    private ImageView emptyImage;

    /**
     * The 1-based page requested next. Load-more raises it before the request, a failed load-more
     * lowers it again, and a successful response overwrites it with the server's current page.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until the first success, so a load-more before then shows the no-data tip because 1
     * < 0 is false.
     */
    private int lastPage;

    /**
     * This same instance is handed to NewsAdapter, so changes here followed by
     * notifyDataSetChanged update the view. Slices of it become the player's playlist.
     */
    private List<AudioInfo> audioList = new ArrayList<>();

    /**
     * isPullLoadMore picks both append versus replace and which indicator to close: finishLoadMore
     * for load-more, finishRefresh otherwise.
     */
    private void loadNews(boolean isPullLoadMore) {

        String api = "voice/tt/units/latest";
        addSubscription(RetrofitManager.getService()
                .getAllNews(api, SessionHelper.getInstanceId(), 20, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<AudioInfo>>>() {

                    @Override
                    protected void showMessage(String message, int code) {
                        showToast(message);
                        setErrorVisible(true);
                        // Rolls back the increment made before the request: page 3 fails,
                        // currentPage returns to 2, and the next load-more asks for 3 again.
                        if (isPullLoadMore) {
                            currentPage--;
                        }
                        if (null != refreshLayout) {
                            if (!isPullLoadMore) {
                                // SmartRefreshLayout closes the indicator after the given delay in
                                // milliseconds.
                                refreshLayout.finishRefresh(2000);
                            } else {
                                refreshLayout.finishLoadMore(2000);
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<AudioInfo>> response) {
                        BasePageInfo<AudioInfo> pageInfo = response.data;
                        currentPage = pageInfo.getCurrent_page();
                        lastPage = pageInfo.getLast_page();
                        // A refresh clears first, so the list then holds only the returned page; a
                        // load-more appends to what is shown.
                        if (!isPullLoadMore) {
                            audioList.clear();
                        }
                        audioList.addAll(pageInfo.getList());
                        setErrorVisible(false);
                        refreshAdapter();
                        if (null != refreshLayout) {
                            if (!isPullLoadMore) {
                                refreshLayout.finishRefresh(2000);
                            } else {
                                refreshLayout.finishLoadMore(2000);
                            }
                        }
                    }
                }));
    }

    private void refreshAdapter() {
        // Guards player callbacks that arrive before initAdapters has created the adapter.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If the tapped item plays the player's current file, togglePlayPause pauses or resumes it.
     * Otherwise the playlist becomes the items from the tapped position to the end and starts at
     * its first entry. For example, tapping position 3 of 10 queues items 3 to 9 and plays item 3.
     * If getCurrentAudio throws, currentAudio stays null and the new-playlist path runs.
     */
    private void togglePlay(int position, AudioInfo audioInfo, ImageView playStatus) {
        AudioInfo currentAudio = null;
        try {
            currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
        } catch (PlayerException e) {
            e.printStackTrace();
        }
        // The loading icon spins for 8 seconds unless a rebind cancels it first in onBind.
        playStatus.setImageResource(R.mipmap.play_plybar_btn_loading);
        playStatus.animate().rotation(360).setDuration(8000).start();

        // File comparison: pause or resume happens only when the clicked item's file matches the
        // player's current file, as in the adapter's playing check.
        if (currentAudio != null && !TextUtils.isEmpty(audioInfo.getFile()) && !TextUtils.isEmpty(currentAudio.getFile()) && audioInfo.getFile().equals(currentAudio.getFile())) {
            BookanVoicePlayer.getInstance().togglePlayPause();
        } else {
            BookanVoicePlayer.getInstance()
                    .setPlaylistNoPage(audioList.subList(position, audioList.size()))
                    .start(0);
        }
    }

    @Override
    public void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.rlv_news);
        netErrorContainer = (LinearLayout) findView(R.id.ll_neterror_container);
        retryButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    @Override
    public void initData() {
        // When offline, the error panel is shown and no request or refresh indicator is started.
        if (!NetworkUtil.isConnected(getActivity())) {
            setErrorVisible(true);
            return;
        }

        currentPage = 1;
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
        loadNews(false);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!NetworkUtil.isConnected(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    setErrorVisible(true);
                    BookanVoiceNewsNativeFragment.this.refreshLayout.finishRefresh(1000);
                    return;
                }
                // A pull refresh always reloads from page 1.
                currentPage = 1;
                loadNews(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Loads only while pages remain: current 2 and last 5 requests page 3, while
                // current 5 and last 5 shows the no-data tip.
                if (currentPage < lastPage) {
                    currentPage += 1;
                    loadNews(true);
                } else {
                    showToast(getResources().getString(R.string.error_no_data_tip));
                    BookanVoiceNewsNativeFragment.this.refreshLayout.finishLoadMore(1000);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as pull refresh: offline shows the panel, online reloads page 1.
                if (!NetworkUtil.isConnected(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    setErrorVisible(true);
                    BookanVoiceNewsNativeFragment.this.refreshLayout.finishRefresh(1000);
                    return;
                }
                currentPage = 1;
                loadNews(false);
            }
        });

    }

    @Override
    public void onFirstHidden() {
        super.onFirstHidden();
        // Player registration is paired with these visibility callbacks, so the list redraws from
        // player events only while shown.
        BookanVoicePlayer.getInstance().removeListener(this);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        BookanVoicePlayer.getInstance().addListener(this);
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        BookanVoicePlayer.getInstance().removeListener(this);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        BookanVoicePlayer.getInstance().addListener(this);
    }

    @Override
    public void initAdapters() {
        // The error panel's image is the no-network picture.
        emptyImage.setImageResource(R.mipmap.empty_no_net);

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setColorSchemeColors(Color.BLACK));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        // Passes audioList itself, not a copy, so the adapter sees every change loadNews makes.
        adapter = new NewsAdapter(getActivity(), audioList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Auto-plays the news list from the event's index, starting at the item with the event's id if present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PlayEvent(PlayEventModel playEventModel) {
        int play_index = playEventModel.getPlay_index();
        boolean play_auto = playEventModel.isPlay_auto();
        // Ignored unless the event carries an index and asks for auto play.
        if (play_index == -1 || !play_auto) {
            return;
        }
        // play_index must lie between 0 and audioList.size(), or subList throws.
        List<AudioInfo> subList = audioList.subList(play_index, audioList.size());
        int position = 0;
        // An id of 0 skips the search and starts at the slice's first item. Otherwise the item
        // with that id is found: play_index 2 with the id at audioList[5] gives position 3.
        if (playEventModel.getId() != 0) {
            try {
                for (int i = 0, size = subList.size(); i < size; i++) {
                    if (playEventModel.getId() == subList.get(i).getId()) {
                        position = i;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        BookanVoicePlayer.getInstance().setPlaylistNoPage(subList).start(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered across visibility changes, so PlayEvent is delivered on the main thread
        // even while hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public void onStateChanged(int playMode) {

    }

    @Override
    public void onBufferingUpdate(int time) {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public boolean onError(int what, String message) {
        // Only error code 3000 is shown to the user; false is returned for every code.
        if (what == 3000) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onPlayerPause() {
        // Redraws so the paused row switches to the pause icon.
        refreshAdapter();
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onAudioChanged(AudioInfo lastPlayingAudio) {
        // Redraws so the previous row is reset and the new one marked.
        refreshAdapter();
    }

    @Override
    public void onProgress(long seek) {
        // Redraws every row on each progress tick so the current row's bar advances.
        refreshAdapter();
    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onLoading() {

    }

    private class NewsAdapter extends SuperAdapter<AudioInfo> {

        public NewsAdapter(Context context, List<AudioInfo> items) {
            // Each row uses the item_news layout.
            super(context, items, R.layout.item_news);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int layoutPosition, final AudioInfo item) {
            TextView news_title = holder.getView(R.id.tv_news_title);
            TextView news_time = holder.getView(R.id.tv_news_time);
            final ImageView news_play_status = holder.getView(R.id.iv_news_play_status);
            TextView news_during = holder.getView(R.id.tv_news_during);
            ProgressBar progressBar = holder.getView(R.id.progressBar);

            // Titles are parsed as HTML before display.
            news_title.setText(Html.fromHtml(item.getTitle()));
            news_time.setText(item.getExtra().getFriendly_time());
            news_during.setText(StringHelper.formatSeconds(item.getDuration()));
            // The bar's maximum is the duration times 1000 (90 gives 90000), and its progress is
            // set straight from getCurrentPosition below.
            progressBar.setMax(item.getDuration() * 1000);

            // Rows are recycled, so any spin left from togglePlay on this view is cancelled before
            // it is redrawn.
            news_play_status.animate().rotation(0).setDuration(0).cancel();

            AudioInfo currentAudio = null;
            try {
                currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
            } catch (PlayerException e) {
            }
            // A row counts as current only when both file strings are non-empty and equal, the
            // same rule togglePlay uses. Non-current rows show the pause icon with zero progress.
            if (currentAudio != null && !TextUtils.isEmpty(item.getFile()) && !TextUtils.isEmpty(currentAudio.getFile()) && item.getFile().equals(currentAudio.getFile())) {
                if (BookanVoicePlayer.getInstance().isPlayingState()) {
                    news_play_status.setImageResource(R.mipmap.news_status_play);
                } else {
                    news_play_status.setImageResource(R.mipmap.news_status_pause);
                }
                progressBar.setProgress((int) BookanVoicePlayer.getInstance().getCurrentPosition());
            } else {
                news_play_status.setImageResource(R.mipmap.news_status_pause);
                progressBar.setProgress(0);
            }
            // The icon and the whole row do the same thing, using the position captured when the
            // row was bound.
            news_play_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlay(layoutPosition, item, news_play_status);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlay(layoutPosition, item, news_play_status);
                }
            });

        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_news_native;
    }

    /**
     * Exactly one of the error panel and the list is visible after each call.
     */
    private void setErrorVisible(boolean isVisible) {
        if (isVisible) {
            netErrorContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            netErrorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
