/*
 * Moves an EditText's caret after its last character by setting an empty selection at the text
 * length.
 */
package cn.com.teldadex.voice.util;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

public class EditTextUtil {
	/**
	 * 将光标移动到文本尾部
	 */
	public static void moveCursorToEnd(EditText editText) {
		Editable text = editText.getText();
		if (text instanceof Spannable) {
			Selection.setSelection(text, text.length());
		}
	}
}
