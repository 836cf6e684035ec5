package cn.com.teldadex.voice.util;

import android.annotation.SuppressLint;

/**
 * 文件的大小
 */
public class FileSizeUtil {
	@SuppressLint("DefaultLocale")
	public static String formatFileSize(long fileS) {
		if (fileS < 0) {
			return "shouldn't be less than zero!";
		}
		if (fileS < 1024) {
			return String.format("%.0fB", (double) fileS);
		} else if (fileS < 1048576) {
			return String.format("%.1fKB", (double) fileS / 1024);
		} else if (fileS < 1073741824) {
			return String.format("%.1fMB", (double) fileS / 1048576);
		} else {
			return String.format("%.1fGB", (double) fileS / 1073741824);
		}

	}

	/**
	 * convert size to a string that has a Unit usually
	 * 
	 * @param size
	 *            the size that should be convert
	 * @return the string of size
	 */
	public static String formatSize(long size) {
		if (size < 0) {
			return "shouldn't be less than zero!";
		}
		if (size < SizeConstants.KB) {
			return String.format("%.0fB", (double) size);
		} else if (size < SizeConstants.MB) {
			return String.format("%.1fKB", (double) size / SizeConstants.KB);
		} else if (size < SizeConstants.GB) {
			return String.format("%.1fMB", (double) size / SizeConstants.MB);
		} else {
			return String.format("%.1fGB", (double) size / SizeConstants.GB);
		}
	}

	/**
	 * use the size to divide unitSize
	 * 
	 * @param size
	 *            the size to divide
	 * @param unitSize
	 *            should be one of SizeConstants Unit
	 * @return the quotient, or -1 if size is negative
	 */
	public static double divideSize(long size, @SizeConstants.SizeUnit int unitSize) {
		if (size < 0) {
			return -1;
		}
		return (double) size / unitSize;
	}
}
