package cn.com.teldadex.voice.manager;

import cn.com.teldadex.voice.util.LogUtil;

/**
 * 旧版操作日志：log(资源或期的id, 结果 1 成功 / 0 失败, 操作码，如 20004 取消收藏)。
 * 旧的上传通道（LogService）不在程序中，这里把操作写入调试日志。
 */
public class ActionLogger {

    private ActionLogger() {
    }

    public static void log(String id, int result, int action) {
        LogUtil.logInfoWithTag("ActionLogger", "action=" + action + " id=" + id + " result=" + result);
    }
}
