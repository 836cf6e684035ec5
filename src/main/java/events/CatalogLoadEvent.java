/*
 * The public voiceId defaults to 0, which selects the resume-from-history case.
 */
package events;

/**
 * 目录加载完成后要求开始播放；voiceId 不为 0 时播放该音频，否则从播放记录恢复。
 */
public class CatalogLoadEvent {
    public int voiceId;
}
