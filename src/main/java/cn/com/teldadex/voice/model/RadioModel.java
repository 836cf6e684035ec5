/*
 * A read-only holder with getters only. The station name sits in the nested Radio, separate from
 * the radio's own name.
 */
package cn.com.teldadex.voice.model;

/**
 * A live radio as the web page hands it over: id, name, stream url, icon and the station ("radio").
 */
public class RadioModel {
    private int radio_id;
    private String name;
    private String playurl;
    private String icon;
    /**
     * Can be null, so check it before calling getRadio().getName().
     */
    private Radio radio;

    public RadioModel() {
    }

    public static class Radio {
        private String name;

        public String getName() {
            return name;
        }
    }

    public int getRadio_id() {
        return radio_id;
    }

    public String getName() {
        return name;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getIcon() {
        return icon;
    }

    public Radio getRadio() {
        return radio;
    }
}
