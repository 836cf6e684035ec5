/*
 * Turns an AudioInfo into a shared link in two stages. share() asks the server for the share page
 * url on an io thread, and its main-thread callback passes the url to shareUrl(). shareUrl() sends
 * the link through the WeChat SDK when that app is installed, or through a system chooser
 * otherwise. The chosen channel and the url then go into one AliLogV5 share record, together with
 * vid and the ids from the audio's refer. The activity is checked for finishing at each stage,
 * because the reply can arrive after the user has left.
 */
package cn.com.teldadex.voice.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ShareRemark;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.BundleKeys;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.ShareModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 分享音频：向服务端（voice/share）取分享页地址，装了微信时用微信SDK分享给好友，
 * 否则用系统的分享选择框；分享后记一条分享日志。
 */
public class ShareHelper {

    /** 分享渠道：微信好友 */
    public static final int CHANNEL_WECHAT = 1;
    /** 分享渠道：系统分享 */
    public static final int CHANNEL_SYSTEM = 2;

    private final AudioInfo audioInfo;
    private final Activity activity;
    /** 分享的音频id，0 表示分享整个专辑 */
    private final int audioId;

    public ShareHelper(AudioInfo audioInfo, Activity activity) {
        // Delegates with audioId 0, so the request and the log carry the album case.
        this(audioInfo, activity, 0);
    }

    public ShareHelper(AudioInfo audioInfo, Activity activity, int audioId) {
        this.audioInfo = audioInfo;
        this.activity = activity;
        this.audioId = audioId;
    }

    /**
     * @param vid 发起分享的页面编号，用于日志
     */
    public void share(final int vid) {
        // Both the request and shareUrl read getExtra(), so a null extra ends the call before any
        // network work starts.
        if (audioInfo == null || activity == null || audioInfo.getExtra() == null) {
            return;
        }
        // The request is keyed by the session's instance id, the album type and id, and audioId.
        // The reply is observed on the main thread because shareUrl starts a chooser and the
        // failure path shows a toast from there.
        RetrofitManager.getService()
                .getShareUrl(ApiUrls.sharePath, SessionHelper.getInstanceId(), audioInfo.getAlbum_type(),
                        audioInfo.getExtra().getAlbum_id(), audioId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<ShareModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<ShareModel> response) {
                        // A missing body or an empty url counts as failure and goes to the toast
                        // override below with code 1.
                        if (response.data == null || TextUtils.isEmpty(response.data.getUrl())) {
                            showMessage("分享失败", 1);
                            return;
                        }
                        shareUrl(vid, response.data.getUrl());
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        // The toast is skipped once the activity is finishing, since the reply can
                        // come after the page closes. An empty msg falls back to the failure text.
                        if (!activity.isFinishing()) {
                            Toast.makeText(activity, TextUtils.isEmpty(msg) ? "分享失败" : msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void shareUrl(int vid, String url) {
        // Checked again because the page may have started finishing between the reply and this
        // call.
        if (activity.isFinishing()) {
            return;
        }
        String title = audioInfo.getTitle();
        String description = audioInfo.getExtra().getResource_name();
        int channel;
        // The true argument asks the SDK to check the app signature. The same key is registered
        // just before sending.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, BundleKeys.CLIENT_KEY, true);
        if (api.isWXAppInstalled()) {
            api.registerApp(BundleKeys.CLIENT_KEY);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = title;
            message.description = description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Prefixing the current time gives each request its own transaction tag, so two shares
            // in a row don't carry the same tag.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            // WXSceneSession sends the link to a chat rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            channel = CHANNEL_WECHAT;
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(title) ? "" : title + " ") + url);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
            channel = CHANNEL_SYSTEM;
        }
        // An audio without a refer logs resource and issue ids of 0.
        int resourceId = audioInfo.getRefer() == null ? 0 : audioInfo.getRefer().getResource_id();
        int issueId = audioInfo.getRefer() == null ? 0 : audioInfo.getRefer().getIssue_id();
        // This runs as soon as the share screen has been started, so the record does not mean the
        // user finished sharing.
        AliLogV5.getInstance().logShare(vid, resourceId, issueId, audioId, new ShareRemark(channel, url));
    }
}
