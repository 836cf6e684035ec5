/*
 * The no-argument constructor leaves type null, which never equals "faveset".
 */
package events;

/**
 * 网页关闭时的收藏设置结果：type 为 "faveset" 表示设置了收藏偏好。
 */
public class FavoriteEvent {
    public String type;

    public FavoriteEvent() {
    }

    public FavoriteEvent(String type) {
        this.type = type;
    }
}
