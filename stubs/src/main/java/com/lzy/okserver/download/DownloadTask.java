/*
 * Stand-in for OkServer's download task (com.lzy.okserver.download.DownloadTask), which no registry
 * serves: downloads one URL with okhttp into folder/fileName, resumes a partial file with a Range
 * header, saves its Progress through DownloadManager and calls its listeners on the main thread.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private static final long REFRESH_MS = 300;

    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private volatile Future<?> future;
    private volatile Call call;
    /** Each queued run gets a number; a paused or superseded run sees a newer one and stops. */
    private volatile int generation;

    public DownloadTask(String tag, GetRequest<File> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        // Defaults to the app's files dir under download, where OkServer takes OkDownload's
        // folder, an external-storage download directory unless the app changes it.
        progress.folder = new File(OkGo.getInstance().getContext().getFilesDir(), "download").getPath();
        progress.status = Progress.NONE;
        progress.totalSize = -1;
        progress.date = System.currentTimeMillis();
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Saves the task's progress; a task must be saved before it is started. */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** Adds a listener, replacing one registered under the same tag. */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /**
     * Queues the download unless it is already queued or running. A finished task reports its file
     * again, or an error when the file is gone.
     */
    public void start() {
        if (OkDownload.getInstance().getTask(progress.tag) == null || DownloadManager.getInstance().get(progress.tag) == null) {
            throw new IllegalStateException("you must call DownloadTask#save() before DownloadTask#start()!");
        }
        synchronized (this) {
            int status = progress.status;
            if (status == Progress.NONE || status == Progress.PAUSE || status == Progress.ERROR) {
                progress.speed = 0;
                progress.status = Progress.NONE;
                save();
                post(START, null);
                progress.status = Progress.WAITING;
                save();
                post(PROGRESS, null);
                // The task's priority is ignored: runs start in submission order once one of the
                // three threads is free, where OkServer orders waiting tasks by priority.
                final int run = ++generation;
                future = OkDownload.getInstance().getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        download(run);
                    }
                });
            } else if (status == Progress.FINISH) {
                // Only the file's existence is checked; OkServer also calls a finished task an
                // error when the file's length differs from totalSize.
                File file = progress.filePath == null ? null : new File(progress.filePath);
                if (file != null && file.exists()) {
                    post(FINISH, file);
                } else {
                    progress.status = Progress.ERROR;
                    save();
                    post(ERROR, null);
                }
            }
        }
    }

    /** Deletes what was downloaded and downloads again from the first byte. */
    public void restart() {
        pause();
        synchronized (this) {
            if (progress.filePath != null) {
                new File(progress.filePath).delete();
            }
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.fraction = 0;
            progress.speed = 0;
            save();
        }
        start();
    }

    /** Stops a waiting or running download; the partial file stays for a later resume. */
    public void pause() {
        synchronized (this) {
            int status = progress.status;
            if (status != Progress.WAITING && status != Progress.LOADING) {
                return;
            }
            progress.status = Progress.PAUSE;
            progress.speed = 0;
            generation++;
            if (future != null) {
                future.cancel(false);
            }
            Call running = call;
            if (running != null) {
                running.cancel();
            }
            save();
            post(PROGRESS, null);
        }
    }

    /** Stops the download and forgets the task and its saved progress; the file too if asked. */
    public DownloadTask remove(boolean isDeleteFile) {
        pause();
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        post(REMOVE, null);
        return this;
    }

    private void download(int run) {
        synchronized (this) {
            if (run != generation || progress.status != Progress.WAITING) {
                return;
            }
            progress.status = Progress.LOADING;
        }
        long start = progress.currentSize;
        File file = progress.filePath == null ? null : new File(progress.filePath);
        if (start > 0 && (file == null || file.length() < start)) {
            start = 0;
        }
        Request.Builder builder = new Request.Builder().url(progress.url);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        Response response = null;
        Call myCall = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        try {
            call = myCall;
            if (run != generation) {
                return;
            }
            response = myCall.execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            if (start > 0 && response.code() != 206) {
                // The server ignored the range: download the whole file again.
                start = 0;
            }
            ResponseBody body = response.body();
            synchronized (this) {
                if (run != generation) {
                    return;
                }
                long length = body.contentLength();
                progress.totalSize = length >= 0 ? start + length : -1;
                // The name comes from the URL alone; OkServer first looks for a file name in the
                // response's Content-Disposition header.
                if (TextUtils.isEmpty(progress.fileName)) {
                    progress.fileName = fileNameOf(progress.url);
                }
                File folder = new File(progress.folder);
                if (!folder.exists() && !folder.mkdirs() && !folder.exists()) {
                    throw new IOException("cannot create folder " + folder);
                }
                file = new File(folder, progress.fileName);
                progress.filePath = file.getPath();
                if (start == 0 && file.exists()) {
                    file.delete();
                }
                progress.currentSize = start;
                save();
            }
            post(PROGRESS, null);
            try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                long lastPost = SystemClock.elapsedRealtime();
                long lastSize = start;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (run != generation) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        progress.currentSize += read;
                        progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastPost >= REFRESH_MS) {
                            progress.speed = (progress.currentSize - lastSize) * 1000 / Math.max(1, now - lastPost);
                            lastPost = now;
                            lastSize = progress.currentSize;
                            save();
                            post(PROGRESS, null);
                        }
                    }
                }
            }
            synchronized (this) {
                if (run != generation) {
                    return; // paused: pause() already saved and reported it
                }
                if (progress.totalSize >= 0 && progress.currentSize != progress.totalSize) {
                    throw new IOException("connection closed after " + progress.currentSize + " of " + progress.totalSize + " bytes");
                }
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
                progress.status = Progress.FINISH;
                save();
                post(FINISH, file);
            }
        } catch (Exception e) {
            synchronized (this) {
                if (run == generation) {
                    progress.status = Progress.ERROR;
                    progress.speed = 0;
                    save();
                    post(ERROR, null);
                }
            }
        } finally {
            if (call == myCall) {
                call = null;
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /** The last path segment of the URL without its query, or "nofilename". */
    private static String fileNameOf(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? "nofilename" : name;
    }

    private static final int START = 0;
    private static final int PROGRESS = 1;
    private static final int ERROR = 2;
    private static final int FINISH = 3;
    private static final int REMOVE = 4;

    /** Calls every listener on the main thread; error and finish come after onProgress. */
    private void post(final int what, final File file) {
        final List<DownloadListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners.values());
            if (what == REMOVE) {
                listeners.clear();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) {
                    switch (what) {
                        case START:
                            listener.onStart(progress);
                            break;
                        case PROGRESS:
                            listener.onProgress(progress);
                            break;
                        case ERROR:
                            listener.onProgress(progress);
                            listener.onError(progress);
                            break;
                        case FINISH:
                            listener.onProgress(progress);
                            listener.onFinish(file, progress);
                            break;
                        case REMOVE:
                            listener.onRemove(progress);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
