/*
 * Stand-in for OkServer's download manager (com.lzy.okserver.OkDownload), which no registry serves:
 * the tag -> task map and the pool of download threads.
 */
package com.lzy.okserver;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    /** At most three files download at once, as in OkServer; the others wait. */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /** The task under this tag, or null; tasks of earlier runs exist only after restore. */
    public synchronized DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public synchronized void removeTask(String tag) {
        taskMap.remove(tag);
    }

    /**
     * The task under this tag; a new one (not yet saved) when none exists. Call folder, extra1,
     * save and then start.
     */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (INSTANCE) {
            DownloadTask task = INSTANCE.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                INSTANCE.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /**
     * Makes a task for each saved progress that has none yet, so downloads of an earlier run can be
     * found, resumed and played. A transfer cut off by the process ending comes back paused.
     */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        synchronized (INSTANCE) {
            for (Progress progress : progressList) {
                DownloadTask task = INSTANCE.taskMap.get(progress.tag);
                if (task == null) {
                    // Unfinished tasks come back as PAUSE and are saved so; OkServer instead
                    // resets WAITING, LOADING and PAUSE rows to NONE when its manager is created.
                    if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                        progress.status = Progress.PAUSE;
                        DownloadManager.getInstance().replace(progress);
                    }
                    task = new DownloadTask(progress);
                    INSTANCE.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }
}
