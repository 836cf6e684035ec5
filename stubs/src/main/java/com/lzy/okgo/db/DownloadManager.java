/*
 * Stand-in for OkGo's download table (com.lzy.okgo.db.DownloadManager), which no registry serves:
 * keeps each task's Progress across restarts, one serialized file per tag in the app's files dir.
 */
package com.lzy.okgo.db;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private File dir() {
        File dir = new File(OkGo.getInstance().getContext().getFilesDir(), "okgo_download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Progress is kept as one Java-serialized file per tag, named by the SHA-1 hex of the tag,
     * under files/okgo_download, where the library keeps these rows in a SQLite table; a file that
     * cannot be read counts as nothing saved.
     */
    private File fileOf(String tag) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(tag.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(String.format("%02x", b));
            }
            return new File(dir(), name.append(".progress").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Progress read(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Progress) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** The saved progress of the task with this tag, or null when none is saved. */
    public synchronized Progress get(String tag) {
        if (tag == null) {
            return null;
        }
        File file = fileOf(tag);
        return file.exists() ? read(file) : null;
    }

    /** Every saved task, oldest first. */
    public synchronized List<Progress> getAll() {
        List<Progress> all = new ArrayList<>();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                Progress progress = read(file);
                if (progress != null) {
                    all.add(progress);
                }
            }
        }
        Collections.sort(all, new Comparator<Progress>() {
            @Override
            public int compare(Progress a, Progress b) {
                return Long.compare(a.date, b.date);
            }
        });
        return all;
    }

    /** Saves the progress under its tag, replacing any earlier one. */
    public synchronized void replace(Progress progress) {
        if (progress == null || progress.tag == null) {
            return;
        }
        File file = fileOf(progress.tag);
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(progress);
        } catch (Exception e) {
            tmp.delete();
            return;
        }
        file.delete();
        tmp.renameTo(file);
    }

    public synchronized void delete(String tag) {
        if (tag != null) {
            fileOf(tag).delete();
        }
    }
}
