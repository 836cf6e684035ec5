/*
 * Holder of one url string, readable through its getter; no setter exists.
 */
package cn.com.teldadex.voice.model;

/**
 * The link to an article's text page.
 */
public class ArticleLinkModel {
    private String textUrl;

    public ArticleLinkModel() {
    }

    public String getTextUrl() {
        return textUrl;
    }
}
