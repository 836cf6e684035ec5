/*
 * Stores one playlist entry as a flat row. userId and sId say whose list it is, pageInfo keeps the
 * paging of the source list as JSON text, and the other fields copy one voice item under
 * snake_case names. An instance is built either empty and filled through setters, or all at once
 * through the positional constructor. Nothing is parsed, derived or checked here, so pageInfo
 * stays plain text until a caller decodes it.
 */
package cn.com.teldadex.voice.model;

/**
 * greenDAO entity for table PLAYER_BOOKAN_VOICE_MODEL: one entry of the saved playlist of a user
 * (userId, sId), with the page info of the list it came from as JSON.
 */
public class PlayerBookanVoiceModel {
    /**
     * The only boxed field, so it alone can be null; ints start at 0 and Strings at null until
     * set.
     */
    private Long _id;
    private long userId;
    private long sId;
    /**
     * Held as text rather than as an object, so every entry carries its own copy, and nothing here
     * keeps it in step with other entries.
     */
    private String pageInfo;
    /**
     * id and _id are separate fields that nothing in this class links; id defaults to 0, while _id
     * defaults to null.
     */
    private int id;
    private String title;
    private String file;
    /**
     * duration and size are ints with no unit stated or checked here; they are stored exactly as
     * passed.
     */
    private int duration;
    private int size;
    private int album_type;
    private int announcer_type;
    /**
     * created_at, updated_at and friendly_time are kept as Strings, so no date parsing or time
     * zone conversion happens in this class.
     */
    private String created_at;
    private String updated_at;
    /**
     * resource_id, issue_id, resource_type and article_id are independent ints; a 0 in any of them
     * is stored like any other value.
     */
    private int resource_id;
    private int issue_id;
    private int resource_type;
    private int article_id;
    private String issue_name;
    private String resource_name;
    private int album_id;
    private String cover;
    private String friendly_time;
    private String source_type;
    private String source_title;
    private String org_name;

    public PlayerBookanVoiceModel() {
    }

    /**
     * Assigns each argument to the same-named field in declaration order. Some neighbouring
     * arguments share a type, such as the ints duration through announcer_type or the Strings
     * source_type through org_name. Swapped arguments still compile and land in the wrong fields
     * without notice.
     */
    public PlayerBookanVoiceModel(Long _id, long userId, long sId, String pageInfo, int id, String title, String file, int duration, int size, int album_type, int announcer_type, String created_at, String updated_at, int resource_id, int issue_id, int resource_type, int article_id, String issue_name, String resource_name, int album_id, String cover, String friendly_time, String source_type, String source_title, String org_name) {
        this._id = _id;
        this.userId = userId;
        this.sId = sId;
        this.pageInfo = pageInfo;
        this.id = id;
        this.title = title;
        this.file = file;
        this.duration = duration;
        this.size = size;
        this.album_type = album_type;
        this.announcer_type = announcer_type;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.resource_id = resource_id;
        this.issue_id = issue_id;
        this.resource_type = resource_type;
        this.article_id = article_id;
        this.issue_name = issue_name;
        this.resource_name = resource_name;
        this.album_id = album_id;
        this.cover = cover;
        this.friendly_time = friendly_time;
        this.source_type = source_type;
        this.source_title = source_title;
        this.org_name = org_name;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The sId accessors use the capital-S names getSId and setSId.
     */
    public long getSId() {
        return sId;
    }

    public void setSId(long sId) {
        this.sId = sId;
    }

    /**
     * Returns the JSON text as stored, or null if it was never set; decoding is left to the
     * caller.
     */
    public String getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getAlbum_type() {
        return album_type;
    }

    public void setAlbum_type(int album_type) {
        this.album_type = album_type;
    }

    public int getAnnouncer_type() {
        return announcer_type;
    }

    public void setAnnouncer_type(int announcer_type) {
        this.announcer_type = announcer_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getResource_id() {
        return resource_id;
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public int getResource_type() {
        return resource_type;
    }

    public void setResource_type(int resource_type) {
        this.resource_type = resource_type;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public void setIssue_name(String issue_name) {
        this.issue_name = issue_name;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFriendly_time() {
        return friendly_time;
    }

    public void setFriendly_time(String friendly_time) {
        this.friendly_time = friendly_time;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getSource_title() {
        return source_title;
    }

    public void setSource_title(String source_title) {
        this.source_title = source_title;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }
}
