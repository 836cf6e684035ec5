package events;

/**
 * 注册成功。
 */
public class RegisterSuccessEvent {
}
