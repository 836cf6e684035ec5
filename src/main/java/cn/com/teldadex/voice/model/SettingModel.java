/*
 * A mutable label and value pair. The value is a float, so one field can carry both fractional
 * factors and whole-number codes.
 */
package cn.com.teldadex.voice.model;

/**
 * One choice of a settings list: its label and its value (a speed factor such as 1.25f, or a menu code).
 */
public class SettingModel {
    private String name;
    /**
     * A float holds whole numbers exactly up to 2^24, so integer codes stored here compare
     * reliably.
     */
    private float type;

    public SettingModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getType() {
        return type;
    }

    public void setType(float type) {
        this.type = type;
    }
}
