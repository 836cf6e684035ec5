/*
 * A read-only holder of the pop-up type, its image and a nested PopupInfo with both possible
 * targets; info may be null.
 */
package cn.com.teldadex.voice.model;

/**
 * The activity pop-up of the home page: type 1 opens info.url as a web page, type 0 opens the album
 * info.album_id.
 */
public class PopupModel {
    private int type;
    /** 弹窗图片地址 */
    private String image;
    private PopupInfo info;

    public PopupModel() {
    }

    public static class PopupInfo {
        private String url;
        /**
         * Held as a String, so a caller that needs a number must parse it.
         */
        private String album_id;

        public String getUrl() {
            return url;
        }

        public String getAlbum_id() {
            return album_id;
        }
    }

    public int getType() {
        return type;
    }

    public PopupInfo getInfo() {
        return info;
    }

    public String getImage() {
        return image;
    }
}
