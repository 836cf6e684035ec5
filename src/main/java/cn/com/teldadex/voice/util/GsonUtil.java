/*
 * Routes every JSON conversion through one Gson instance held in a nested holder class. The
 * holder's static field is created when that class is first initialized, which happens on the
 * first getGson call, and class initialization makes that single creation thread-safe. The
 * variants that need other settings build a new Gson from newBuilder on each call and leave the
 * shared instance unchanged.
 */
package cn.com.teldadex.voice.util;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * GSON工具类
 */
public final class GsonUtil {

	private static Gson getGson() {
		return GsonHolder.gson;
	}

	/**
	 * @reference Gson.fromJson(JsonReader reader, Type typeOfT)
	 */
	public static <T> T fromJsonReader(JsonReader reader, Type type) throws JsonIOException, JsonSyntaxException {
		return getGson().fromJson(reader, type);
	}

	/**
	 * @reference Gson.fromJson(Reader json, Class<T> classOfT)
	 */
	public static <T> T fromJsonReaderClass(Reader reader, Class<T> clazz) throws JsonSyntaxException, JsonIOException {
		return getGson().fromJson(reader, clazz);
	}

	/**
	 * @reference Gson.fromJson(Reader json, Type typeOfT)
	 */
	public static <T> T fromJsonReaderType(Reader reader, Type type) throws JsonIOException, JsonSyntaxException {
		return getGson().fromJson(reader, type);
	}

	/**
	 * @reference Gson.fromJson(String json, Class<T> classOfT)
	 */
	public static <T> T fromJsonClass(String json, Class<T> clazz) throws JsonIOException, JsonSyntaxException {
		return getGson().fromJson(json, clazz);
	}

	/**
	 * @reference Gson.fromJson(String json, Type typeOfT)
	 */
	public static <T> T fromJsonType(String json, Type type) {
		return getGson().fromJson(json, type);
	}

	/**
	 * The given modifier flags replace Gson's default exclusion of static and transient fields.
	 * For example, passing only Modifier.TRANSIENT skips transient fields but lets static ones
	 * through.
	 */
	public static String toJsonExcludingModifiers(Object json, int... modifiers) {
		return getGson().newBuilder().excludeFieldsWithModifiers(modifiers).create().toJson(json);
	}

	/**
	 * Unlike toJson, fields that hold null are written as explicit null entries instead of being
	 * left out.
	 */
	public static String toJsonSerializeNulls(Object json) {
		return getGson().newBuilder().serializeNulls().create().toJson(json);
	}

	/**
	 * 将对象转换为JSON字符串
	 */
	public static String toJson(Object json) {
		return getGson().toJson(json);
	}

	/**
	 * @reference Gson.toJson(Object src, Type typeOfSrc)
	 */
	public static String toJsonWithType(Object json, Type typeOfSrc) {
		return getGson().toJson(json, typeOfSrc);
	}

	/**
	 * Thread safe. Gson instance, lazy initialized.
	 */
	private static class GsonHolder {

		private static Gson gson = new Gson();
	}
}
