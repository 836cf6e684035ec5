package events;

/**
 * 头像已修改（VoiceEventIndex 中登记，暂无发送方和读取的字段）。
 */
public class AvatarEvent {
}
