package events;

/**
 * 网页要求打开下载（open=download）。
 */
public class DownloadEvent {
}
