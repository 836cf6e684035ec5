/*
 * Holds a tag's id and name as Strings, filled through setters; both stay null until set.
 */
package cn.com.teldadex.voice.model;

/**
 * A magazine tag (id and name).
 */
public class MagazineTagModel {
    private String id;
    private String name;

    public MagazineTagModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
