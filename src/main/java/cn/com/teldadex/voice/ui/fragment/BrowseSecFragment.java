/*
 * Shows the user's recently played audio items in a pull-to-refresh list where a row can be
 * played, a single item deleted or the whole list cleared. In onCreate it registers with the
 * shared player singleton, so that onAudioChanged redraws rows and moves the highlight to the
 * current item, and it unregisters in onDestroy. Loading depends on SessionHelper.loginType: type
 * 1 fetches from the server, merges audios and voices, sorts them newest first and reconciles the
 * local store through syncRecentData; type 2 reads only the saved local list. Every change to the
 * shared voices list is followed by updateViews, which notifies the adapter and switches between
 * the empty, error and list panels.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.event.FinishEvent;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.manager.RecordSyncManager;
import cn.com.teldadex.voice.model.BookanVoiceModel;
import cn.com.teldadex.voice.model.RecentReadBookanVoiceModel;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.UserIssueInfos;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.util.IssueInfoConverter;
import cn.com.teldadex.voice.util.NetworkUtil;
import cn.com.teldadex.voice.model.v2.AudioInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

/**
 * Of the player callbacks, only onAudioChanged does any work; the rest have empty bodies.
 */
public class BrowseSecFragment extends BookanVoiceBaseFragment implements PlayerCallback {

    /**
     * This same list is handed to RecentReadAdapter, and the class only ever changes it in place
     * with clear, addAll and remove before calling updateViews.
     */
    private List<BookanVoiceModel> voices = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout bottomBar;
    private TextView voiceNumText;
    private TextView deleteText;
    private RecentReadAdapter adapter;
    private LinearLayout netErrorContainer;
    private Button netErrorButton;
    private ImageView emptyImage;
    private LinearLayout dataEmptyContainer;
    private Button dataEmptyButton;
    private ImageView dataEmptyImage;

    private UserIssueInfos userIssueInfos;

    /**
     * May be null if the player singleton is not available, so most uses check it first.
     */
    private BookanVoicePlayer audioService;
    //从服务端返回
    private Map<String, BookanVoiceModel> idToVoiceMap = new HashMap<>();
    //保存在本地的recentlist
    private Map<String, BookanVoiceModel> recentVoiceMap = new HashMap<>();
    /**
     * Comma-separated ids rebuilt by collectSelectedIds on each clearAll: resource type 5 ids go
     * here and type 1 ids into selectedVoiceIds.
     */
    private String selectedAudioIds = "";
    private String selectedVoiceIds = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener added here is removed in onDestroy, so callbacks stop once the fragment is
        // gone.
        audioService = BookanVoicePlayer.getInstance();
        if (audioService != null) {
            audioService.addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioService != null) {
            audioService.removeListener(this);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_browse_sec;
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_recent);
        recyclerView = (RecyclerView) findView(R.id.rv_recent_read);
        bottomBar = (LinearLayout) findView(R.id.ll_recent_read_bottom);
        voiceNumText = (TextView) findView(R.id.tv_recent_read_voice_num);
        deleteText = (TextView) findView(R.id.tv_recent_read_voice_delete);
        netErrorContainer = (LinearLayout) findView(R.id.ll_neterror_container);
        netErrorButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        dataEmptyContainer = (LinearLayout) findView(R.id.ll_dataempty_container);
        dataEmptyButton = (Button) findView(R.id.btn_data_empty);
        dataEmptyImage = (ImageView) findView(R.id.iv_data_empty);
    }

    @Override
    public void initAdapters() {
        // The list-empty image and the data-empty panel image show the same drawable.
        emptyImage.setImageResource(R.mipmap.empty_browse);
        dataEmptyImage.setImageResource(R.mipmap.empty_browse);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new RecentReadAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always takes the full path: for login type 1 that means a fresh server
                // request rather than the local list.
                loadData(true);
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });

        dataEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a FinishEvent on the default bus for whatever subscriber reacts to it; the
                // fragment itself does nothing more here.
                EventBus.getDefault().post(new FinishEvent());

            }
        });
        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the network error panel repeats the same first-load path as a pull to
                // refresh.
                loadData(true);
            }
        });
    }

    @Override
    public void initData() {
        loadData(true);
    }

    /**
     * @param isFirst 为 true 时，sourceType 为 1 先请求接口，失败则加载本地数据；否则直接加载本地数据。
     */
    private void loadData(boolean isFirst) {
        // With isFirst false, no network request is made: type 1 reads the local recent list and
        // type 2 reads the saved list.
        if (isFirst) {
            // Only login types 1 and 2 are handled; for any other value the list and the views are
            // left untouched.
            if (SessionHelper.loginType == 1) {
                setRefreshing(true);
                // observeOn the main thread makes both callbacks run on the UI thread, which they
                // need because they touch views and the adapter's list.
                addSubscription(RetrofitManager.getService().getUserRecentDatas
                        ("uc/userInfoList", SessionHelper.getToken(), 2, "5,8")
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<UserIssueInfos>>() {
                            @Override
                            protected void onSuccess(BaseResponse<UserIssueInfos> response) {
                                setRefreshing(false);
                                UserIssueInfos userIssueInfos = response.data;
                                // Clearing first keeps repeated refreshes from stacking
                                // duplicates, and a null audios or voices list is just skipped.
                                voices.clear();
                                if (userIssueInfos.getAudios() != null) {
                                    voices.addAll(userIssueInfos.getAudios());
                                }
                                if (userIssueInfos.getVoices() != null) {
                                    voices.addAll(userIssueInfos.getVoices());
                                }
                                //按time降序排序
                                Collections.sort(voices, new Comparator() {
                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        // Example: if a has time 100 and b has time 200,
                                        // Long.compare(200, 100) returns 1, so a sorts after b.
                                        BookanVoiceModel a = (BookanVoiceModel) lhs;
                                        BookanVoiceModel b = (BookanVoiceModel) rhs;
                                        // The two long times are compared directly; newest first
                                        // (larger time sorts earlier).
                                        return Long.compare(b.getTime(), a.getTime());
                                    }
                                });
                                // Sorting comes first on purpose: syncRecentData keeps the first
                                // item per key, and after the sort that is the newest one.
                                syncRecentData();
                                updateViews(true);
                            }

                            @Override
                            protected void showMessage(String message, int code) {
                                setRefreshing(false);
                                // For code 3 the current list is kept as it is and only the panels
                                // are refreshed; for any other code the local recent list replaces
                                // it.
                                if (code != 3) {
                                    voices.clear();
                                    List<RecentReadBookanVoiceModel> listTmp = RecordSyncManager.getInstance().getLocalRecentList();
                                    if (listTmp != null && listTmp.size() > 0) {
                                        voices.addAll(listTmp);
                                    }
                                    updateViews(true);
                                } else {
                                    updateViews(true);
                                }
                            }
                        }));
            } else if (SessionHelper.loginType == 2) {
                // Guest-style type 2 never calls the server; the saved list is the only source.
                List<RecentReadBookanVoiceModel> list = RecordSyncManager.getInstance().getSavedRecentList();
                voices.clear();
                voices.addAll(list);
                updateViews(true);
            }
        } else {
            if (SessionHelper.loginType == 1) {
                List<RecentReadBookanVoiceModel> list = RecordSyncManager.getInstance().getLocalRecentList();
                voices.clear();
                voices.addAll(list);
                updateViews(true);
            } else if (SessionHelper.loginType == 2) {
                List<RecentReadBookanVoiceModel> list = RecordSyncManager.getInstance().getSavedRecentList();
                voices.clear();
                voices.addAll(list);
                updateViews(true);
            }
        }
    }

    /**
     * Four fields make up the key, so one id with a different resource type, resource or issue
     * counts as a separate entry; for example id 7, type 5, resource 12, issue 3 gives "7_5_12_3".
     */
    private String getVoiceKey(BookanVoiceModel model) {
        return model.getId() + "_" + model.getResourceType() + "_" + model.getResourceId() + "_" + model.getIssueId();
    }

    /**
     * Makes the local store match the server result. Local entries whose key is absent from the
     * server list are removed, and server entries whose key is absent locally are added. Both maps
     * are rebuilt from scratch on each call.
     */
    private void syncRecentData() {
        List<RecentReadBookanVoiceModel> modelList = RecordSyncManager.getInstance().getLocalRecentList();
        idToVoiceMap.clear();
        for (BookanVoiceModel model : voices) {
            // When keys repeat, the first item wins; since voices was just sorted newest first,
            // that is the most recent one.
            if (!idToVoiceMap.containsKey(getVoiceKey(model))) {
                idToVoiceMap.put(getVoiceKey(model), model);
            }
        }

        recentVoiceMap.clear();
        for (BookanVoiceModel model : modelList) {
            if (!recentVoiceMap.containsKey(getVoiceKey(model))) {
                recentVoiceMap.put(getVoiceKey(model), model);
            }
        }

        // 删除本地存在，但是服务器端不存在的
        Iterator<RecentReadBookanVoiceModel> its = modelList.iterator();
        while (its.hasNext()) {
            RecentReadBookanVoiceModel model = its.next();
            if (!idToVoiceMap.containsKey(getVoiceKey(model))) {
                its.remove();
                RecordSyncManager.getInstance().removeRecent(model);
            }
        }

        // Membership is checked against recentVoiceMap, which still holds the local state from
        // before the removals above.
        for (BookanVoiceModel model : voices) {
            if (!recentVoiceMap.containsKey(getVoiceKey(model))) {
                RecordSyncManager.getInstance().addRecent(model);
            }
        }
    }

    /**
     * flag picks which panel shows when the list is empty: true for the data-empty panel, false
     * for the network error panel. Every call in this class passes true.
     */
    private void updateViews(boolean flag) {
        setRefreshing(false);
        // The adapter is told first, so its count is current when updateCountText reads it below.
        if (adapter != null) adapter.notifyDataSetChanged();
        if (voices.size() <= 0) {
            if (flag) {//数据为空
                dataEmptyContainer.setVisibility(View.VISIBLE);
                netErrorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            } else {//网络错误
                dataEmptyContainer.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
        } else {//数据不为空
            dataEmptyContainer.setVisibility(View.GONE);
            netErrorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateCountText();
        }
    }

    private void updateCountText() {
        // The number comes from the adapter's count rather than voices.size(), and it is inserted
        // as a string into the catalog_num format.
        voiceNumText.setText(String.format(getResources().getString(R.string.catalog_num), "" + adapter.getCount()));
    }

    private void setRefreshing(boolean refreshing) {
        // updateViews also calls this, so every view update stops the refresh spinner.
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onAudioChanged(AudioInfo model) {
        // All rows are rebound, so onBind re-tests each title against the new current audio.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onProgress(long position) {

    }

    public void onPlayIndex(int index) {

    }

    @Override
    public boolean onError(int errorCode, String message) {
        return false;
    }

    public void onDurationChanged(long duration) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onStateChanged(int playbackState) {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onLoading() {
    }


    /**
     * Rows are drawn from the fragment's voices list with the item_mine_recent_read_sec layout.
     */
    private class RecentReadAdapter extends SuperAdapter<BookanVoiceModel> {

        public RecentReadAdapter(Context context) {
            super(context, voices, R.layout.item_mine_recent_read_sec);
        }

        @Override
        public void onBind(SuperViewHolder helper, int type, final int position, final BookanVoiceModel model) {
            LinearLayout container = (LinearLayout) helper.getView(R.id.ll_bookan_voice_item);
            TextView title = (TextView) helper.getView(R.id.tv_common_title);
            ImageView deleteImg = (ImageView) helper.getView(R.id.iv_common_detele);
            // The name is parsed as HTML, so any markup in it shows as styled text rather than
            // literal tags.
            title.setText(Html.fromHtml(model.getName()));

            if (audioService != null) {
                AudioInfo currentModel = null;
                try {
                    currentModel = audioService.getCurrentAudio();
                } catch (PlayerException e) {
                    // 播放列表为空时没有正在播放的一项
                }
                // When getCurrentAudio threw, currentModel stays null, equals returns false and
                // the title is shown unselected.
                if (IssueInfoConverter.convert(model).equals(currentModel)) {
                    title.setSelected(true);
                } else {
                    title.setSelected(false);
                }
            }

            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's model is captured, so the delete acts on the item this row was
                    // bound to.
                    deleteVoice(model);
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole adapter data becomes the new playlist, and the tapped position is
                    // passed as the index to start from.
                    audioService.setPlaylistNoPage(IssueInfoConverter.convert(RecentReadAdapter.this.getData()));
                    if (audioService != null) audioService.start(position);
                }
            });
        }
    }

    /**
     * For login type 1 a connection is required and the item is dropped locally only after the
     * server reports result 1. For type 2 it is removed locally at once. A null model does
     * nothing.
     */
    private void deleteVoice(BookanVoiceModel model) {
        if (model != null) {
            if (SessionHelper.loginType == 1) {
                if (!NetworkUtil.isConnected(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                } else {
                    final BookanVoiceModel tmp = model;
                    // Resource type 5 puts the id in the fifth argument and type 1 in the seventh,
                    // the same split collectSelectedIds uses; for example id 42 of type 5 sends
                    // "", "42", "", "". Other types send both slots empty.
                    addSubscription(RetrofitManager.getService().deteleUserRecentDatas
                            ("uc/infoRemove", SessionHelper.getToken(), 2, "",
                                    tmp.getResourceType() == 5 ? tmp.getId() + "" : "",
                                    "", tmp.getResourceType() == 1 ? tmp.getId() + "" : "")
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<BaseResponse<Result>>() {

                                @Override
                                protected void onSuccess(BaseResponse<Result> response) {
                                    Result rst = response.data;
                                    if (rst.getResult() == 1) {
                                        RecordSyncManager.getInstance().removeRecent(tmp);
                                        // List removal matches by equals and takes out the first
                                        // matching entry.
                                        voices.remove(tmp);
                                        updateViews(true);
                                    }
                                }

                                @Override
                                protected void showMessage(String message, int code) {
                                    // Errors with code 2 are not shown; any other code shows its
                                    // message as a toast.
                                    if (code != 2) showToast(message);
                                }
                            }));
                }
            } else if (SessionHelper.loginType == 2) {
                RecordSyncManager.getInstance().removeRecent(model);
                voices.remove(model);
                updateViews(true);
            }
        }
    }

    /**
     * Clears every listed item. For login type 1 the local store and list are emptied only after
     * the server reports result 1, and failures are ignored without a message. For type 2 only
     * local data is cleared.
     */
    private void clearAll() {
        // Must run before the request, because the call reads the two id strings it fills.
        collectSelectedIds();
        if (SessionHelper.loginType == 1) {
            if (!NetworkUtil.isConnected(getActivity())) {
                showToast(getResources().getString(R.string.net_error));
            } else {
                addSubscription(RetrofitManager.getService().deteleUserRecentDatas
                        ("uc/infoRemove", SessionHelper.getToken(), 2, "", selectedAudioIds, "", selectedVoiceIds)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<Result>>() {

                            @Override
                            protected void onSuccess(BaseResponse<Result> response) {
                                Result rst = response.data;
                                if (rst.getResult() == 1) {
                                    RecordSyncManager.getInstance().clearRecent();
                                    voices.clear();
                                    updateViews(true);
                                }
                            }

                            @Override
                            protected void showMessage(String message, int code) {
                            }
                        }));
            }
        } else if (SessionHelper.loginType == 2) {
            RecordSyncManager.getInstance().clearRecent();
            voices.clear();
            updateViews(true);
        }
    }

    /**
     * Builds the two comma lists from the adapter data: items (3, type 5), (8, type 1) and (9,
     * type 5) give audio "3,9" and voice "8". Types other than 5 and 1 are skipped.
     */
    private void collectSelectedIds() {
        selectedAudioIds = "";
        selectedVoiceIds = "";
        for (BookanVoiceModel model : adapter.getData()) {
            if (model.getResourceType() == 5) {
                selectedAudioIds += model.getId() + ",";
            } else if (model.getResourceType() == 1) {
                selectedVoiceIds += model.getId() + ",";
            }
        }
        // Trims the trailing comma; a list with no matching items stays an empty string.
        if (selectedAudioIds.length() > 0) {
            selectedAudioIds = selectedAudioIds.substring(0, selectedAudioIds.length() - 1);
        }
        if (selectedVoiceIds.length() > 0) {
            selectedVoiceIds = selectedVoiceIds.substring(0, selectedVoiceIds.length() - 1);
        }
    }
}
