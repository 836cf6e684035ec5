/*
 * Implements Qiniu's Recorder as a directory with one file per key. Each file is named by the
 * URL-safe Base64 form of its key, so any key string yields a legal file name. Reads treat a file
 * last modified more than two days ago as expired and delete it. I/O errors in set and get are
 * printed rather than thrown.
 */
package app.storage;

import com.qiniu.android.storage.Recorder;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public final class DiskCacheStorage implements Recorder {
    public String rootDir;

    /**
     * Creates the directory if it is missing, and throws if creation fails or the path is an
     * existing non-directory.
     */
    public DiskCacheStorage(String rootPath) throws IOException {
        rootDir = rootPath;
        File dir = new File(rootPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("mkdir failed");
            }
        } else if (!dir.isDirectory()){
            throw new IOException("does not mkdir");
        }
    }

    @Override
    public void del(String s) {
        new File(rootDir, UrlSafeBase64.encodeToString(s)).delete();
    }

    @Override
    public void set(String s, byte[] bytes) {
        // Each write replaces the whole file and updates its modification time, which restarts the
        // two-day window.
        File file = new File(rootDir, UrlSafeBase64.encodeToString(s));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public byte[] get(String s) {
        File file = new File(rootDir, UrlSafeBase64.encodeToString(s));
        FileInputStream fileInputStream = null;
        byte[] bytes = null;
        int length = 0;
        try {
            // A missing file has lastModified 0, so it counts as expired and null is returned.
            if (isExpired(file)) {
                file.delete();
                return null;
            }

            bytes = new byte[(int) file.length()];
            fileInputStream = new FileInputStream(file);
            length = fileInputStream.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An empty file, or a failure before the read, leaves length at 0 and gives null.
        if (length == 0) {
            return null;
        }

        return bytes;
    }

    private boolean isExpired(File file) {
        // Two days is 172,800,000 ms, and the L suffix makes the product a long.
        return file.lastModified() + 24 * 3600L * 1000 * 2 < new Date().getTime();// two days
    }
}
