/*
 * A mutable holder with no logic. The all-args constructor and the setters store values unchecked,
 * so any range or consistency rule for the ids or recordMils must be enforced by callers.
 */
package cn.com.teldadex.voice.model;

/**
 * greenDAO entity for table RECORD_VOICE_MODEL: the resume point (recordMils) of one voice for a
 * user (userId, sId).
 */
public class RecordVoiceModel {
    /**
     * Boxed so it can be null, unlike the primitive fields below, which can never be null and
     * start at 0 in a no-arg instance.
     */
    private Long _id;
    private long userId;
    private long sId;
    /**
     * This id is separate from the row key _id, and lookups must not confuse the two.
     */
    private int id;
    private int resourceType;
    private int resourceId;
    private int issueId;
    /**
     * Kept as a long so values beyond the int limit of about 2.1 billion still fit.
     */
    private long recordMils;

    public RecordVoiceModel() {
    }

    /**
     * The parameter order follows the field order. Several adjacent parameters share a type
     * (userId and sId, id and resourceType and resourceId and issueId), so a swapped argument
     * compiles and silently stores the wrong value.
     */
    public RecordVoiceModel(Long _id, long userId, long sId, int id, int resourceType, int resourceId, int issueId, long recordMils) {
        this._id = _id;
        this.userId = userId;
        this.sId = sId;
        this.id = id;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.issueId = issueId;
        this.recordMils = recordMils;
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

    public long getSId() {
        return sId;
    }

    public void setSId(long sId) {
        this.sId = sId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public long getRecordMils() {
        return recordMils;
    }

    public void setRecordMils(long recordMils) {
        this.recordMils = recordMils;
    }
}
