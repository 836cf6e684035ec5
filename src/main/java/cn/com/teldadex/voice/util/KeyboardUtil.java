/*
 * Toggles the soft keyboard between shown and hidden, only when the input method manager reports
 * that it is active.
 */
package cn.com.teldadex.voice.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
	public static void toggleKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
