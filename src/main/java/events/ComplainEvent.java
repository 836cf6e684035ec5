package events;

/**
 * 要求投诉页提交投诉。
 */
public class ComplainEvent {
}
