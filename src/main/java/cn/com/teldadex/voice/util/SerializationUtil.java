/*
 * Deep-copies a Serializable object by writing it to an in-memory byte array with Java
 * serialization and reading it back. Failures in either step are printed and yield null. As a
 * result, deepCopy returns null both for a null input and for an object graph that holds a
 * non-serializable member.
 */
package cn.com.teldadex.voice.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class SerializationUtil {

	/**
	 * 反序列化
	 */
	private static Object deserialize(byte[] data) {
		if (data == null) {
			return null;
		}
		Object object = null;
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			object = ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}

	/**
	 * 序列化
	 */
	private static byte[] serialize(Serializable object) {
		if (object == null) {
			return null;
		}
		byte data[] = null;
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			data = baos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * 深度克隆
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deepCopy(Serializable preObj) {
		if (preObj == null) {
			return null;
		} else {
			// The cast is unchecked, so a T that does not match the copied object's type fails at
			// the caller's assignment, not here.
			return (T) deserialize(serialize(preObj));
		}
	}
}
