/*
 * Shows the detail page of one audio issue on top of the shared web view page, adding a bottom
 * card with subscribe, share and play buttons. The album comes first from the arguments, which
 * also build the summary page URL, and again from a sticky CategoryEvent, which fills
 * loadedAudioInfo and starts a remote album check that closes the activity on failure. Each button
 * waits until both copies are set. Subscribing toggles between a remote add and a remote delete,
 * keeping the returned record id in PrefsCache under the album id, then relabels the button from
 * SessionHelper.isSubscribed. The fragment is registered on the EventBus from onCreate to
 * onDestroy.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.resvalidatelib.ResourceApi;
import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ValidModel;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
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

import events.CategoryEvent;
import events.CatalogLoadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IssueDetailFragment extends IssueInfoWebViewCommonFragment {

    private CardView cardBottom;
    private TextView subscribeText;
    private TextView shareText;
    private TextView playText;

    /**
     * audioInfo is set from the arguments and then replaced by the event's copy; loadedAudioInfo
     * is set only by the event, so a non-null value means the event has arrived.
     */
    private AudioInfo audioInfo, loadedAudioInfo;

    /**
     * Only login type 1 reaches the network; type 2 opens the login dialog, and any other type
     * does nothing.
     */
    private void toggleSubscribe() {
        if (SessionHelper.loginType == 1) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // Already subscribed means unsubscribe: the delete call sends the record id
                    // that was stored when the subscription was added.
                    if (SessionHelper.isSubscribed(audioInfo.getExtra().getAlbum_id())) {
                        // The request runs on an io thread and delivers on the main thread, so the
                        // callbacks can update views and show toasts directly.
                        addSubscription(RetrofitManager.getService()
                                .deleteResData("uc/browseDel", SessionHelper.getToken(), SessionHelper.getInstanceId(), 12, 1,
                                        SessionHelper.mapSourceType(audioInfo.getAlbum_type()), PrefsCache.getSubscribeRecord(audioInfo.getExtra().getAlbum_id()))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                                    @Override protected void onSuccess(BaseResponse<Object> response) {

                                        // Drops the stored record id for this album, since it now
                                        // refers to a deleted subscription.
                                        PrefsCache.removeSubscribeRecord(audioInfo.getExtra().getAlbum_id());

                                        refreshSubscribeText();

                                        // The same remark is built from the refer fields in both
                                        // branches, and only the log method differs.
                                        SubscribeRemark subscribeRemark = new SubscribeRemark(audioInfo.getRefer()
                                                .getResource_type(), audioInfo.getRefer().getResource_id(), audioInfo
                                                .getRefer().getIssue_id(), audioInfo.getAnnouncer_type(), 1, audioInfo
                                                .getAlbum_type());

                                        AliLogV5.getInstance()
                                                .logUnSubscribe(6003, audioInfo.getExtra().getAlbum_id(), subscribeRemark);

                                    }

                                    // Server errors are only shown as a toast; local state and the
                                    // button text stay unchanged. Appending "" turns a null
                                    // message into the text "null".
                                    @Override protected void showMessage(String msg, int code) {
                                        showToast(msg + "");
                                    }
                                }));
                    } else {
                        // Subscribing sends the resource id, album id and issue id, and the
                        // response carries the record id that a later unsubscribe needs.
                        addSubscription(RetrofitManager.getService()
                                .addResData("uc/browseAdd", SessionHelper.getInstanceId(), 12, 1,
                                        SessionHelper.mapSourceType(audioInfo.getAlbum_type()), audioInfo.getRefer().getResource_id(), audioInfo.getExtra().getAlbum_id(),audioInfo.getId(), SessionHelper
                                                .getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<BaseResponse<SubscribeResult>>() {
                                    @Override protected void onSuccess(BaseResponse<SubscribeResult> response) {
                                        //订阅结果记录
                                        PrefsCache.putSubscribeRecord(audioInfo.getExtra().getAlbum_id(), response.data.getRecord_id());

                                        //订阅成功刷新按钮
                                        refreshSubscribeText();

                                        SubscribeRemark subscribeRemark = new SubscribeRemark(audioInfo.getRefer()
                                                .getResource_type(), audioInfo.getRefer().getResource_id(), audioInfo
                                                .getRefer().getIssue_id(), audioInfo.getAnnouncer_type(), 1, audioInfo
                                                .getAlbum_type());

                                        AliLogV5.getInstance()
                                                .logSubscribe(6003, audioInfo.getExtra().getAlbum_id(), subscribeRemark);

                                    }

                                    @Override protected void showMessage(String msg, int code) {
                                        showToast(msg + "");
                                    }
                                }));
                    }

            } else {
                // Without a network nothing is sent and the subscription state stays unchanged.
                showToast(getResources().getString(R.string.net_error));
            }

        } else if (SessionHelper.loginType == 2) {
            SessionHelper.showLoginDialog(getActivity());
        }
    }

    /**
     * The Bundle must hold an AudioInfo under the key that parseArguments reads.
     */
    public static IssueDetailFragment newInstance(Bundle d) {
        IssueDetailFragment fragment = new IssueDetailFragment();
        fragment.setArguments(d);
        return fragment;
    }

    /**
     * Needs audioInfo and its extra to be non-null, because the album id is read with no check.
     */
    private void refreshSubscribeText() {
        if (SessionHelper.isSubscribed(audioInfo.getExtra().getAlbum_id())) {
            subscribeText.setText(getResources().getString(R.string.app_subscribed));
        } else {
            subscribeText.setText(getResources().getString(R.string.app_subscribe));
        }
    }

    /**
     * The base class looks up the web view and refresh layout first; this class then adds the
     * bottom card views.
     */
    @Override public void initViews() {
        super.initViews();
        cardBottom = (CardView) findView(R.id.cv_commom_bottom);
        subscribeText = (TextView) findView(R.id.tv_detail_subscribe);
        shareText = (TextView) findView(R.id.tv_detail_share);
        playText = (TextView) findView(R.id.tv_detail_play);
    }

    @Override public void initListener() {
        super.initListener();
        subscribeText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!isDataReady()) {
                    showToast(getResources().getString(R.string.load_not_finish_tip));
                    return;
                }

                // Subscribing checks access with false and playing with true; when the check
                // fails, the click is ignored with no message.
                if (!checkDefaultPlayAccess(false)) {
                    //未权限时返回
                    return;
                }

                toggleSubscribe();
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!isDataReady()) {
                    showToast(getResources().getString(R.string.load_not_finish_tip));
                    return;
                }
                // Shares the event's copy of the audio info.
                new ShareHelper(loadedAudioInfo, getActivity()).share(6003);
            }
        });

        playText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!isDataReady()) {
                    showToast(getResources().getString(R.string.load_not_finish_tip));
                    return;
                }

                if (!checkDefaultPlayAccess(true)) {
                    return;
                }
                // Playing only posts a CatalogLoadEvent, and starting playback is left to whoever
                // subscribes to it.
                CatalogLoadEvent event = new CatalogLoadEvent();
                EventBus.getDefault().post(event);
            }
        });

    }

    @Override public void initAdapters() {
        super.initAdapters();
        // The card becomes visible only after the base class has set up the web view, and the
        // label relies on audioInfo already being set from the arguments.
        cardBottom.setVisibility(View.VISIBLE);
        refreshSubscribeText();
    }

    /**
     * Because the subscription is sticky, an event posted before onCreate registered the fragment
     * is still delivered. Removing it afterwards keeps a later register from getting the same
     * album again. The album check runs on every delivery, and a failed check or an error finishes
     * the hosting activity.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void onCategateEvent(CategoryEvent categoryEvent) {
        loadedAudioInfo = audioInfo = categoryEvent.audioInfo;
        EventBus.getDefault().removeStickyEvent(categoryEvent);
        ResourceApi.validateAlbum(SessionHelper.getInstanceId()+"",audioInfo.getAlbum_type()+"",audioInfo.getExtra().getAlbum_id()+"", new IDataBack<ValidModel>() {
            @Override
            public void onBack(ValidModel validModel) {
                // The callback can arrive after the fragment has been detached, so a null activity
                // skips both the toast and the finish.
                if (!validModel.isValid()&&getActivity()!=null) {
                    showToast("资源校验失败!");
                    getActivity().finish();
                }
            }

            @Override
            public void error(String error) {
                if (getActivity()!=null) {
                    showToast("资源校验失败:" + error);
                    getActivity().finish();
                }
            }
        });

    }

    @Override public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Registering in onCreate lets the sticky CategoryEvent arrive before the buttons can be
        // used. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override public void parseArguments(Bundle d) {
        // Replaces the base parsing without calling it, so the url_web argument is ignored and the
        // URL is always the summary page for this album id.
        audioInfo = d.getParcelable("catalog_detail_issueinfo_moedl");

        url = ApiUrls.summaryPageUrl(audioInfo.getExtra().getAlbum_id() + "");
    }

    /**
     * Both checks are needed because audioInfo alone can be set from the arguments before the
     * event arrives.
     */
    private boolean isDataReady() {
        return audioInfo != null && loadedAudioInfo != null;
    }
}
