/*
 * Defines binary size units, each 1024 times the previous one, so GB is 1073741824, which still
 * fits in an int. SizeUnit limits annotated int parameters to these four values for lint checks.
 */
package cn.com.teldadex.voice.util;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SizeConstants {
	public static final int BYTE = 1;
	public static final int KB = BYTE * 1024;
	public static final int MB = KB * 1024;
	public static final int GB = MB * 1024;

	@IntDef({BYTE, KB, MB, GB})
	@Retention(RetentionPolicy.SOURCE)
	public @interface SizeUnit {

	}
}
