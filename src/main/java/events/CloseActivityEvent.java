package events;

/**
 * 关闭当前页面（退出登录、注销账号后）。
 */
public class CloseActivityEvent {
}
