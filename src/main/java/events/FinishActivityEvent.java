package events;

/**
 * 关闭当前页面（重置机构后）。
 */
public class FinishActivityEvent {
}
