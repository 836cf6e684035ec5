package cn.com.teldadex.voice.model;

/**
 * The share data the server returns for a resource; no field of it is read by the app.
 */
public class ShareModel {

    public ShareModel() {
    }
}
