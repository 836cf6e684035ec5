/*
 * Carries one string, rollurl, through a getter and setter; it stays null until set.
 */
package cn.com.teldadex.voice.model;

public class RollUrlModel {
    private String rollurl;

    public String getRollurl() {
        return rollurl;
    }

    public void setRollurl(String rollurl) {
        this.rollurl = rollurl;
    }
}
