/*
 * Has no members; marked final, so it cannot be subclassed.
 */
package cn.com.teldadex.voice.notification;

public final class NotificationUtils {
}
