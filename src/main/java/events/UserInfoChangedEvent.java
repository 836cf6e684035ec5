package events;

/**
 * 用户资料（手机号、头像、昵称等）已修改，需要刷新。
 */
public class UserInfoChangedEvent {
}
