/*
 * Builds analytics records for app events and uploads each one as an HTTP GET to a fixed log-store
 * endpoint. Each named event method fixes an event code from LogIds and passes through the
 * recordLogOther overloads, which fill missing ids with 0, into recordLogResource. getLog then
 * stamps the record with session, app, device and network fields. recordWebLog builds the same
 * record itself but takes a ready-made string remark. SendLogNow posts every record to one
 * background HandlerThread, which turns it into a query-string URL and hands it to a shared OkHttp
 * client. release tears down that thread, the client and both singletons.
 */
package com.aliyun.v5;

import android.os.Handler;
import android.os.HandlerThread;

import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.util.LogUtil;

import com.aliyun.v5.model.log.Log;
import com.aliyun.v5.model.log.V5Log;
import com.aliyun.v5.model.remark.ClickResRemark;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.aliyun.v5.model.remark.DropDownPageRemark;
import com.aliyun.v5.model.remark.LoginRemark;
import com.aliyun.v5.model.remark.PlayerRemark;
import com.aliyun.v5.model.remark.RegisterRemark;
import com.aliyun.v5.model.remark.Remark;
import com.aliyun.v5.model.remark.ResBaseRemark;
import com.aliyun.v5.model.remark.ScanRemark;
import com.aliyun.v5.model.remark.SearchRemark;
import com.aliyun.v5.model.remark.ShareRemark;
import com.aliyun.v5.model.remark.SortRemark;
import com.aliyun.v5.model.remark.SpeedRemark;
import com.aliyun.v5.model.remark.SubscribeRemark;
import com.aliyun.v5.model.remark.TimingRemark;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import net.landevex.ServerOverrideInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import cn.com.teldadex.voice.util.NetworkUtil;

/**
 * 阿里云统计
 */

public class AliLogV5 {
    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile AliLogV5 aliLogV5;
    /**
     * Ends in '?', so each record's queryParameters() output is appended directly as the query
     * string.
     */
    private static final String basePrefix = "https://applog.example/logstores/v5_logstore/track?";
    /**
     * Shared by every upload and built once at class load with ServerOverrideInterceptor added.
     * release sets it to null, and nothing here rebuilds it.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerOverrideInterceptor()).build();

    /**
     * Checks twice, outside and inside the lock, so only the first callers pay for synchronisation
     * and concurrent first calls still create a single instance.
     */
    public static AliLogV5 getInstance() {
        if (aliLogV5 == null) {
            synchronized (AliLogV5.class) {
                if (aliLogV5 == null) {
                    aliLogV5 = new AliLogV5();
                }
            }
        }
        return aliLogV5;
    }

    /**
     * Combines the caller's event fields with values read at call time: ids and session id from
     * SessionHelper, app version and platform from AppUtils, current screen orientation and
     * network type. Version 5, product 12 and device 0 are fixed. Time is in whole seconds, so
     * 12345678 ms becomes 12345.
     */
    private Log getLog(int aid, int vid, long detailId, long issueId, int readType, int resourceType,
                       long resourceId, String route, Remark remark) {
        V5Log log = new V5Log();
        // Read once before the chain so the mapping below can test it; a value of 7 is sent as 1
        // and any other value is sent unchanged.
        int netType = NetworkUtil.getNetType(AppUtils.context);
        log.setRemark(remark)
                .setAId(aid)
                .setDetailId(detailId)
                .setIssueId(issueId)
                .setReadType(readType)
                .setResourceType(resourceType)
                .setResourceId(resourceId)
                .setRoute(route)
                .setVId(vid)
                .setInstanceId(SessionHelper.getInstanceId())
                .setOrgId(SessionHelper.getOrgId())
                .setUserId(SessionHelper.getUserId())
                .setVersion(5)
                .setTime(System.currentTimeMillis() / 1000)
                .setSessionId(SessionHelper.sessionId)
                .setProductId(12)
                .setOs(AppUtils.getPlatformName())
                .setDeviceId(0)
                .setProductVersion(AppUtils.getVersionName())
                .setOrientation(AppUtils.context.getResources().getConfiguration().orientation)
                .setNetType(netType == 7 ? 1 : netType);
        return log;
    }


    /**
     * Shortest overload: resource type, resource, issue and detail ids all become 0.
     */
    private void recordLogOther(int aid, int vid, Remark remark) {
        recordLogOther(aid, vid, 0, remark);
    }

    /**
     * Single exit point for the overloads. The record is built on the caller's thread, so session
     * and network values are those at the moment of the event; only the upload is queued.
     */
    private void recordLogResource(int aid, int vid, long detailId, long issueId, int readType, int resourceType,
                                   long resourceId, String route, Remark remark) {
        Log log = getLog(aid, vid, detailId, issueId, readType, resourceType, resourceId, route, remark);
        SendLogNow.getInstance().sendLog(log);
    }

    /**
     * Each overload in this chain adds one more id and passes 0 for the rest, ending in the
     * seven-argument form.
     */
    private void recordLogOther(int aid, int vid, int resourceType, Remark remark) {
        recordLogOther(aid, vid, resourceType, 0, remark);
    }

    private void recordLogOther(int aid, int vid, int resourceType, int resourceId, Remark remark) {
        recordLogOther(aid, vid, resourceType, resourceId, 0, 0, remark);
    }

    /**
     * recordLogResource takes detailId before issueId, and this forwards each into its own slot.
     * Read type is always 0 and the route is empty here.
     */
    private void recordLogOther(int aid, int vid, int resourceType, int resourceId, int issueId, int detailId, Remark remark) {
        recordLogResource(aid, vid, detailId, issueId, 0, resourceType, resourceId, "", remark);
    }

    /**
     * Same fields as getLog, but the remark arrives already as a string and goes to the string
     * form of setRemark. The record is queued at once.
     */
    public void recordWebLog(int aid, int vid, long detailId, long issueId, int readType, int resourceType,
                             long resourceId, String route, String remark) {
        V5Log log = new V5Log();
        int netType = NetworkUtil.getNetType(AppUtils.context);
        log.setRemark(remark)
                .setAId(aid)
                .setDetailId(detailId)
                .setIssueId(issueId)
                .setReadType(readType)
                .setResourceType(resourceType)
                .setResourceId(resourceId)
                .setRoute(route)
                .setVId(vid)
                .setInstanceId(SessionHelper.getInstanceId())
                .setOrgId(SessionHelper.getOrgId())
                .setUserId(SessionHelper.getUserId())
                .setVersion(5)
                .setTime(System.currentTimeMillis() / 1000)
                .setSessionId(SessionHelper.sessionId)
                .setProductId(12)
                .setOs(AppUtils.getPlatformName())
                .setDeviceId(0)
                .setProductVersion(AppUtils.getVersionName())
                .setOrientation(AppUtils.context.getResources().getConfiguration().orientation)
                .setNetType(netType == 7 ? 1 : netType);
        SendLogNow.getInstance().sendLog(log);
    }

    /**
     * SendLogNow.getInstance() creates a thread first if none exists, then stops it. The next
     * getInstance() here builds a fresh AliLogV5, but the shared client stays null.
     */
    public void release() {
        SendLogNow.getInstance().release();
        aliLogV5 = null;
    }


    /*开始启动app事件*/
    public void logStartApp() {
        // No remark: the record carries a null Remark and 0 for every resource id.
        recordLogOther(LogIds.AId.aid_start_app, LogIds.VId.vid_null, null);
    }

    /*用户主动切换Tab事件*/
    public void logClickTab(int vid, ClickTabRemark clickTabRemark) {
        // Resource type 19 is the value each resource-related event in this class sends.
        recordLogOther(LogIds.AId.aid_click_resource_tab, vid, 19, clickTabRemark);
    }

    /*用户点击资源，进入二级详情页面*/
    public void logMagazineCoverEnterDetail(int resourceId, ClickResRemark clickResRemark) {
        recordLogOther(LogIds.AId.aid_click_resource_to_details, LogIds.VId.vid_second_home, 19, resourceId, clickResRemark);
    }

    /*点击封面进入上期阅读页面*/
    public void logMagazineCoverEnterPrevious(ClickResRemark clickResRemark) {
        // Same event, page and type as the detail variant, but with resource id 0.
        recordLogOther(LogIds.AId.aid_click_resource_to_details, LogIds.VId.vid_second_home, 19, clickResRemark);
    }

    /*播放改变行为*/
    public void logPlayer(int vid, int issuseId, int detailId, int resourceId, PlayerRemark playerRemark) {
        // Goes straight to recordLogResource so a caller-supplied page id and the detail/issue
        // pair pass through unchanged. TaskReadTimeManager calls this on each one-minute tick.
        recordLogResource(LogIds.AId.aid_play, vid, detailId, issuseId, 0, 19, resourceId, "", playerRemark);
    }

    /*收藏行为*/
    public void logSubscribe(int vid, int resourceId, SubscribeRemark subscribeRemark) {
        recordLogOther(LogIds.AId.aid_subscribe, vid, 19, resourceId, subscribeRemark);
    }

    /*取消收藏行为*/
    public void logUnSubscribe(int vid, int resourceId, SubscribeRemark subscribeRemark) {
        recordLogOther(LogIds.AId.aid_unSubscribe, vid, 19, resourceId, subscribeRemark);
    }

    /*登录*/
    public void logLogin(int vid, int accountType, String accountValue) {
        LoginRemark loginRemark = new LoginRemark(accountType, accountValue);
        recordLogOther(LogIds.AId.aid_login, vid, loginRemark);
    }


    /*账号注册统计*/
    public void logRegister(String account, String name, int registerTypeId) {
        RegisterRemark registerRemark = new RegisterRemark(account, name, registerTypeId);
        recordLogOther(LogIds.AId.aid_register, LogIds.VId.vid_register, registerRemark);
    }

    /*绑定手机号*/
    public void logBind() {
        recordLogOther(LogIds.AId.aid_bind, LogIds.VId.vid_bind_phone_popup, null);
    }

    /*退出登录统计*/
    public void logLoginOut() {
        recordLogOther(LogIds.AId.aid_login_out, LogIds.VId.vid_personal_account, null);
    }

    /*登录失败统计*/
    public void logLoginFail(int vid, int accountType, String accountValue) {
        recordLogOther(LogIds.AId.aid_login_fail, vid, new LoginRemark(accountType, accountValue));
    }

    /*下载统计*/
    public void logDownload(int vid, int resourceId, int issueId, int articleId, ResBaseRemark resBaseRemark) {
        recordLogOther(LogIds.AId.aid_download, vid, 19, resourceId, issueId, articleId, resBaseRemark);
    }

    /*分享统计*/
    public void logShare(int vid, int resourceId, int issueId, int articleId, ShareRemark shareRemark) {
        recordLogOther(LogIds.AId.aid_share, vid, 19, resourceId, issueId, articleId, shareRemark);
    }

    /*搜索统计*/
    public void logSearch(SearchRemark searchRemark) {
        recordLogOther(LogIds.AId.aid_search, LogIds.VId.vid_home, searchRemark);
    }

    /*扫码统计*/
    public void logScanQR(int vid, int resourceId, int issueId, int articleId, ScanRemark sc) {
        recordLogOther(LogIds.AId.aid_scan_qr, LogIds.VId.vid_second_details, 19, resourceId, issueId, articleId, sc);
    }

    /*播放时长统计*/
    public void logTiming(int resourceId, int issueId, int articleId, TimingRemark timingRemark) {
        recordLogOther(LogIds.AId.aid_player_timing, LogIds.VId.vid_player, 19, resourceId, issueId, articleId, timingRemark);
    }

    /*进入刊期资源跳转原文按钮*/
    public void logJumpEpub(int resourceId, int issueId, int articleId, ResBaseRemark resBaseRemark) {
        recordLogOther(LogIds.AId.aid_jump_text, LogIds.VId.vid_second_details, 19, resourceId, issueId, articleId, resBaseRemark);
    }

    /*进入刊期资源跳转原刊按钮*/
    public void logJumpImage(int resourceId, int issueId, int articleId, ResBaseRemark resBaseRemark) {
        recordLogOther(LogIds.AId.aid_jump_original, LogIds.VId.vid_second_details, 19, resourceId, issueId, articleId, resBaseRemark);
    }

    /*进入资源列表按照时间进行排序的行为*/
    public void logResSort(int resourceId, SortRemark sortRemark) {
        recordLogOther(LogIds.AId.aid_sort_resources, LogIds.VId.vid_book_catalog, 19, resourceId, sortRemark);
    }

    /*在刊期列表打开或者关闭展示刊名操作*/
    public void logDropDownPage(int resourceId, DropDownPageRemark dropDownPageRemark) {
        recordLogOther(LogIds.AId.aid_drop_down, LogIds.VId.vid_book_catalog, 19, resourceId, dropDownPageRemark);
    }

    /*播放器调节播放速度的行为*/
    public void logPlaySpeed(int resourceId, int issueId, int articleId, SpeedRemark speedRemark) {
        recordLogOther(LogIds.AId.aid_plya_speed, LogIds.VId.vid_player, 19, resourceId, issueId, articleId, speedRemark);
    }

    /*批量下载*/
    public void logBatchDownload(int resourceId) {
        // Sends only the resource id and a null remark.
        recordLogOther(LogIds.AId.aid_download_batch, LogIds.VId.vid_book_catalog, 19, resourceId, null);

    }

    /*清除缓存统计*/
    public void logCleanCache() {
        recordLogOther(LogIds.AId.aid_clean_cache, LogIds.VId.vid_personal_account, null);
    }


    /**
     * Owns one HandlerThread and a Handler on its looper, so records are handled one at a time, in
     * post order, off the caller's thread.
     */
    private static class SendLogNow {
        private HandlerThread logThread;
        private Handler handler;

        private static volatile SendLogNow sendLogNow;

        /**
         * The thread must be started before getLooper, which waits until the thread has prepared
         * its looper.
         */
        private SendLogNow() {
            logThread = new HandlerThread("logThread");
            logThread.start();
            handler = new Handler(logThread.getLooper());
        }

        private static SendLogNow getInstance() {
            if (sendLogNow == null) {
                synchronized (SendLogNow.class) {
                    if (sendLogNow == null) {
                        sendLogNow = new SendLogNow();
                    }
                }
            }

            return sendLogNow;
        }

        /**
         * quit drops runnables still waiting in the queue. It then clears the thread, this
         * singleton and the static OkHttp client, so a later getInstance starts a new thread with
         * no client.
         */
        private void release() {
            getInstance().logThread.quit();
            getInstance().logThread = null;
            sendLogNow = null;
            client = null;
        }

        /**
         * Only posts the record; the URL is built later on logThread.
         */
        private void sendLog(Log log) {
            LogSendRunnable  runnable = new LogSendRunnable(log);
            handler.post(runnable);
        }

        /**
         * Holds one record until the log thread runs it.
         */
        private static class LogSendRunnable implements Runnable {
            private Log log;
            private LogSendRunnable(Log log) {
                this.log = log;
            }
            @Override
            public void run() {
                String url = basePrefix + log.queryParameters();
                LogUtil.logWarn("aliy url=>" + url);
                
                // enqueue returns at once and the request runs on OkHttp's own threads, so uploads
                // may complete in a different order than they were posted.
                Request request = new Request.Builder().get().url(url).build();
                // After release the client is null, so a record run at that point builds and logs
                // its URL but is never sent.
                if (client != null) {
                    client.newCall(request).enqueue(aliLogCallback);
                }
            }
        }


        /**
         * One stateless callback is shared by all uploads. A failed upload is printed and dropped.
         */
        private static final Callback aliLogCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs for any HTTP status, not only 2xx. Closing the response frees its
                // connection for reuse by the client.
                LogUtil.logWarn("aliy Log upload success");
                response.close();
            }
        };

    }
}
