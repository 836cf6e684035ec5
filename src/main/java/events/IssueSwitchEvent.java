package events;

/**
 * 详情页切换期刊的粘性事件（VoiceEventIndex 中登记，暂无发送方和读取的字段）。
 */
public class IssueSwitchEvent {
}
