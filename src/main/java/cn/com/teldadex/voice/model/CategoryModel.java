/*
 * Mutable pair of an id and a name, with an empty constructor and plain accessors.
 */
package cn.com.teldadex.voice.model;

/**
 * A category (id and name) of the catalog.
 */
public class CategoryModel {
    /**
     * The id is kept as a String, not a number.
     */
    private String id;
    private String name;

    public CategoryModel() {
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
