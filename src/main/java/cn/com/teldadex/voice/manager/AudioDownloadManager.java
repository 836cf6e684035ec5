/*
 * Manages audio downloads through OkDownload, with one shared task per user and per audio track.
 * Each start call builds a key with SessionHelper.buildDownloadKey, then reuses the stored task or
 * creates and saves a new one. A new task gets its folder from SessionHelper.buildAudioFilePath
 * and stores the audio as JSON in extra1. The call then attaches a listener and records 0 progress
 * in DownloadRecordManager. The listener posts each progress update as an AudioChangedEvent on the
 * default EventBus and records 100 when the download finishes. The key includes the current user
 * and organization user ids, so a login change makes the same call find a different task.
 */
package cn.com.teldadex.voice.manager;

import android.util.Log;

import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import cn.com.teldadex.voice.util.GsonUtil;
import cn.com.teldadex.voice.util.LogUtil;
import events.AudioChangedEvent;
import com.lzy.okgo.request.GetRequest;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class AudioDownloadManager {

    /**
     * Lazily created singleton. It is volatile so that the double-checked lock in getInstance
     * publishes a fully built object.
     */
    private static volatile AudioDownloadManager instance;

    private AudioDownloadManager() {
    }

    public static AudioDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AudioDownloadManager.class) {
                if (instance == null) {
                    instance = new AudioDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the stored record first, then removes the OkDownload task under the same key.
     * Passing true to remove also deletes the downloaded file. A missing task is skipped, and null
     * input is ignored.
     */
    public void removeDownload(DownloadBookanVoiceModel downloadAudioInfo) {
        if (downloadAudioInfo == null) {
            return;
        }
        DownloadRecordManager.getInstance().deleteDownload(downloadAudioInfo);
        DownloadTask downloadTask = OkDownload.getInstance().getTask(SessionHelper.buildDownloadKey(downloadAudioInfo));
        if (downloadTask != null) {
            downloadTask.remove(true);
        }

    }

    /**
     * Reuses any task already stored for this audio, so repeated calls do not create duplicate
     * downloads; otherwise it creates a task from the audio's file URL and saves it to
     * OkDownload's store.
     */
    public void startDownload(AudioInfo audioInfo) {
        AudioDownloadListener downloadListener = new AudioDownloadListener(audioInfo);
        String downloadKey = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audioInfo));
        DownloadTask downloadTask = OkDownload.getInstance().getTask(downloadKey);

        if (downloadTask == null) {
            GetRequest<File> longRequest = OkGo.get(audioInfo.getFile());
            String downloadUrl = audioInfo.getFile();
            if (longRequest != null) {
                LogUtil.logError("download_url: " + downloadUrl);
                downloadTask = OkDownload.request(downloadKey, longRequest)
                        .folder(SessionHelper.buildAudioFilePath(audioInfo))
                        .extra1(GsonUtil.toJson(audioInfo))
                        .save();
            }
        }
        // Pausing first, then registering and starting, attaches this call's listener even when
        // the task was already running.
        downloadTask.pause();
        downloadTask.register(downloadListener);
        downloadTask.start();
        // The record is reset to 0 percent on every call, even when a reused task resumes part-way
        // through.
        DownloadRecordManager.getInstance().saveDownloadProgress(audioInfo, 0);

    }

    /**
     * Acts only on a task that already exists. Unlike startDownload, it calls restart() and writes
     * no progress record.
     */
    public void restartDownload(AudioInfo audioInfo) {
        AudioDownloadListener downloadListener = new AudioDownloadListener(audioInfo);
        String downloadKey = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audioInfo));
        DownloadTask downloadTask = OkDownload.getInstance().getTask(downloadKey);
        if (downloadTask != null) {
            downloadTask.unRegister(downloadKey);
            downloadTask.register(downloadListener);
            downloadTask.restart();
        }
    }

    /**
     * 入队下载任务
     *
     * @param audioInfo 音频信息
     */
    public void enqueueDownload(AudioInfo audioInfo) {
        AudioDownloadListener downloadListener = new AudioDownloadListener(audioInfo);
        String downloadKey = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audioInfo));
        DownloadTask downloadTask = OkDownload.getInstance().getTask(downloadKey);

        if (downloadTask == null) {
            GetRequest<File> longRequest = OkGo.get(audioInfo.getFile());
            String downloadUrl = audioInfo.getFile();
            Log.e("TAG", "download_url: " + downloadUrl);
            downloadTask = OkDownload.request(downloadKey, longRequest).folder(SessionHelper.buildAudioFilePath(audioInfo)).extra1(GsonUtil.toJson(audioInfo)).save();
        }
        // Follows the same pause-then-register sequence as startDownload, but calls restart() so
        // the task begins again instead of resuming.
        downloadTask.pause();
        downloadTask.register(downloadListener);
        downloadTask.restart();
        DownloadRecordManager.getInstance().saveDownloadProgress(audioInfo, 0);

        List<Integer> audioIds = new ArrayList<>();
        audioIds.add(audioInfo.getId());
        JSONArray jsonArray = new JSONArray(audioIds);
    }

    public void pauseDownload(AudioInfo audioInfo) {
        String downloadKey = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audioInfo));
        DownloadTask downloadTask = OkDownload.getInstance().getTask(downloadKey);
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    /**
     * Returns true whenever OkDownload holds a task for this key, including paused, finished or
     * failed tasks.
     */
    public boolean isDownloading(AudioInfo audioInfo) {
        String downloadKey = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audioInfo));
        DownloadTask downloadTask = OkDownload.getInstance().getTask(downloadKey);
        return downloadTask != null;
    }

    /**
     * Listener bound to one AudioInfo. Every instance is created with the same tag string.
     */
    private class AudioDownloadListener extends DownloadListener {

        private AudioInfo audioInfo;

        public AudioDownloadListener(AudioInfo audioInfo) {
            super("audio_downlaod");
            this.audioInfo = audioInfo;
        }

        @Override
        public void onProgress(Progress progress) {
            // Every progress callback becomes a new AudioChangedEvent that carries OkDownload's
            // Progress object to subscribers.
            AudioChangedEvent audioChangedEvent = new AudioChangedEvent();
            audioChangedEvent.progress = progress;
            EventBus.getDefault().post(audioChangedEvent);
        }

        @Override
        public void onFinish(File t, Progress progress) {
            // Saves 100 before posting, so subscribers that react to the event already see the
            // completed record.
            DownloadRecordManager.getInstance().saveDownloadProgress(audioInfo, 100);
            AudioChangedEvent audioChangedEvent = new AudioChangedEvent();
            audioChangedEvent.progress = progress;
            EventBus.getDefault().post(audioChangedEvent);

        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onError(Progress progress) {
        }

        @Override
        public void onRemove(Progress progress) {
        }

    }
}
