/*
 * Forwards messages to the Logger library at debug, error, warn, info and verbose levels, but only
 * when the app was found to be debuggable.
 */
package cn.com.teldadex.voice.util;

import cn.com.teldadex.voice.manager.AppUtils;

import com.orhanobut.logger.Logger;

/**
 * 日志工具类
 */
public final class LogUtil {

	/**
	 * This flag is read once, when the class initializes, so AppUtils.context must already be set
	 * by then; later changes are not seen.
	 */
	private static boolean debugEnabled = AppUtils.isDebuggable(AppUtils.context);

	public static void logDebug(String message, Object... args) {
		if (debugEnabled) {
			Logger.d(message, args);
		}
	}

	public static void logError(String message, Object... args) {
		if (debugEnabled) {
			Logger.e(message, args);
		}
	}


	public static void logWarn(String message, Object... args) {
		if (debugEnabled) {
			Logger.w(message, args);
		}
	}

	public static void logInfoWithTag(String tag, String message) {
		if (debugEnabled) {
			Logger.t(tag).i(message);
		}
	}

	public static void logVerbose(String message, Object... args) {
		if (debugEnabled) {
			Logger.v(message, args);
		}
	}
}
