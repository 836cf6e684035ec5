/*
 * Stand-in for OkServer's download listener (com.lzy.okserver.download.DownloadListener), which no
 * registry serves. Every callback runs on the main thread; listeners are keyed by their tag.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 * Unlike OkServer, onError gets no exception in the progress telling why the download failed.
 */
public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    /** The task was started and is waiting for a free download thread. */
    public abstract void onStart(Progress progress);

    /** Any change of state or of downloaded size (waiting, loading, paused, error, finished). */
    public abstract void onProgress(Progress progress);

    /** The download failed; progress.status is ERROR. Comes after onProgress. */
    public abstract void onError(Progress progress);

    /** The whole file is at progress.filePath. Comes after onProgress. */
    public abstract void onFinish(File file, Progress progress);

    /** The task and its saved progress were removed. */
    public abstract void onRemove(Progress progress);
}
