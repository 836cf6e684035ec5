/*
 * Read-only holder of a single string with no setter, so it is filled reflectively and stays null
 * until then.
 */
package cn.com.teldadex.voice.model;

/**
 * The share data the server returns for a resource (voice/share): the page url that is shared.
 */
public class ShareModel {

    /** 分享页地址 */
    private String url;

    public ShareModel() {
    }

    public String getUrl() {
        return url;
    }
}
