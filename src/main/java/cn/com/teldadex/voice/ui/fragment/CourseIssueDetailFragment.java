/*
 * Shows a course issue's detail page, adding a bottom bar with subscribe, share and play buttons
 * to the inherited web view fragment. The issue comes from the fragment arguments, while the
 * album-level AudioInfo arrives as a sticky CategoryEvent on the EventBus. Every button waits
 * until both are present. Subscribing toggles through a remote add or delete call. On success it
 * keeps the returned record id in PrefsCache, keyed by album id so a later delete can send it,
 * then refreshes the button label and logs the change.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.SubscribeResult;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.ShareHelper;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.SubscribeRemark;

import events.CatalogLoadEvent;
import events.CategoryEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CourseIssueDetailFragment extends IssueInfoWebViewCommonFragment {

    private TextView subscribeButton;
    private TextView shareButton;
    private TextView playButton;
    private CardView bottomCard;

    /**
     * The issue being shown, read from the arguments. It is replaced by categoryInfo when it has
     * no refer, because the subscribe request and the log remarks read its refer fields.
     */
    private AudioInfo issueInfo;
    /**
     * Album-level info from the sticky CategoryEvent. It stays null until that event is handled,
     * and until then isDataReady returns false.
     */
    private AudioInfo categoryInfo;

    @Override
    public void initViews() {
        super.initViews();
        bottomCard = findView(R.id.cv_commom_bottom);
        subscribeButton = findView(R.id.tv_detail_subscribe);
        shareButton = findView(R.id.tv_detail_share);
        playButton = findView(R.id.tv_detail_play);
    }

    @Override
    public void initListener() {
        super.initListener();
        subscribeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The category arrives asynchronously, so a tap before both objects are set only
                // shows a toast.
                if (!isDataReady()) {
                    showToast(getResources().getString(R.string.load_not_finish_tip));
                    return;
                }
                // Subscribe and play run the same inherited access check; subscribe passes false
                // and play passes true. A false result stops the click.
                if (!checkDefaultPlayAccess(false)) {
                    return;
                }
                toggleSubscribe();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDataReady()) {
                    showToast(getResources().getString(R.string.load_not_finish_tip));
                    return;
                }
                if (categoryInfo == null) {
                    showToast("资源信息获取失败");
                    return;
                }
                // Shares the album-level categoryInfo rather than the issue, using the same 6003
                // value that the subscribe logs use.
                ShareHelper shareHelper = new ShareHelper(categoryInfo, getActivity());
                shareHelper.share(6003);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDataReady()) {
                    showToast(getResources().getString(R.string.load_not_finish_tip));
                    return;
                }
                if (!checkDefaultPlayAccess(true)) {
                    return;
                }

                // Playback does not start here; the CatalogLoadEvent is left to whichever
                // subscriber handles it.
                CatalogLoadEvent catalogLoadEvent = new CatalogLoadEvent();
                EventBus.getDefault().post(catalogLoadEvent);
            }
        });
    }

    @Override
    public void initAdapters() {
        super.initAdapters();
        // updateSubscribeText dereferences issueInfo, so the arguments must already have supplied
        // it.
        bottomCard.setVisibility(View.VISIBLE);
        updateSubscribeText();
    }


    @Override
    public void parseArguments(Bundle args) {
        // If this key is missing, issueInfo stays null and the inherited url field is not set to
        // the cover.
        issueInfo = args.getParcelable("catalog_detail_issueinfo_moedl");
        if (issueInfo != null) {
            url = issueInfo.getExtra().getCover();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate lets the sticky CategoryEvent reach this fragment even if it was
        // posted earlier; onDestroy undoes the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCategateEvent(CategoryEvent event) {
        categoryInfo = event.audioInfo;
        // 网页和书架只带专辑类型和 id 打开课程：订阅要用的来源信息取目录的第一条
        if (issueInfo != null && issueInfo.getRefer() == null) {
            issueInfo = categoryInfo;
        }
        // Removing the sticky event consumes it, so a later registration is not handed the same
        // album info again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    private boolean isDataReady() {
        return issueInfo != null && categoryInfo != null;
    }

    /**
     * 切换订阅状态
     */
    private void toggleSubscribe() {
        // Only loginType 1 reaches the network. Type 2 opens the login dialog, and any other value
        // does nothing.
        switch (SessionHelper.loginType) {
            case 1:
                // The check runs before either request, so an offline tap gets a toast instead of
                // a failed call.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    return;
                }
                // updateSubscribeText uses the same isSubscribed lookup, so this branch and the
                // button label agree.
                if (SessionHelper.isSubscribed(issueInfo.getExtra().getAlbum_id())) {
                    //取消订阅
                    addSubscription(RetrofitManager.getService()
                            .deleteResData("uc/browseDel",
                                    SessionHelper.getToken(),
                                    SessionHelper.getInstanceId(),
                                    12,
                                    1,
                                    SessionHelper.mapSourceType(issueInfo.getAlbum_type()),
                                    PrefsCache.getSubscribeRecord(issueInfo.getExtra().getAlbum_id()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                                @Override
                                protected void onSuccess(BaseResponse<Object> BaseResponse) {
                                    // Drops the cached record id before relabelling, so the label
                                    // reflects the unsubscribed state.
                                    PrefsCache.removeSubscribeRecord(issueInfo.getExtra().getAlbum_id());
                                    updateSubscribeText();
                                    SubscribeRemark subscribeRemark = new SubscribeRemark(issueInfo.getRefer().getResource_type(),
                                            issueInfo.getRefer().getResource_id(),
                                            issueInfo.getRefer().getIssue_id(),
                                            issueInfo.getAnnouncer_type(),
                                            1,
                                            issueInfo.getAlbum_type());
                                    AliLogV5.getInstance().logUnSubscribe(6003, issueInfo.getExtra().getAlbum_id(), subscribeRemark);
                                }

                                @Override
                                protected void showMessage(String message, int code) {
                                    // Concatenating with an empty string turns a null message into
                                    // the text "null" instead of throwing.
                                    showToast("" + message);
                                }
                            }));
                } else {
                    // The add request sends the refer's resource id, the album id and the issue
                    // id.
                    addSubscription(RetrofitManager.getService()
                            .addResData("uc/browseAdd",
                                    SessionHelper.getInstanceId(),
                                    12,
                                    1,
                                    SessionHelper.mapSourceType(issueInfo.getAlbum_type()),
                                    issueInfo.getRefer().getResource_id(),
                                    issueInfo.getExtra().getAlbum_id(),
                                    issueInfo.getId(),
                                    SessionHelper.getToken())
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<BaseResponse<SubscribeResult>>() {
                                @Override
                                protected void onSuccess(BaseResponse<SubscribeResult> BaseResponse) {
                                    // The server's record id is stored under the album id; the
                                    // delete branch reads it back through getSubscribeRecord.
                                    PrefsCache.putSubscribeRecord(issueInfo.getExtra().getAlbum_id(), BaseResponse.data.getRecord_id());
                                    updateSubscribeText();
                                    SubscribeRemark subscribeRemark = new SubscribeRemark(issueInfo.getRefer().getResource_type(),
                                            issueInfo.getRefer().getResource_id(),
                                            issueInfo.getRefer().getIssue_id(),
                                            issueInfo.getAnnouncer_type(),
                                            1,
                                            issueInfo.getAlbum_type());
                                    AliLogV5.getInstance().logSubscribe(6003, issueInfo.getExtra().getAlbum_id(), subscribeRemark);
                                }

                                @Override
                                protected void showMessage(String message, int code) {
                                    showToast("" + message);

                                }
                            }));
                }
                break;
            case 2:
                SessionHelper.showLoginDialog(getActivity());
                break;
        }

    }

    private void updateSubscribeText() {
        if (SessionHelper.isSubscribed(issueInfo.getExtra().getAlbum_id())) {
            subscribeButton.setText(getResources().getString(R.string.app_subscribed));
        } else {
            subscribeButton.setText(getResources().getString(R.string.app_subscribe));
        }
    }

    /**
     * The bundle becomes the fragment's arguments; parseArguments expects the AudioInfo under its
     * key.
     */
    public static CourseIssueDetailFragment newInstance(Bundle args) {
        CourseIssueDetailFragment fragment = new CourseIssueDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
