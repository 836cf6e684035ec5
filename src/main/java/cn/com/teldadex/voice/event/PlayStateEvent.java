/*
 * Holder of one public int; only 1 and 2 are documented.
 */
package cn.com.teldadex.voice.event;

/**
 * 播放服务的播放状态：state 1 播放中，2 已暂停。
 */
public class PlayStateEvent {
    public int state;
}
