/*
 * A single public flag that defaults to false, so autoplay is off unless the sender sets it.
 */
package events;

/**
 * 打开专辑详情时的粘性事件，autoPlay 为 true 时详情页加载后自动播放。
 */
public class CatalogEvent2 {
    public boolean autoPlay;
}
