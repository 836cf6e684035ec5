/*
 * Reads queued JSON log entries from a file, sorts them into two batches by their logStoreName
 * field, uploads each non-empty batch, and deletes the log file. Each start request is handled on
 * the IntentService worker thread.
 */
package cn.com.teldadex.voice.components;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.util.NotificationProvider;
import cn.com.teldadex.voice.util.FileUtil;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.NetworkUtil;

import com.analytics.log.LogBatch;
import com.analytics.log.LogUploader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

public class LogService extends IntentService {

    public LogService() {
        super("log");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A service started in the foreground on API 26 and above must call startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(1, NotificationProvider.getNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        ArrayList<JsonObject> data = FileUtil.readJsonObjectList();
        // Nothing is done for a null or empty list.
        if (data != null && data.size() > 0) {
            LogUploader client = new LogUploader("cn-qingdao.log.aliyuncs.com", "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", "bklog");

            String ip = PrefsCache.getString("ipForLog", "");
            LogBatch webclientLogGroup = new LogBatch("", ip);//客户端操作日志
            LogBatch timeLogGroup = new LogBatch("", ip);    //播放日志

            for (JsonObject item : data) {
                JsonElement logStoreName = item.get("logStoreName");
                // Entries tagged "time_log/track" go to the play batch, and all others, including
                // those without the field, go to the client batch. The field is removed from each
                // entry before it is added to a batch.
                if (logStoreName != null && "time_log/track".equals(logStoreName.getAsString())) {//播放日志
                    item.remove("logStoreName");
                    timeLogGroup.add(item);
                }
                //默认插入客户端log
                else {
                    item.remove("logStoreName");
                    webclientLogGroup.add(item);
                }
            }

            try {
                // When offline, nothing is uploaded and the file is kept for a later run.
                if (NetworkUtil.isConnected(this)) {
                    if (webclientLogGroup.size() > 0) {
                        client.upload(webclientLogGroup, "webclient/shards/lb");
                    }
                    if (timeLogGroup.size() > 0) {
                        client.upload(timeLogGroup, "time_log/track");
                    }
                    Log.e("TAG", "aliyun log to success");
                    File file = new File(AppUtils.getLogFilePath());
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG", "aliyun log to fail" + e.getMessage());
                // The file is deleted after a failed upload as well, so those entries are not
                // retried.
                File file = new File(AppUtils.getLogFilePath());
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
