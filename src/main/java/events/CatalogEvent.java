package events;

/**
 * 要求目录页开始播放；目录已加载时目录页随即发出 CatalogLoadEvent。
 */
public class CatalogEvent {
}
