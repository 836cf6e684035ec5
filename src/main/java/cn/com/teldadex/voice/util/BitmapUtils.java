/*
 * Reads and writes cached images as files. Neither method throws for bad input: a missing file
 * gives null, and a null argument, a failed directory creation or an IO error gives false.
 */
package cn.com.teldadex.voice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片缓存（标题logo、头像）的读写
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 文件不存在或无法解码时返回null
     */
    public static Bitmap loadBitmap(File file) {
        // isFile rejects both missing paths and directories before decoding.
        if (file == null || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 按给定格式写入文件（会先建好上级目录），成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // If the parent directory is missing and cannot be created, the method gives up before
        // opening any stream.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest; lossless formats such as PNG ignore it. The stream is
            // closed by try-with-resources on every path.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtil.logError("saveBitmap: " + e.getMessage());
            return false;
        }
    }
}
