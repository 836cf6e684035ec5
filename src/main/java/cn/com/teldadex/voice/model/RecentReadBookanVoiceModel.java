/*
 * Adds row identity (_id, plus the owner pair userId and sId) on top of the inherited voice
 * fields. The all-fields constructor stores these three fields directly and passes the rest
 * through BookanVoiceModel setters.
 */
package cn.com.teldadex.voice.model;

/**
 * greenDAO entity for table RECENT_READ_BOOKAN_VOICE_MODEL: a recently played BookanVoiceModel of a
 * user (userId, sId). The voice's own fields live in BookanVoiceModel; the issue is stored as JSON
 * through IssueInfoConverter. The all-fields constructor follows the DAO's column order.
 */
public class RecentReadBookanVoiceModel extends BookanVoiceModel {
    /**
     * Boxed, so it is null until a key is set; userId and sId are primitives and start at 0.
     */
    private Long _id;
    private long userId;
    private long sId;

    public RecentReadBookanVoiceModel() {
    }

    /**
     * Uses the inherited setters because the voice fields belong to BookanVoiceModel. Any
     * behaviour in those setters therefore also runs when an object is built this way.
     */
    public RecentReadBookanVoiceModel(Long _id, long userId, long sId, int id, int resourceType, int resourceId,
                                      int issueId, int periods, IssueInfo issueInfo, String name, String intro,
                                      String text, String file, int duration, int size, long online, int sort,
                                      String tag, int issueCount) {
        this._id = _id;
        this.userId = userId;
        this.sId = sId;
        setId(id);
        setResourceType(resourceType);
        setResourceId(resourceId);
        setIssueId(issueId);
        setPeriods(periods);
        setIssueInfo(issueInfo);
        setName(name);
        setIntro(intro);
        setText(text);
        setFile(file);
        setDuration(duration);
        setSize(size);
        setOnline(online);
        setSort(sort);
        setTag(tag);
        setIssueCount(issueCount);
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
}
