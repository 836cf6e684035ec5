/*
 * Holds an upload target as three strings: a file key, a token and an upload URL. getFileHost
 * returns the uploadUrl field.
 */
package cn.com.teldadex.voice.model;

public class FileUploadTokenModel {

    private String fileKey;
    private String uploadToken;
    private String uploadUrl;

    public String getFileHost() {
        return uploadUrl;
    }

    public String getFileKey() {
        return fileKey;
    }


    public String getUploadToken() {
        return uploadToken;
    }
}
