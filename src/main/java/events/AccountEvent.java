package events;

/**
 * 账号页刷新（VoiceEventIndex 中登记，暂无发送方和读取的字段）。
 */
public class AccountEvent {
}
