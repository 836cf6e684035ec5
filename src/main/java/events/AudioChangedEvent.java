/*
 * Carries the download library's Progress object on the event bus in a public field.
 */
package events;

import com.lzy.okgo.model.Progress;

/**
 * 下载进度变化：AudioDownloadManager 在进度更新和下载完成时发出，progress.status 为 5 表示下载完成。
 */
public class AudioChangedEvent {
    public Progress progress;
}
