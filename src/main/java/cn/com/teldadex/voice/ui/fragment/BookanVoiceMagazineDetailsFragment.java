/*
 * Shows one audio album as a detail page: a header with cover, name, publisher and track count,
 * buttons to subscribe, share and open the text or image edition, and a list of the album's tracks
 * that play through the shared BookanVoicePlayer. parseArguments supplies issueAudio, and the init
 * methods find the views, bind audioList to the adapter, attach the click handlers and start
 * loading. loadDetails validates the album and then chains three requests: album info, its issue
 * info and its track list. The results land in the shared fields collectionInfo, issueInfo,
 * pageInfo and audioList, which updateHeader and updateAudioList render and which the click
 * handlers read later. The fragment stays registered as a player listener for its whole lifetime,
 * so player events redraw the list's play icons and progress bars.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.resvalidatelib.ResourceApi;
import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ValidModel;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.ProductListModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.OrgInfoModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.model.v2.SubscribeResult;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.presenter.RecordPresenter;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.MagTextActivity;
import cn.com.teldadex.voice.ui.activity.ToolbarCommonActivity;
import cn.com.teldadex.voice.util.LogUtil;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.util.ShareHelper;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ResBaseRemark;
import com.aliyun.v5.model.remark.SubscribeRemark;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import cn.com.teldadex.voice.util.NetworkUtil;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 期刊详情页
 */

public class BookanVoiceMagazineDetailsFragment extends BookanVoiceBaseFragment implements PlayerCallback {

    /**
     * Track count and last page number from the latest loaded page info. updateAudioList sets
     * them, and playOrPause hands them to the player's page model.
     */
    protected int total;
    protected int lastPage;

    private ImageView coverImage;
    private TextView titleView;
    private TextView numberView;
    private TextView countView;

    private ImageView shareButton;
    private TextView subscribeButton;
    private TextView textButton;
    private TextView imageButton;
    private TextView allMagazineView;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LinearLayout netErrorLayout;
    private Button netErrorButton;
    private ImageView emptyImage;
    private View dividerView;

    /**
     * The adapter holds this same list instance, so updateAudioList only clears and refills it
     * rather than replacing it. Reassigning the field would leave the adapter showing the old
     * list.
     */
    private List<AudioInfo> audioList = new ArrayList<>();
    /**
     * Track page from the units request. RecordPresenter may replace it with its own result before
     * updateAudioList reads it.
     */
    private BasePageInfo<AudioInfo> pageInfo;
    /**
     * Starts as the audio passed in the arguments and is replaced by the first loaded track in
     * updateAudioList. Subscribing, logging and the magazine link read their ids from whichever
     * object it holds at the time.
     */
    private AudioInfo issueAudio;
    /**
     * First entry of the issue info list. It stays null when the lookup returns no issue, and it
     * is what the header visibility checks and openProductPage receive.
     */
    private IssueInfo issueInfo;
    /**
     * Album info from the first request. updateHeader and updateAudioList both dereference it, and
     * both run only after fetchCollection has set it.
     */
    private CollectionInfo collectionInfo;
    /**
     * Explanation text from the org info, set in updateHeader. It is passed to the access tip
     * check and to the product-disabled dialog.
     */
    private String explain;

    private AudioAdapter adapter;

    /**
     * Created with the fragment and bound to the looper of the thread that constructed it. It is
     * used to move the header update out of the request chain.
     */
    private Handler handler = new Handler();

    private boolean isIssueTrack;

    /**
     * Page range labels handed to the player. updateAudioList builds them only while the list is
     * empty, so a refresh does not append a second set.
     */
    protected List<String> pageTitles = new ArrayList<>();
    /**
     * Page number reported by the loaded page info, passed to the player's page model as its
     * limit.
     */
    protected int currentPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The listener is added here and removed in onDestroy, so player events reach this
        // fragment from creation to destruction, including before the views and adapter exist.
        BookanVoicePlayer.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BookanVoicePlayer.getInstance().removeListener(this);
    }

    /**
     * The bundle must hold the audio under catalog_detail_issueinfo_moedl; without it,
     * parseArguments finishes the host activity.
     */
    public static BookanVoiceMagazineDetailsFragment newInstance(Bundle bundle) {
        BookanVoiceMagazineDetailsFragment fragment = new BookanVoiceMagazineDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_details_magazine_v1;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        issueAudio = bundle.getParcelable("catalog_detail_issueinfo_moedl");
        // Defaults to true when the bundle lacks the flag.
        isIssueTrack = bundle.getBoolean("is_issue_track", true);

        // With no audio there are no album ids to load, so the host activity is closed; initData
        // also returns early in this case.
        if (null == issueAudio && null != getActivity()) {
            getActivity().finish();
        }
    }

    @Override
    public void initViews() {

        coverImage = (ImageView) findView(R.id.iv_cover);
        titleView = (TextView) findView(R.id.tv_title);
        numberView = (TextView) findView(R.id.tv_number);
        countView = (TextView) findView(R.id.tv_count);

        shareButton = (ImageView) findView(R.id.iv_share);
        subscribeButton = (TextView) findView(R.id.bt_subscribe);

        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.rlv_news);

        netErrorLayout = (LinearLayout) findView(R.id.ll_neterror_container);
        netErrorButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        dividerView = findView(R.id.v_line);
        textButton = (TextView) findView(R.id.tv_text);
        imageButton = (TextView) findView(R.id.tv_img);

        allMagazineView = (TextView) findView(R.id.tv_all_magazine);
    }

    @Override
    public void initData() {
        // Guards the case where parseArguments found no audio, so no request runs with a null
        // issueAudio.
        if (null == issueAudio) {
            return;
        }
        // When offline, only the error layout is shown and no load is started; the retry button
        // and pull-to-refresh load again later.
        if (!NetworkUtil.isConnected(getActivity())) {
            showNetError(true);
            return;
        }
        // Starts the refresh header animation; loadDetails ends it through finishRefresh on
        // success or failure.
        refreshLayout.autoRefresh();
        loadDetails();
    }

    private void updateHeader() {
        // This runs later through handler.post, by which time the fragment may be detached;
        // calling getResources or Glide then would fail.
        if (null == getActivity() || !isAdded()) {
            return;
        }
        GlideHelper.with(this).load(collectionInfo.getCover()).placeholder(R.drawable.bookan_voice).into(coverImage);
        titleView.setText(collectionInfo.getName());
        numberView.setText(collectionInfo.getPress());
        // The count label is the prefix text followed by the collection's total.
        countView.setText("发布数量" + collectionInfo.getTotal());
        ((ToolbarCommonActivity) getActivity()).setToolbarTitle(collectionInfo.getName());

        // When loginType is 0, neither button is made visible here. Otherwise the cases are: HTML
        // present and not HTML-only shows both buttons; HTML-only shows just the text button; no
        // HTML shows just the image button.
        if (SessionHelper.loginType != 0) {
            if (SessionHelper.hasHtml(issueInfo)) {
                textButton.setVisibility(View.VISIBLE);
                if (!SessionHelper.isHtmlOnly(issueInfo)) {
                    imageButton.setVisibility(View.VISIBLE);
                }
            } else {
                imageButton.setVisibility(View.VISIBLE);
            }
        }

        OrgInfoModel orgInfo = SessionHelper.getOrgInfo();
        // An absent org info gives an empty explanation rather than null.
        explain = (null == orgInfo) ? "" : orgInfo.getExplain();
        updateSubscribeButton();
    }

    private void updateSubscribeButton() {
        // The label follows the locally cached subscription state for the album id, so it changes
        // only after toggleSubscribe updates that cache.
        boolean isSubscribed = SessionHelper.isSubscribed(issueAudio.getExtra().getAlbum_id());
        if (isSubscribed) {
            subscribeButton.setText(getResources().getString(R.string.app_subscribed));
        } else {
            subscribeButton.setText(getResources().getString(R.string.app_subscribe));
        }
    }

    private void loadDetails() {

        // The three ids are sent as strings. Nothing is requested from the album endpoints until
        // this validation answers.
        ResourceApi.validateAlbum(SessionHelper.getInstanceId() + "", issueAudio.getAlbum_type() + "", issueAudio.getExtra().getAlbum_id() + "", new IDataBack<ValidModel>() {
            @Override
            public void onBack(ValidModel validModel) {
                // A failed validation closes the page instead of showing the error layout.
                if (!validModel.isValid()) {

                    showToast("资源校验失败!");

                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                    return;
                }
                // The flatMap steps run before observeOn(mainThread), so they are not on the main
                // thread. Only the subscriber callbacks below run on it.
                addSubscription(RetrofitManager.getService().getCollectionInfo("voice/album/info", issueAudio.getExtra().getAlbum_id())
                        .flatMap(this::fetchCollection)
                        .flatMap(this::fetchIssueAndUnits)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<AudioInfo>>>() {
                            @Override
                            protected void showMessage(String message, int code) {
                                // Receives every failure in the chain, including the error that
                                // fetchCollection returns with the server message. It shows the
                                // error layout and ends the refresh animation after a 2000 ms
                                // delay.
                                showToast(message);
                                showNetError(true);
                                if (refreshLayout != null) {
                                    refreshLayout.finishRefresh(2000);
                                }
                            }

                            @Override
                            protected void onSuccess(BaseResponse<BasePageInfo<AudioInfo>> response) {
                                // This is kept as a fallback, so if RecordPresenter reports an
                                // error, updateAudioList still renders the unmodified page.
                                pageInfo = response.data;
                                RecordPresenter recordPresenter = new RecordPresenter();
                                // Both callbacks lead to updateAudioList; only onNext swaps in the
                                // data that RecordPresenter returns.
                                recordPresenter.loadPosition(issueAudio.getAlbum_type(), issueAudio.getExtra().getAlbum_id(), pageInfo, new RecordPresenter.RecordCallback<BasePageInfo<AudioInfo>>() {
                                    @Override
                                    public void onNext(int code, BasePageInfo<AudioInfo> data) {
                                        pageInfo = data;
                                        updateAudioList();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        updateAudioList();
                                    }
                                });

                            }
                        }));
            }

            @Override
            public void error(String msg) {
                // Same outcome as a failed validation: a toast with the message, then the activity
                // closes.
                showToast("资源校验失败:" + msg);

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            // Runs as the second flatMap step. It takes the first element of the issue list; the
            // units request is sent even when the issue lookup failed or found no issue (an album
            // without an issue, such as a course), so the list can still load without header data.
            private Observable<BaseResponse<BasePageInfo<AudioInfo>>> fetchIssueAndUnits(BaseResponse response) {
                if (response.code == 0) {
                    if (response.data != null && !((List<IssueInfo>) response.data).isEmpty()) {
                        issueInfo = ((List<IssueInfo>) response.data).get(0);
                        // This flatMap runs off the main thread, so the header, which touches
                        // views, is posted through handler instead of being drawn here.
                        handler.post(this::updateHeaderLater);
                    }
                }
                return RetrofitManager.getService().getCollectionAudioList("voice/album/units",
                        issueAudio.getExtra().getAlbum_id(), 1, 200);
            }

            // Method-reference target for handler.post that forwards to the fragment's
            // updateHeader.
            private void updateHeaderLater() {
                updateHeader();
            }

            // First flatMap step. On code 0 with data, it stores the album info and asks for issue
            // info using the refer's resource type and issue id.
            private Observable<BaseResponse<List<IssueInfo>>> fetchCollection(BaseResponse response) {
                if (response.code == 0) {
                    if (response.data != null) {
                        collectionInfo = (CollectionInfo) response.data;
                        return RetrofitManager.getService().getIssueInfoByIssId("resource/issueInfoList",
                                collectionInfo.getRefer().getResource_type(), collectionInfo.getRefer().getIssue_id());
                    }
                }
                // Any other response ends the chain here: the issue and units requests never run,
                // and showMessage receives response.msg.
                return Observable.error(new Exception(response.msg));
            }
        });

    }

    private void refreshAdapter() {
        // Player callbacks can arrive before initAdapters has created the adapter, because the
        // listener is registered in onCreate.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void initListener() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshContainer) {
                // Offline pulls end the animation after 1000 ms without requesting anything.
                if (!NetworkUtil.isConnected(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    showNetError(true);
                    BookanVoiceMagazineDetailsFragment.this.refreshLayout.finishRefresh(1000);
                    return;
                }
                loadDetails();
            }
        });

        // Same connectivity gate as pull-to-refresh, then a full reload through loadDetails.
        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isConnected(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    showNetError(true);
                    refreshLayout.finishRefresh(1000);
                    return;
                }
                loadDetails();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing uses the first loaded track, so it is refused until a load has filled
                // the list.
                if (audioList.isEmpty()) {
                    showToast("请稍后操作！");
                    return;
                }
                ShareHelper shareHelper = new ShareHelper(audioList.get(0), getActivity());
                shareHelper.share(6003);
            }
        });

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The access check decides whether toggling is allowed at all; toggleSubscribe
                // then branches on loginType.
                if (!checkDefaultPlayAccess(false)) {
                    return;
                }
                toggleSubscribe();
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip check is given the org explanation from updateHeader; if it fails, no
                // request or log is made.
                if (!checkPlayAccessWithTip(false, 1, 1, explain)) {
                    return;
                }
                // Passing true asks openProductPage to open the text edition. The log event below
                // is recorded right away and does not wait for the product check.
                openProductPage(String.valueOf(SessionHelper.getInstanceId()), issueInfo, true);
                // The remark ids come from issueAudio, which after a load is the first track
                // rather than the audio passed in.
                ResBaseRemark resBaseRemark = new ResBaseRemark(issueAudio.getRefer().getResource_type(),
                        issueAudio.getRefer().getResource_id(), issueAudio.getRefer().getIssue_id(), issueAudio.getRefer().getArticle_id(),
                        issueAudio.getAnnouncer_type(), 0, issueAudio.getAlbum_type());
                AliLogV5.getInstance().logJumpEpub(issueAudio.getExtra().getAlbum_id(), issueAudio.getId(),
                        issueAudio.getId(), resBaseRemark);
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the text button, except that openProductPage gets false and the
                // image jump is logged.
                if (!checkPlayAccessWithTip(false, 1, 1, explain)) {
                    return;
                }
                openProductPage(String.valueOf(SessionHelper.getInstanceId()), issueInfo, false);
                ResBaseRemark resBaseRemark = new ResBaseRemark(issueAudio.getRefer().getResource_type(),
                        issueAudio.getRefer().getResource_id(), issueAudio.getRefer().getIssue_id(), issueAudio.getRefer().getArticle_id(),
                        issueAudio.getAnnouncer_type(), 0, issueAudio.getAlbum_type());
                AliLogV5.getInstance().logJumpImage(issueAudio.getExtra().getAlbum_id(), issueAudio.getId(),
                        issueAudio.getId(), resBaseRemark);
            }
        });

        allMagazineView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The web page URL is built from the refer resource id of the current issueAudio.
            bundle.putString("url_web", ApiUrls.magazinePageUrl(String.valueOf(issueAudio.getRefer().getResource_id())));
            BookanVoiceMagazineDetailsFragment.this.openPageWithBundle(IssueInfoCommonActivity.class,
                    bundle);
        });

    }

    @Override
    public void initAdapters() {
        // The empty image uses the no-network artwork, which pairs with the error layout that
        // showNetError toggles.
        emptyImage.setImageResource(R.mipmap.empty_no_net);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setColorSchemeColors(-16777216));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is disabled so the list scrolls with its enclosing layout instead of on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter receives audioList itself, which is why updateAudioList mutates that list in
        // place.
        adapter = new AudioAdapter(getActivity(), audioList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opening a reader requires the org's product list to contain product id "4". If it does not,
     * the product-disabled dialog is shown with the explanation text.
     */
    private void openProductPage(String orgId, IssueInfo issueInfo, boolean isOpenTxt) {
        addSubscription(RetrofitManager.getService().getProductListById("org/productList", orgId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<ProductListModel>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<ProductListModel>> response) {
                        List<ProductListModel> productList = response.data;

                        boolean hasRedVirtual = false;
                        // hasRedVirtual stays false on a nonzero code or a null list, which leads
                        // to the disabled dialog instead of an error toast.
                        if (response.code == 0 && productList != null) {
                            for (ProductListModel product : productList) {
                                if (product.getProductId().equals("4")) {
                                    hasRedVirtual = true;
                                    break;
                                }
                            }
                        }

                        // The reply can arrive after the activity is gone; the list is scanned
                        // first, and nothing is shown then.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }

                        if (hasRedVirtual) {
                            AppUtils.openInBookanApp(getActivity(), issueInfo, isOpenTxt);
                        } else {
                            SessionHelper.showProductDisabledDialog(getActivity(), explain);
                        }
                    }

                    @Override
                    protected void showMessage(String errorMessage, int errorCode) {
                        showToast(errorMessage);
                    }
                }));
    }


    private void toggleSubscribe() {
        // Only loginType 1 sends requests; 2 goes to the VIP page; any other value does nothing.
        int loginType = SessionHelper.loginType;
        if (loginType == 1) {
            if (!NetworkUtil.isConnected(getActivity())) {
                showToast(getResources().getString(R.string.net_error));
                return;
            }

            // Unsubscribing needs the record id that PrefsCache stored when the subscription was
            // added; that same cache also decides which branch runs.
            if (SessionHelper.isSubscribed(issueAudio.getExtra().getAlbum_id())) {
                addSubscription(RetrofitManager.getService().deleteResData("uc/browseDel", SessionHelper.getToken(), SessionHelper.getInstanceId(),
                        12, 1, SessionHelper.mapSourceType(issueAudio.getAlbum_type()),
                        PrefsCache.getSubscribeRecord(issueAudio.getExtra().getAlbum_id()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                            @Override
                            protected void onSuccess(BaseResponse<Object> response) {
                                // The cached record is removed before the label refresh, so
                                // updateSubscribeButton reads the new state.
                                PrefsCache.removeSubscribeRecord(issueAudio.getExtra().getAlbum_id());
                                updateSubscribeButton();
                                SubscribeRemark subscribeRemark = new SubscribeRemark(issueAudio.getRefer().getResource_type(), issueAudio.getRefer().getResource_id(),
                                        issueAudio.getRefer().getIssue_id(), issueAudio.getAnnouncer_type(),
                                        1, issueAudio.getAlbum_type());
                                AliLogV5.getInstance().logUnSubscribe(6003, issueAudio.getExtra().getAlbum_id(), subscribeRemark);
                            }

                            @Override
                            protected void showMessage(String errorMessage, int errorCode) {
                                showToast("" + errorMessage);
                            }
                        }));
            } else {
                // Adding returns a record id that is needed later for deletion.
                addSubscription(RetrofitManager.getService().addResData("uc/browseAdd", SessionHelper.getInstanceId(), 12,
                        1, SessionHelper.mapSourceType(issueAudio.getAlbum_type()), issueAudio.getRefer().getResource_id(), issueAudio.getExtra().getAlbum_id(),
                        issueAudio.getId(), SessionHelper.getToken())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<SubscribeResult>>() {
                            @Override
                            protected void onSuccess(BaseResponse<SubscribeResult> response) {
                                // Stores the returned record id under the album id; this both
                                // flips isSubscribed and supplies the id for a later delete.
                                PrefsCache.putSubscribeRecord(issueAudio.getExtra().getAlbum_id(), response.data.getRecord_id());
                                updateSubscribeButton();
                                SubscribeRemark subscribeRemark = new SubscribeRemark(issueAudio.getRefer().getResource_type(), issueAudio.getRefer().getResource_id(),
                                        issueAudio.getRefer().getIssue_id(), issueAudio.getAnnouncer_type(),
                                        1, issueAudio.getAlbum_type());
                                AliLogV5.getInstance().logSubscribe(6003, issueAudio.getExtra().getAlbum_id(), subscribeRemark);
                            }

                            @Override
                            protected void showMessage(String errorMessage, int errorCode) {
                                showToast("" + errorMessage);
                            }
                        }));
            }
        } else if (loginType == 2) {
            SessionHelper.gotoVip(getActivity());
        }
    }


    @Override
    public void onLoaded() {
    }

    @Override
    public boolean onError(int errorCode, @Nullable String errorMessage) {
        // Only error code 3000 shows a toast. The method returns false for every code.
        if (errorCode == 3000) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onPlayerStart() {
    }

    @Override
    public void onAudioChanged(@Nullable AudioInfo audioInfo) {
        // Redraws every row so the icon and progress move from the old track to the new one.
        refreshAdapter();
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onPlayerStop() {
    }

    @Override
    public void onStateChanged(int mode) {

    }

    @Override
    public void onBufferingUpdate(int duration) {

    }

    @Override
    public void onCompletion() {
        refreshAdapter();
    }

    /**
     * Called with each progress update, so the whole list is rebound and the current row's
     * progress bar advances.
     */
    @Override
    public void onProgress(long duration) {
        refreshAdapter();
    }

    /**
     * Binds one row per track. Each row shows its title, duration, play state and progress, with
     * text, download and play actions that reach back into the fragment.
     */
    private class AudioAdapter extends SuperAdapter<AudioInfo> {

        public AudioAdapter(Context context, List<AudioInfo> items) {
            super(context, items, R.layout.item_magazine_details);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int position, AudioInfo item) {
            TextView title = (TextView) holder.getView(R.id.tv_title);
            ImageView statusIcon = (ImageView) holder.getView(R.id.iv_play_status);
            TextView during = (TextView) holder.getView(R.id.tv_during);
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressBar);

            Button textButton = (Button) holder.getView(R.id.bt_text);
            ImageView downloadButton = (ImageView) holder.getView(R.id.bt_download);

            title.setText(item.getTitle());
            during.setText(StringHelper.formatSeconds(item.getDuration()));
            // Duration is in seconds and the bar uses milliseconds to match getCurrentPosition: a
            // 95 s track gets a max of 95000.
            progressBar.setMax(item.getDuration() * 1000);

            // Rows are reused, so any rotation animation that playOrPause started on this icon is
            // stopped before the state is set.
            statusIcon.animate().rotation(0).setDuration(0).cancel();

            AudioInfo audioInfo;
            // If the player throws, no track counts as current, and every row shows the paused
            // icon with zero progress.
            try {
                audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
            } catch (PlayerException e) {
                e.printStackTrace();
                audioInfo = null;
            }
            //状态矫正
            if (item.equals(audioInfo)) {
                // Only the row equal to the player's current audio shows live state and position;
                // all other rows are reset, since a reused holder may carry an old value.
                if (BookanVoicePlayer.getInstance().isPlayingState()) {
                    statusIcon.setImageResource(R.mipmap.news_status_play);
                } else {
                    statusIcon.setImageResource(R.mipmap.news_status_pause);
                }
                progressBar.setProgress((int) BookanVoicePlayer.getInstance().getCurrentPosition());

            } else {
                statusIcon.setImageResource(R.mipmap.news_status_pause);
                progressBar.setProgress(0);
            }


            // The text button appears only for tracks that refer to an article, meaning a nonzero
            // article id.
            if (item.getRefer().getArticle_id() != 0) {
                textButton.setVisibility(View.VISIBLE);
            } else {
                textButton.setVisibility(View.GONE);
            }

            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same trial split as playOrPause, so reading the text of a track at
                    // or past the trial count needs the stricter format-type access.
                    int formatType = position >= SessionHelper.trialCount ? 2 : 0;
                    if (!checkAudioAccess(item, false, formatType)) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("voice_moedl", item);
                    BookanVoiceMagazineDetailsFragment.this.openPageWithBundle(MagTextActivity.class,
                            bundle);
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in order, and the first one that fails shows its dialog and
                    // stops: connectivity, then login, then remaining time, then the VIP
                    // requirement for loginType 2 with pay type 1, then Wi-Fi confirmation.
                    if (!NetworkUtil.isConnected(getActivity())) {
                        showToast(getString(R.string.net_error));
                        return;
                    }

                    if (SessionHelper.loginType == 0) {
                        SessionHelper.showLoginDialog(getActivity());
                        return;
                    }

                    if (SessionHelper.getRemainingTime() <= 0) {
                        SessionHelper.showExpiredDialog(getActivity());
                        return;
                    }

                    if (SessionHelper.loginType == 2 && SessionHelper.getPayType() == 1) {
                        SessionHelper.gotoVip(getActivity());
                        return;
                    }

                    if (!NetworkUtil.isWifi(getActivity())) {
                        confirmMobileDownload(item);
                        return;
                    }

                    downloadAudio(item);
                }
            });

            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playOrPause(position, item, statusIcon);
                }
            });

            // Tapping the row and tapping the icon both play or pause, each using the position
            // captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playOrPause(position, item, statusIcon);
                }
            });

        }
    }

    private void playOrPause(int position, AudioInfo item, ImageView statusIcon) {

        // Items at or past SessionHelper.trialCount are checked with format type 2, earlier ones
        // with 0; with a limit of 3, positions 0 to 2 use 0 and position 3 onward uses 2.
        int formatType = position >= SessionHelper.trialCount ? 2 : 0;

        if (!checkAudioAccess(item, false, formatType)) {
            return;
        }

        // The loading icon spins 360 degrees over 8000 ms; the next rebind from a player callback
        // replaces it with the play or pause icon.
        statusIcon.setImageResource(R.mipmap.play_plybar_btn_loading);
        statusIcon.animate().rotation(360).setDuration(8000).start();//start loading animation

        AudioInfo audioInfo;
        try {
            audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
        } catch (PlayerException e) {
            e.printStackTrace();
            audioInfo = null;
        }


        // Compared by reference: only the object the player currently holds toggles play and
        // pause. Any other item loads audioList into the player and starts at position.
        if (item == audioInfo) {
            //切换播放和暂停状态
            BookanVoicePlayer.getInstance().togglePlayPause();

        } else {
            // The page model carries currentPage as its limit, total as its count, lastPage as its
            // page count and the page range titles.
            BookanVoicePageInfoModel pageInfoModel = new BookanVoicePageInfoModel();
            pageInfoModel.setLimit(currentPage)
                    .setCount(total)
                    .setPageCount(lastPage)
                    .setmPages(pageTitles);
            BookanVoicePlayer.getInstance()
                    .setPlaylist(audioList, pageInfoModel).start(position);
        }
    }

    /**
     * true hides the list, share, subscribe, divider and magazine link behind the error layout,
     * and false reverses that. The text and image buttons are left as they are.
     */
    private void showNetError(boolean isNetError) {
        if (isNetError) {
            netErrorLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            allMagazineView.setVisibility(View.GONE);

        } else {
            netErrorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            allMagazineView.setVisibility(View.VISIBLE);
        }
    }


    private void updateAudioList() {

        // Each track's extra is filled from the album, so that later downloads, plays and logs
        // carry the album id, cover and names.
        List<AudioInfo> list = new ArrayList<>();
        for (AudioInfo audio : pageInfo.getList()) {
            audio.getExtra().setAlbum_id(collectionInfo.getId());
            audio.getExtra().setCover(collectionInfo.getCover());
            audio.getExtra().setResource_name(collectionInfo.getExtra().getResource_name());

            // For album type 1 the album name becomes the issue name. For any other type it
            // overwrites the resource name that was just copied from the album's extra.
            if (1 == issueAudio.getAlbum_type()) {
                //期刊名称
                audio.getExtra().setIssue_name(collectionInfo.getName());
            } else {
                //报纸名称
                audio.getExtra().setResource_name(collectionInfo.getName());
            }
            list.add(audio);
        }

        // An empty page leaves issueAudio as it was; otherwise the first track becomes the
        // reference for ids.
        if (list.size() > 0) {
            issueAudio = list.get(0);
        }

        //更新播放列表字段
        total = pageInfo.getTotal();
        currentPage = pageInfo.getCurrent_page();
        lastPage = pageInfo.getLast_page();
        // Pages are labelled in blocks of 20, and the last block ends at total. With total 45 and
        // lastPage 3, the labels cover 1 to 20, 21 to 40, and 41 to 45, where end = 45 - 2*20 + 41
        // - 1.
        if (pageTitles.size() == 0) {
            int start = 0;
            int end = 0;
            for (int i = 0; i < lastPage; i++) {
                start = end + 1;
                end = start + 20 - 1;
                if (i == (lastPage - 1)) {
                    end = total - (lastPage - 1) * 20 + start - 1;
                }
                String pageTitle = String.format(getResources().getString(R.string.catalog_page_num), start, end);
                pageTitles.add(pageTitle);
            }
        }

        // The contents are swapped in place so the adapter's list reference stays valid.
        audioList.clear();
        audioList.addAll(list);

        showNetError(false);
        refreshAdapter();

        // The null check keeps a late response from touching a layout that was never found.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(2000);
        }
    }

    private void confirmMobileDownload(AudioInfo item) {
        // The positive button starts the download; the second button has no listener and only
        // dismisses the dialog.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                getString(R.string.dialog_title_gentle),
                getString(R.string.download_no_wifi_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadAudio(item);
                    }
                }, null);
    }


    private void downloadAudio(AudioInfo item) {
        // The enqueue and log work happens in doOnNext on the io scheduler, so the subscriber's
        // onNext has nothing left to do.
        Observable.just(item)
                .doOnNext(new Action1<AudioInfo>() {
                    @Override
                    public void call(AudioInfo resultAudio) {

                        // A null item is only logged, and the stream still completes normally.
                        if (null == resultAudio) {
                            LogUtil.logError("download_error: 没有IssueInfo信息，无法下载");
                            return;
                        }

                        AudioDownloadManager.getInstance().enqueueDownload(resultAudio);

                        ResBaseRemark resBaseRemark = new ResBaseRemark(resultAudio.getRefer().getResource_type(), resultAudio.getRefer().getResource_id(),
                                resultAudio.getRefer().getIssue_id(), resultAudio.getRefer().getArticle_id(),
                                resultAudio.getAnnouncer_type(), 0, resultAudio.getAlbum_type());
                        AliLogV5.getInstance().logDownload(6003, resultAudio.getExtra().getAlbum_id(), resultAudio.getId(),
                                resultAudio.getId(), resBaseRemark);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe comes after subscribeOn, so this dialog is shown on the
                        // subscribing thread when the download is requested.
                        showMessageDialog("准备下载中...");
                    }
                })
                .subscribe(new Observer<AudioInfo>() {
                    @Override
                    public void onCompleted() {
                        logout();
                        showToast("下载中，请到“账号”-“离线下载”中查看");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only if enqueueing or logging throws inside doOnNext.
                        showToast("下载失败");
                    }

                    @Override
                    public void onNext(AudioInfo issueInfo) {

                    }
                });
    }


}
