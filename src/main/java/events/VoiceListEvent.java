package events;

/**
 * 关闭音频列表弹框。
 */
public class VoiceListEvent {
}
