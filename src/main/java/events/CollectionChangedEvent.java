/*
 * A bare int code in a public field. Its default of 0 matches neither listed state.
 */
package events;

/**
 * 播放状态变化：type 1 开始播放，2 暂停或出错。
 */
public class CollectionChangedEvent {
    public int type;
}
