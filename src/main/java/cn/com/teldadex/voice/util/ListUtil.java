/*
 * Treats a null list the same as an empty one.
 */
package cn.com.teldadex.voice.util;

import java.util.List;

/**
 * 集合判断工具类
 */
public class ListUtil {
	public static <T> boolean isEmpty(List<T> list) {
		if (list == null) {
			return true;
		}
		return list.size() == 0;
	}
}
