package events;

/**
 * 删除了已下载的音频，正在下载列表随之重新加载。
 */
public class DownloadDeletedEvent {
}
