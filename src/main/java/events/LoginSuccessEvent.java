package events;

/**
 * 登录成功（含找回密码、绑定手机、换绑手机后）。
 */
public class LoginSuccessEvent {
}
