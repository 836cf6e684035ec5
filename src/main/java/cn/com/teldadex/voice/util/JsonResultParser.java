/*
 * Flattens JSON whose "ws" array holds groups, each with a "cw" array of candidates carrying "w"
 * text and an "sc" score, into display text. Three parsers walk the same ws→cw nesting and differ
 * in which candidates and scores they print. parseTransResult instead reads "ret", "errmsg" and
 * "trans_result". Exceptions are printed and end the parse, leaving either a no-match note or
 * whatever text was built up to that point.
 */
package cn.com.teldadex.voice.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析返回的Json数据
 */
public class JsonResultParser {
	public static String parseMatchResults(String json) {
		StringBuffer strBuf = new StringBuffer();
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonData = new JSONObject(jsonParser);
			JSONArray words = jsonData.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				for (int j = 0; j < items.length(); j++) {
					JSONObject obj = items.getJSONObject(j);
					// A candidate whose text contains "nomatch" stops the parse at once. Results
					// appended before it stay, and the no-match note is added after them.
					if (obj.getString("w").contains("nomatch")) {
						strBuf = strBuf.append("没有匹配结果.");
						return strBuf.toString();
					}
					strBuf.append("【结果】" + obj.getString("w"));
					strBuf.append("【置信度】" + obj.getInt("sc"));
					strBuf.append("\n");
				}
			}
		} catch (Exception e) {
			// On any parse error, the text already gathered is kept and the no-match note is
			// appended.
			e.printStackTrace();
			strBuf.append("没有匹配结果.");
		}
		return strBuf.toString();
	}

	public static String parseFirstItems(String json) {
		StringBuffer strBuf = new StringBuffer();
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonData = new JSONObject(jsonParser);
			JSONArray words = jsonData.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 每组只取第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only the first candidate of each group is used; for example, groups whose first
				// words are "a" and "b" give "ab". An empty cw array throws, leaving only the
				// words before it.
				JSONObject obj = items.getJSONObject(0);
				strBuf.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strBuf.toString();
	}

	public static String parseResultsWithCount(String json) {
		StringBuffer strBuf = new StringBuffer();
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonData = new JSONObject(jsonParser);
			JSONArray words = jsonData.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				for (int j = 0; j < items.length(); j++) {
					JSONObject obj = items.getJSONObject(j);
					if (obj.getString("w").contains("nomatch")) {
						strBuf = strBuf.append("没有匹配结果.");
						return strBuf.toString();
					}
					strBuf.append("【结果】" + obj.getString("w"));
					strBuf.append("\n");
				}
			}
			// Prints a single top-level score rather than one per candidate; optInt gives 0 when
			// "sc" is missing.
			strBuf.append("【置信度】" + jsonData.optInt("sc"));
		} catch (Exception e) {
			e.printStackTrace();
			strBuf.append("没有匹配结果.");
		}
		return strBuf.toString();
	}


	public static String parseTransResult(String json, String key) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			String errorCode = joResult.optString("ret");

			// Any "ret" other than the string "0" returns errmsg instead of the translation; a
			// missing ret makes optString return "".
			if (!errorCode.equals("0")) {
				return joResult.optString("errmsg");
			}

			JSONObject transResult = joResult.optJSONObject("trans_result");
			// If trans_result is missing, transResult is null; the resulting exception is caught
			// and an empty string is returned.
			ret.append(transResult.optString(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
