/*
 * Holder of one public int, set directly by its creator.
 */
package cn.com.teldadex.voice.event;

/**
 * 未读消息数变化，count 为新的未读数。
 */
public class UnreadCountEvent {
    public int count;
}
