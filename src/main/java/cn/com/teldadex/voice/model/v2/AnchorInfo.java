/*
 * Read-only holder of five fields with no setters and no logic. Any field missing from the input
 * stays 0 or null. record_id is a string while id is an int, so the two cannot be compared
 * directly.
 */
package cn.com.teldadex.voice.model.v2;

/**
 * A followed anchor (host) as the server sends it; record_id identifies the follow record.
 */
public class AnchorInfo {
    private int id;
    private String name;
    private String intro;
    private String photo;
    private String record_id;

    public AnchorInfo() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRecord_id() {
        return record_id;
    }
}
