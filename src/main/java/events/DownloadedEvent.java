package events;

/**
 * 已下载列表有变化（删除等），需要刷新。
 */
public class DownloadedEvent {
}
