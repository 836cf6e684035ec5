package events;

/**
 * 切到首页去浏览可下载的内容（我的下载为空时的按钮等）。
 */
public class BrowseDownloadsEvent {
}
