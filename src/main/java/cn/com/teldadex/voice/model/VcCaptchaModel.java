/*
 * Holds an image string and a uniqid string through plain getters and setters, with no validation.
 */
package cn.com.teldadex.voice.model;

public class VcCaptchaModel {

    private String image;
    private String uniqid;

    public String getImage() {
        return image;
    }

    public String getUniqid() {
        return uniqid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }
}
