/*
 * Static-only logger. Each call writes an info log line, appends one JSON record with keys aid, id
 * and result to the log file, then starts LogService.
 */
package cn.com.teldadex.voice.manager;

import android.content.Intent;

import com.google.gson.JsonObject;

import cn.com.teldadex.voice.components.LogService;
import cn.com.teldadex.voice.util.FileUtil;
import cn.com.teldadex.voice.util.LogUtil;

/**
 * 旧版操作日志：log(资源或期的id, 结果 1 成功 / 0 失败, 操作码，如 20004 取消收藏)。
 * 每条操作写成日志文件（AppUtils.getLogFilePath）里的一行 JSON，再启动 LogService 上传。
 */
public class ActionLogger {

    private ActionLogger() {
    }

    public static void log(String id, int result, int action) {
        LogUtil.logInfoWithTag("ActionLogger", "action=" + action + " id=" + id + " result=" + result);
        JsonObject line = new JsonObject();
        line.addProperty("aid", action);
        line.addProperty("id", id);
        line.addProperty("result", result);
        FileUtil.appendLine(AppUtils.getLogFilePath(), line.toString());
        // The record is appended before the service starts, so that upload run already finds it;
        // starting a service that is already running only delivers another start request.
        AppUtils.context.startService(new Intent(AppUtils.context, LogService.class));
    }
}
