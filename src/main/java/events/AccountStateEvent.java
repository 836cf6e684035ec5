package events;

/**
 * 账号状态变化（VoiceEventIndex 中登记，暂无发送方和读取的字段）。
 */
public class AccountStateEvent {
}
