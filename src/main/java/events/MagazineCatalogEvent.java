/*
 * Carries the audio to play in a public field, null until the sender sets it.
 */
package events;

import cn.com.teldadex.voice.model.v2.AudioInfo;

/**
 * 播放目录中尚未进入播放列表的音频。
 */
public class MagazineCatalogEvent {
    public AudioInfo audioInfo;
}
