/*
 * Holds the two URLs returned by the encrypt endpoints, filled by Gson from the wk_url and app_url
 * keys.
 */
package cn.com.teldadex.resvalidatelib.model;

import com.google.gson.annotations.SerializedName;

public class ResEncryptResultModel {

    @SerializedName("wk_url")
    private String wkUrl;

    /**
     * Exposed as getUrl, although its JSON key is app_url.
     */
    @SerializedName("app_url")
    private String url;


    public String getUrl() {
        return url;
    }

    public String getWkUrl() {
        return wkUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWkUrl(String wkUrl) {
        this.wkUrl = wkUrl;
    }
}
