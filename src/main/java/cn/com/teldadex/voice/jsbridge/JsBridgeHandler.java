/*
 * Turns JSON command strings from a web page into native actions: opening screens, starting
 * playback, posting EventBus events, recording logs, or answering a named callback by running
 * JavaScript in the web view. dispatchCommand moves the message onto the UI thread and hands it to
 * handleCommand. handleCommand acts on the first non-empty key it finds, in a fixed order, and
 * routes it to a private helper. Commands for play, album, kt_detail and speak first pass
 * checkPlayPermission, which may show a dialog and stop the command. The activity given to the
 * constructor is used throughout, and setWebView must supply the web view before any callback
 * command arrives.
 */
package cn.com.teldadex.voice.jsbridge;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.WebPlayModel;
import cn.com.teldadex.voice.model.event.ChangeUiModel;
import cn.com.teldadex.voice.model.event.PlayEventModel;
import cn.com.teldadex.voice.model.event.ShiftUiModel;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.instance.OrgInfoModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BaseExtraInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.presenter.RecordPresenter;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.IatSearchActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.MagazineInfoActivity;
import cn.com.teldadex.voice.ui.activity.MainActivity;
import cn.com.teldadex.voice.ui.activity.ReadingActivitiesActivity;
import cn.com.teldadex.voice.ui.activity.VoiceListActivity;
import cn.com.teldadex.voice.ui.activity.VoicePlayerActivity;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import cn.com.teldadex.voice.util.GsonUtil;
import cn.com.teldadex.voice.util.LogUtil;

import com.aliyun.v5.AliLogV5;
import com.orhanobut.logger.Logger;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.BundleKeys;
import events.CatalogEvent2;
import events.CatalogLoadEvent;
import events.DownloadEvent;
import events.FavoriteEvent;
import events.UserInfoChangedEvent;

//处理JsBridgeHandler的Message
//主要做了 1、支持js端超链接 2、支持请求event 3、支持事件回调

public class JsBridgeHandler {
    /**
     * Host activity used to open screens, show toasts and run work on the UI thread; it is set
     * once, in the constructor.
     */
    private BaseActivity activity;
    /**
     * Web view that callback replies go to; it stays null until setWebView is called.
     */
    private BridgeWebView webView;

    public JsBridgeHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when playback may go ahead. loginType 0 passes at once. Otherwise a remaining
     * time of zero or less shows the expired dialog, and loginType 2 with pay type 1 opens the VIP
     * screen; both return false, and the caller then drops the command.
     */
    private boolean checkPlayPermission() {
        if (SessionHelper.loginType == 0) {
            return true;
        }
        if (SessionHelper.getRemainingTime() <= 0L) {
            SessionHelper.showExpiredDialog(activity);
            return false;
        }
        if (SessionHelper.loginType == 2 && SessionHelper.getPayType() == 1) {
            SessionHelper.gotoVip(activity);
            return false;
        }

        return true;
    }

    /**
     * Builds an AudioInfo that holds only album_type and extra.album_id from the album JSON, then
     * opens the screen that album_type selects.
     */
    private void openAlbum(String json, boolean auto) {
        AudioInfo vo = new AudioInfo();
        boolean autoPlay = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing autoPlay counts as off through the default 0; only the exact value 1 turns
            // it on.
            autoPlay = jsonObject.optInt("autoPlay", 0) == 1;
            vo.setAlbum_type(jsonObject.optInt("album_type"));
            BaseExtraInfo extra = new BaseExtraInfo();
            extra.setAlbum_id(jsonObject.optInt("album_id"));
            vo.setExtra(extra);
        } catch (JSONException e) {
            // Setting vo to null sends a malformed album string to the error toast below instead
            // of opening a screen with partial data.
            vo = null;
            e.printStackTrace();
        }
        if (vo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("catalog_detail_issueinfo_moedl", vo);
            // The event is posted sticky so the screen opened next still receives it after it
            // subscribes.
            if (autoPlay) {
                CatalogEvent2 event = new CatalogEvent2();
                event.autoPlay = true;
                EventBus.getDefault().postSticky(event);
            }
            // Type 1 goes to MagazineInfoActivity. Types 2 and 4 both go to IssueInfoActivity.
            // Type 6 goes to ReadingActivitiesActivity and also puts the autoPlay flag in the
            // bundle. Any other value, including the 0 that a missing field gives, shows the error
            // toast.
            if (1 == vo.getAlbum_type()) {
                activity.openActivity(MagazineInfoActivity.class, bundle);
            } else if (2 == vo.getAlbum_type()) {
                activity.openActivity(IssueInfoActivity.class, bundle);
            } else if (6 == vo.getAlbum_type()) {
                bundle.putBoolean("reading_activities_auto_play", autoPlay);
                activity.openActivity(ReadingActivitiesActivity.class, bundle);
            } else if (4 == vo.getAlbum_type()) {
                activity.openActivity(IssueInfoActivity.class, bundle);
            } else {
                //错误的类型
                showNetError();
            }
            // Returning here keeps a parsed album from also reaching the parse-failure toast.
            return;
        }

        //解析失败
        showNetError();
    }

    /**
     * Replaces the player's playlist with the radio entries parsed from the JSON, starts index 0,
     * then shows the player screen.
     */
    private void playRadio(String radioJson) {
        BookanVoicePlayer.getInstance()
                .setPlaylistNoPage(AudioInfoMapper.parseRadioList(radioJson))
                .start(0);
        activity.openActivity(VoicePlayerActivity.class);

    }

    /**
     * Passes a web page's log record to AliLogV5, with a fixed 0 as the fifth argument. Malformed
     * JSON is ignored without any message. Missing numbers become 0 and missing strings become
     * empty through optInt and optString.
     */
    private void recordWebLog(String log) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(log);
        } catch (JSONException e) {
        }
        if (jsonObject != null) {
            int aId = jsonObject.optInt("aId");
            int vId = jsonObject.optInt("vId");
            int detailId = jsonObject.optInt("detailId");
            int issueId = jsonObject.optInt("issueId");
            int resourceType = jsonObject.optInt("resourceType");
            int resourceId = jsonObject.optInt("resourceId");
            String route = jsonObject.optString("route");
            String remark = jsonObject.optString("remark");
            AliLogV5.getInstance().recordWebLog(aId, vId, detailId, issueId, 0, resourceType, resourceId, route, remark);
        }

    }

    private void openWebPage(String pageUrl) {

        Bundle bundle = new Bundle();
        // Appends injump=0 with & when the URL already has a query, or with ? when it has none.
        // For example, a/b?x=1 becomes a/b?x=1&injump=0, and a/b becomes a/b?injump=0.
        bundle.putString("url_web", (pageUrl.contains("?") ? pageUrl + "&injump=0" : pageUrl + "?injump=0"));
        activity.openActivity(IssueInfoCommonActivity.class, bundle);
    }

    /**
     * Stores the whole model in BundleKeys.currentWebPlayModel, then passes the entry whose id
     * matches webList.id as the selected item. With no match, the list screen opens without a
     * selection. A null model shows the error toast.
     */
    private void openVoiceList(WebPlayModel webList) {
        if (webList != null) {
            BundleKeys.currentWebPlayModel = webList;
            AudioInfo selectData = null;
            for (AudioInfo audioInfo : webList.list) {
                if (webList.id == audioInfo.getId()) {
                    selectData = audioInfo;
                    break;
                }
            }
            Bundle bundle = new Bundle();
            if (selectData != null) {
                bundle.putParcelable("voice_moedl", selectData);
            }
            activity.openActivity(VoiceListActivity.class, bundle);
        } else {
            showNetError();
        }
    }


    /**
     * Only posts a CatalogLoadEvent that carries the model's id; the loading itself is left to
     * whatever subscribes.
     */
    private void openDetail(final WebPlayModel webList) {
        CatalogLoadEvent event = new CatalogLoadEvent();
        event.voiceId = webList.id;
        EventBus.getDefault().post(event);
    }


    /**
     * Plays the whole list starting at the entry whose id matches webList.id, or at 0 when none
     * matches. For example, with entry ids 5, 8, 9 and id 8, playback starts at index 1.
     */
    private void playLatestJournal(final WebPlayModel webList) {
        int startIndex = 0;
        for (int i = 0; i < webList.list.size(); i++) {
            AudioInfo audioInfo = webList.list.get(i);
            if (webList.id == audioInfo.getId()) {
                startIndex = i;
                break;
            }
        }
        // Copied into a final local so the anonymous callback can capture it.
        final int finalStartIndex = startIndex;
        // An empty list does nothing, which also keeps the get(0) calls below from failing.
        if (webList.list.size() > 0) {
            RecordPresenter presenter = new RecordPresenter();
            // loadPosition is called with the first entry's album type and album id. Both outcomes
            // start the same playlist at the same index, so playback begins once the request
            // finishes, whether it succeeds or fails.
            presenter.loadPosition(webList.list.get(0).getAlbum_type(),
                    webList.list.get(0).getExtra().getAlbum_id(), null, new RecordPresenter.RecordCallback<BasePageInfo<AudioInfo>>() {
                        @Override
                        public void onError(String message) {
                            BookanVoicePlayer.getInstance().setPlaylistNoPage(webList.list)
                                    .start(finalStartIndex);
                        }

                        @Override
                        public void onNext(int code, BasePageInfo<AudioInfo> data) {
                            BookanVoicePlayer.getInstance().setPlaylistNoPage(webList.list)
                                    .start(finalStartIndex);
                        }

                    });
        }
    }

    /**
     * A single entry is played directly. Any other size, an empty list included, posts a
     * PlayEventModel with the model's id for a subscriber to handle.
     */
    private void playTopNews(WebPlayModel webList) {
        if (webList.list.size() == 1) {
            BookanVoicePlayer.getInstance()
                    .setPlaylistNoPage(webList.list)
                    .start(0);
        } else {
            EventBus.getDefault().post(new PlayEventModel(webList.id, 0, true));
        }
    }

    /**
     * 在主线程里回调
     */
    public void dispatchCommand(final String message) {
        // Drops the message when the activity is no longer alive, so nothing is opened or shown on
        // a finished screen.
        if (!BaseActivity.isActivityAlive(activity)) {
            return;
        }
        // handleCommand opens activities and shows toasts, so it is queued onto the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleCommand(message);
            }
        });
    }

    /**
     * Acts on exactly one key, checked in this order: log, callback, play, open, close, refresh,
     * speak, playRadio, slideBg, then pageScroll when it is 0 or more. Text that is not JSON does
     * nothing at all. Valid JSON with none of these keys shows the error toast.
     */
    public void handleCommand(String message) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
        }

        if (jsonObject != null) {

            final String callback = jsonObject.optString("callback");
            String play = jsonObject.optString("play");
            String open = jsonObject.optString("open");
            String close = jsonObject.optString("close");
            String refresh = jsonObject.optString("refresh");
            String speak = jsonObject.optString("speak");
            String playRadio = jsonObject.optString("playRadio");
            String slideBg = jsonObject.optString("slideBg");
            // The default -1 marks pageScroll as absent, because 0 is a valid scroll value.
            int pageScroll = jsonObject.optInt("pageScroll", -1);
            String Log = jsonObject.optString("log");
            if (!TextUtils.isEmpty(Log)) {
                recordWebLog(Log);
            } else if (!TextUtils.isEmpty(callback)) {

                // The reply is built and evaluated in a runnable posted to the web view's queue,
                // so a null webView fails right here.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // An unknown callback name, or getUserInfo with no logged-in user, is
                        // answered with the text null.
                        String value = "null";
                        if ("canSpeakSearch".equalsIgnoreCase(callback)) {
                            value = "1";
                        } else if ("getUserInfo".equalsIgnoreCase(callback) && SessionHelper.getUserInfo() != null) {

                            // 序列化时用空的机构信息代替null
                            InstanceModel instance = SessionHelper.getInstanceModel();
                            if (instance != null && instance.getOrgInfo() == null) {
                                instance.setOrgInfo(new OrgInfoModel());
                            }
                            // Null fields are kept when serializing, so the page receives every
                            // key even when it is unset.
                            value = GsonUtil.toJsonSerializeNulls(instance);
                        } else if ("getNativeAppInfo".equalsIgnoreCase(callback)) {
                            // The JSON text is built by hand; for example, version code 42 gives
                            // {"os":"android","version":42}.
                            value = String.format(Locale.getDefault(), "{\"os\":\"android\",\"version\":%d}", AppUtils.getVersionCode());
                        }
                        // Both arguments go through escapeJs because they sit inside single
                        // quotes. For example, canSpeakSearch is answered with
                        // javascript:getNativeAppEvent('canSpeakSearch','1').
                        String url = String.format("javascript:getNativeAppEvent('%s','%s')", escapeJs(callback), escapeJs(value));

                        // The value the page returns is only logged.
                        webView.evaluateJavascript(url, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                LogUtil.logError("webview_value: " + value);
                            }
                        });
                        Logger.e("url=====>" + url);
                    }
                });

            } else if (!TextUtils.isEmpty(play)) {
                // When permission is refused, the command ends before the play JSON is parsed.
                if (!checkPlayPermission()) {
                    return;
                }
                WebPlayModel webPlayModel = GsonUtil.fromJsonClass(play, WebPlayModel.class);

                // A play string that yields no model shows the error toast.
                if (webPlayModel != null) {
                    // from picks the route: sxt opens the list screen, latest_topnews and
                    // latest_journal start playback, and xq asks for a catalog load. Any other
                    // from value is ignored with no toast.
                    if ("sxt".equalsIgnoreCase(webPlayModel.from)) {
                        openVoiceList(webPlayModel);
                    } else if ("latest_topnews".equalsIgnoreCase(webPlayModel.from)) {
                        playTopNews(webPlayModel);
                    } else if ("latest_journal".equalsIgnoreCase(webPlayModel.from)) {
                        playLatestJournal(webPlayModel);
                    } else if ("xq".equalsIgnoreCase(webPlayModel.from)) {
                        openDetail(webPlayModel);
                    }
                } else {
                    showNetError();
                }
            } else if (!TextUtils.isEmpty(open)) {
                // Empty strings and type -1 mean a field was absent. The checks after the try act
                // on the first field present, in the order url, detail, kt_detail, library.
                String webPageUrl = "";
                String album = "";
                String actual_album = "";
                JSONObject data;
                int type = -1;
                boolean auto = false;
                try {
                    data = new JSONObject(open);
                    webPageUrl = data.optString("url");
                    album = data.optString("detail");
                    actual_album = data.optString("kt_detail");
                    JSONObject library_id = null;
                    String library = data.optString("library");
                    if (!TextUtils.isEmpty(library)) {
                        // library is itself a JSON string. Its type picks a UI through
                        // ShiftUiModel, and its play flag decides whether playback also starts.
                        library_id = new JSONObject(library);
                        type = library_id.optInt("type");
                        auto = library_id.optBoolean("play");
                    }


                } catch (JSONException e) {
                    // An open value that is a plain word rather than JSON lands here. catalog and
                    // download post their events and stop. Anything else falls through to the
                    // checks below with whatever fields were read before the failure.
                    if ("catalog".equalsIgnoreCase(open)) {
                        EventBus.getDefault().post(new CatalogEvent2());
                        return;
                    }
                    if ("download".equalsIgnoreCase(open)) {
                        EventBus.getDefault().post(new DownloadEvent());
                        return;
                    }
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(webPageUrl)) {
                    openWebPage(webPageUrl);
                } else if (!TextUtils.isEmpty(album)) {
                    if (!checkPlayPermission()) {
                        return;
                    }
                    openAlbum(album, false);
                } else if (!TextUtils.isEmpty(actual_album)) {
                    if (!checkPlayPermission()) {
                        return;
                    }
                    openAlbum(actual_album, true);
                } else if (type != -1) {
                    // When play was true, a PlayEventModel with id 0 is posted after the UI
                    // switch.
                    EventBus.getDefault().post(new ShiftUiModel(type));
                    if (auto) {
                        EventBus.getDefault().post(new PlayEventModel(0, 0, true));
                    }
                } else {
                    showNetError();
                }


            } else if (!TextUtils.isEmpty(close)) {
                // faveset only posts a FavoriteEvent tagged faveset. Any other value posts an
                // untagged FavoriteEvent and returns to MainActivity.
                if ("faveset".equalsIgnoreCase(close)) {
                    EventBus.getDefault().post(new FavoriteEvent("faveset"));
                } else {
                    EventBus.getDefault().post(new FavoriteEvent());
                    activity.openActivity(MainActivity.class);
                }
            } else if (!TextUtils.isEmpty(refresh)) {
                //刷新
                EventBus.getDefault().post(new UserInfoChangedEvent());
            } else if (!TextUtils.isEmpty(speak)) {
                // Speech search needs the same permission as play. Only type search opens a
                // screen; other types and bad JSON are ignored.
                if (!checkPlayPermission()) {
                    return;
                }
                try {
                    JSONObject speakObject = new JSONObject(speak);
                    if ("search".equalsIgnoreCase(speakObject.optString("type"))) {
                        activity.openActivity(IatSearchActivity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(playRadio)) {
                playRadio(playRadio);
            } else if(!TextUtils.isEmpty(slideBg)) {
                // slideBg is passed to ChangeUiModel.setRgb as it arrived, without parsing.
                EventBus.getDefault().post(new ChangeUiModel().setRgb(slideBg));
            } else if(pageScroll>=0){
                EventBus.getDefault().post(new ChangeUiModel().setPageScroll(pageScroll));
            }else{
                showNetError();
            }
        }
    }

    // 转义后可安全放入单引号包裹的JS字符串
    private static String escapeJs(String text) {
        // null stays null, and String.format then writes it as the text null.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not escaped a second time; for example, it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Shows one network error toast, used here for every malformed or unknown command.
     */
    private void showNetError() {
        activity.showToast(activity.getResources().getString(R.string.net_error_tip));
    }


    /**
     * Must be called before any callback command, because handleCommand posts its replies through
     * this view.
     */
    public void setWebView(BridgeWebView webView) {
        this.webView = webView;
    }
}
