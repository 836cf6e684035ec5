/*
 * Parcelable voice record that can pass between Android components. writeToParcel writes the
 * seventeen fields in a fixed order, and the protected Parcel constructor reads them back in that
 * same order. CREATOR is the entry point Android uses to rebuild it. issueInfo travels as a nested
 * Parcelable; every other field is a primitive or a string.
 */
package cn.com.teldadex.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voice (an audio of an issue) as the old API sends it, with the issue it belongs to; time is
 * the local sort time. RecentReadBookanVoiceModel stores it in the database.
 */
public class BookanVoiceModel implements Parcelable {
    private int id;
    private int resourceType;
    private int resourceId;
    private int issueId;
    private int periods;
    /**
     * Written with writeParcelable, so it may be null and its class name goes into the parcel.
     */
    private IssueInfo issueInfo;
    private String name;
    private String intro;
    private String text;
    private String file;
    private int duration;
    private int size;
    /**
     * online and time are long; reading either with readInt would shift every later field.
     */
    private long online;
    private int sort;
    private String tag;
    private int issueCount;
    private long time;

    public BookanVoiceModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeInt(this.resourceType);
        dest.writeInt(this.resourceId);
        dest.writeInt(this.issueId);
        dest.writeInt(this.periods);
        // Passing flags on gives the nested IssueInfo the same write flags.
        dest.writeParcelable(this.issueInfo, flags);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeString(this.text);
        dest.writeString(this.file);
        dest.writeInt(this.duration);
        dest.writeInt(this.size);
        dest.writeLong(this.online);
        dest.writeInt(this.sort);
        dest.writeString(this.tag);
        dest.writeInt(this.issueCount);
        dest.writeLong(this.time);
    }

    /**
     * Any field that is added must be written and read at the same position in both methods; one
     * mismatch misreads every value after it.
     */
    protected BookanVoiceModel(Parcel in) {
        this.id = in.readInt();
        this.resourceType = in.readInt();
        this.resourceId = in.readInt();
        this.issueId = in.readInt();
        this.periods = in.readInt();
        // IssueInfo's class loader lets the parcel rebuild the app class, and a null written above
        // comes back as null.
        this.issueInfo = in.readParcelable(IssueInfo.class.getClassLoader());
        this.name = in.readString();
        this.intro = in.readString();
        this.text = in.readString();
        this.file = in.readString();
        this.duration = in.readInt();
        this.size = in.readInt();
        this.online = in.readLong();
        this.sort = in.readInt();
        this.tag = in.readString();
        this.issueCount = in.readInt();
        this.time = in.readLong();
    }

    public static final Creator<BookanVoiceModel> CREATOR = new Creator<BookanVoiceModel>() {
        @Override
        public BookanVoiceModel createFromParcel(Parcel source) {
            return new BookanVoiceModel(source);
        }

        @Override
        public BookanVoiceModel[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable arrays require.
            return new BookanVoiceModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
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

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    /**
     * Returns the stored reference itself, so changes to it show in this model.
     */
    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    public void setIssueInfo(IssueInfo issueInfo) {
        this.issueInfo = issueInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public long getOnline() {
        return online;
    }

    public void setOnline(long online) {
        this.online = online;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public void setIssueCount(int issueCount) {
        this.issueCount = issueCount;
    }

    public long getTime() {
        return time;
    }

    /**
     * time is written and read last in the parcel format.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
