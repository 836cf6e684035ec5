package cn.com.teldadex.voice.util;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.model.MessageModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件,输入输入流工具类
 */
public final class FileUtil {
	/**
	 * Attempts to create a file specified.
	 *
	 * @param file
	 *            the file to be created. If exists, won't create a new one
	 */
	public static boolean createNewFile(@NonNull File file) {
		boolean fileIsCreated = false;
		if (!file.exists()) {
			try {
				fileIsCreated = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileIsCreated;
	}

	/**
	 * Delete dir recursively.
	 * @param file
	 *            the file or dir to be deleted
	 */
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File fileArray[] = file.listFiles();
				//声明目录下所有的文件 files[];
				for (int i = 0; i < fileArray.length; i++) {
					deleteRecursively(fileArray[i]);
				}
			}
			file.delete();
		}

	}

	/**
	 * Attempts to delete the file specified.
	 *
	 * @param instanceInfo the name of file
	 * @return {@code true} if the file was deleted
	 */
	public static boolean deleteFile(String instanceInfo) {
		if (StringHelper.isBlank(instanceInfo)) {
			LogUtil.logError("instanceInfo is null");
			return false;
		}

		File file = new File(instanceInfo);
		return file.exists() && file.delete();
	}

	/**
	 * Returns whether the file specified is exists.
	 *
	 * @param instanceInfo the name of file
	 * @return {@code true} if the file exists
	 */
	public static boolean isFileExists(String instanceInfo) {
		return new File(instanceInfo).exists();
	}


	/**
	 * Gets the extension of a fileName.
	 * doc, jpg etc.
	 */
	public static String getFileExtension(@NonNull String fileName) {
		return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
	}

	public static String getFileName(@NonNull String path) {
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	private static byte[] expandArray(byte[] orgArray, int floor) {
		byte[] newArray = new byte[orgArray.length + floor];
		System.arraycopy(orgArray, 0, newArray, 0, orgArray.length);
		return newArray;
	}

	/**
	 * @return the JSON objects stored one per line, or null if the file is missing or empty
	 */
	public static ArrayList<JsonObject> readJsonObjectList() {
		File file = new File(AppUtils.getLogFilePath());
		if (!file.exists() || file.isDirectory() || !file.canRead()) {
			return null;
		}

		String text = readFileString(file.getPath());
		if (StringHelper.isBlank(text)) {
			return null;
		}

		String[] split = text.split("\r\n");

		ArrayList<JsonObject> jsonObjects = new ArrayList<>();

		for (String line : split) {
			JsonObject jsonObject = new Gson().fromJson(line, JsonObject.class);
			jsonObjects.add(jsonObject);
		}

		return jsonObjects;
	}

	/**
	 * @return the cached messages, or an empty list if there are none
	 */
	public static List<MessageModel> readMessageList() {
		File file = new File(AppUtils.getMessageFilePath());
		if (!file.exists() || file.isDirectory() || !file.canRead()) {
			return new ArrayList<>();
		}

		String text = readFileString(file.getPath());
		if (StringHelper.isBlank(text)) {
			return new ArrayList<>();
		}

		return GsonUtil.fromJsonType(text, new TypeToken<List<MessageModel>>() {
		}.getType());
	}



	/**
	 * Reads and converts file content to byte[].
	 */
	public static byte[] readFileBytes(File handle) {
		ByteBuffer bytebuf = ByteBuffer.allocate(1 * 1024);

		int fileSize = 0;
		int currPos = 0;
		int unitSize = 10 * 1024;
		byte[] srcBytes = new byte[unitSize];

		int bytereadNum = 0;
		try {
			FileInputStream in = new FileInputStream(handle);
			FileChannel ch = in.getChannel();

			while (true) {
				bytebuf.clear();
				bytereadNum = ch.read(bytebuf);
				if (bytereadNum == -1) {
					break;
				}

				fileSize += bytereadNum;
				if (fileSize > srcBytes.length) {
					srcBytes = expandArray(srcBytes, unitSize);
				}

				System.arraycopy(bytebuf.array(), 0, srcBytes, currPos, bytereadNum);
				currPos += bytereadNum;
			}

			ch.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] tmpBytes = new byte[fileSize];
		System.arraycopy(srcBytes, 0, tmpBytes, 0, fileSize);

		return tmpBytes;
	}

	/**
	 * Reads the whole internal file to String.
	 *
	 * @param filename This filename could include the folder path of file.
	 */
	public static String readInternalString(Context context, String filename) {
		byte[] data = new byte[1024];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		try {
			FileInputStream fis = context.openFileInput(filename);

			while (true) {
				int length = fis.read(data);
				if (length == -1) {
					break;
				}
				buffer.write(data, 0, length);
			}

			fis.close();
		} catch (IOException e) {
			LogUtil.logError("readString error = " + e.getMessage());
		}

		return buffer.toString();
	}


	/**
	 * Reads the whole file to String.
	 *
	 * @param filePath This filename includes the folder path of file.
	 */
	public static String readFileString(String filePath) {
		File handle = new File(filePath);
		if (!handle.exists()) {
			return null;
		}

		byte[] srcBytes = readFileBytes(handle);
		return new String(srcBytes);
	}

	/**
	 * Run shell command that change mode of the target file
	 * @param filePath the path of the target file
	 */
	public static void chmod777(String filePath){
		String cmd = "chmod 777 " + filePath;
		Runtime runtime = Runtime.getRuntime();
		try {
			runtime.exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Overwrite the String to the internal file.
	 *
	 * @param filename This filename could include the folder path of file.
	 * @param str      The string Object.
	 */
	public static boolean writeInternalString(Context context, String filename, String str) {
		try {
			FileOutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] bytes = str.getBytes();
			output.write(bytes);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}


	/**
	 * Overwrite the String to the file.
	 *
	 * @param instanceInfo This filename includes the folder path of file.
	 * @param str     The string Object.
	 */
	public static boolean writeFileString(String instanceInfo, String str) {
		FileOutputStream output = null;
		try {
			File file = new File(instanceInfo);

			if (!file.exists()) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
					file.createNewFile();
				}
			}

			output = new FileOutputStream(instanceInfo);
			byte[] bytes = str.getBytes();
			output.write(bytes);

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * append a line text to a file
	 *
	 * @param instanceInfo
	 *            the path&name of file
	 * @param text
	 *            the text to be add to instanceInfo
	 */
	public static void appendLine(String instanceInfo, String text) {
		FileWriter fw;
		try {
			fw = new FileWriter(instanceInfo, true);
			fw.write(text + "\r\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * overwrite the file,include an original one
	 *
	 * @param instanceInfo
	 *            the name of instanceInfo
	 * @param text
	 *            the text which should be to overwrite instanceInfo
	 */
	public static void overwriteText(String instanceInfo, String text) {
		FileWriter fw;
		try {
			fw = new FileWriter(instanceInfo, false);
			fw.write(text);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Make a new dir.
	 */
	public static boolean  createDirectory(@NonNull File dir) {
		return !dir.exists() && dir.mkdirs();
	}
}
