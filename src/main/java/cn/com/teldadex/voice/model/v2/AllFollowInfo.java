/*
 * Read-only pair filled reflectively, since no setters exist. Note that record_id is a string
 * while id is an int.
 */
package cn.com.teldadex.voice.model.v2;

/**
 * One follow record of the user: the followed id and its record id.
 */
public class AllFollowInfo {
    private int id;
    private String record_id;

    public AllFollowInfo() {
    }

    public int getId() {
        return id;
    }

    public String getRecord_id() {
        return record_id;
    }
}
