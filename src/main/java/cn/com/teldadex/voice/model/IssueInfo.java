/*
 * Carries one issue between Android components by flattening every field into a Parcel and
 * rebuilding it from one. writeToParcel and the Parcel constructor form a pair that must list the
 * fields in the same order, with matching read and write types. CREATOR is the entry point Android
 * uses to call that constructor. The remaining methods are plain accessors, present for only some
 * fields.
 */
package cn.com.teldadex.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An issue (a magazine or book issue, or a radio) as the old API sends it. Field names are the JSON
 * keys; source_from is "radio" for radio issues and time is the local sort time.
 */
public class IssueInfo implements Parcelable {
    private int resourceType;
    private int resourceId;
    private int issueId;
    private String resourceName;
    private String resourceCode;
    private String issueYear;
    private String issueNo;
    private int count;
    private int start;
    private double price0;
    private double price1;
    private String toll;
    private int sort;
    private String issueName;
    private String webp;
    private String html;
    private String jpg;
    private String txt;
    private String pdf;
    private String title;
    private String text;
    private String file;
    private int show;
    private String owner;
    private String categoryName;
    private String publish;
    private int listen;
    private String tag;
    private String grade;
    private int play;
    private int issueCount;
    /**
     * The only long field: it is written with writeLong and read with readLong, so changing its
     * type means changing both sides.
     */
    private long time;
    private String source_from;

    public IssueInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.resourceType);
        dest.writeInt(this.resourceId);
        dest.writeInt(this.issueId);
        // writeString accepts null and readString returns it as null, so a String field keeps its
        // value through the round trip whether or not it was set.
        dest.writeString(this.resourceName);
        dest.writeString(this.resourceCode);
        dest.writeString(this.issueYear);
        dest.writeString(this.issueNo);
        dest.writeInt(this.count);
        dest.writeInt(this.start);
        // Doubles use writeDouble here and readDouble in the constructor; pairing a write with a
        // read of a different size would shift every later field.
        dest.writeDouble(this.price0);
        dest.writeDouble(this.price1);
        dest.writeString(this.toll);
        dest.writeInt(this.sort);
        dest.writeString(this.issueName);
        dest.writeString(this.webp);
        dest.writeString(this.html);
        dest.writeString(this.jpg);
        dest.writeString(this.txt);
        dest.writeString(this.pdf);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.file);
        dest.writeInt(this.show);
        dest.writeString(this.owner);
        dest.writeString(this.categoryName);
        dest.writeString(this.publish);
        dest.writeInt(this.listen);
        dest.writeString(this.tag);
        dest.writeString(this.grade);
        dest.writeInt(this.play);
        dest.writeInt(this.issueCount);
        dest.writeLong(this.time);
        // Written last, so any field added after it must also be read after it in the constructor.
        dest.writeString(this.source_from);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, with no tags or lengths. A field
     * read out of turn gets another field's bytes; for example, swapping the first two readInt
     * calls would put resourceId into resourceType.
     */
    protected IssueInfo(Parcel in) {
        this.resourceType = in.readInt();
        this.resourceId = in.readInt();
        this.issueId = in.readInt();
        this.resourceName = in.readString();
        this.resourceCode = in.readString();
        this.issueYear = in.readString();
        this.issueNo = in.readString();
        this.count = in.readInt();
        this.start = in.readInt();
        this.price0 = in.readDouble();
        this.price1 = in.readDouble();
        this.toll = in.readString();
        this.sort = in.readInt();
        this.issueName = in.readString();
        this.webp = in.readString();
        this.html = in.readString();
        this.jpg = in.readString();
        this.txt = in.readString();
        this.pdf = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.file = in.readString();
        this.show = in.readInt();
        this.owner = in.readString();
        this.categoryName = in.readString();
        this.publish = in.readString();
        this.listen = in.readInt();
        this.tag = in.readString();
        this.grade = in.readString();
        this.play = in.readInt();
        this.issueCount = in.readInt();
        this.time = in.readLong();
        this.source_from = in.readString();
    }

    /**
     * Android calls createFromParcel when unparcelling, including for each element of
     * MessageModel.resources through createTypedArrayList; newArray returns an array of the given
     * size with null slots.
     */
    public static final Creator<IssueInfo> CREATOR = new Creator<IssueInfo>() {
        @Override
        public IssueInfo createFromParcel(Parcel source) {
            return new IssueInfo(source);
        }

        @Override
        public IssueInfo[] newArray(int size) {
            return new IssueInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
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

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Only some fields have setters. Others, such as issueYear, price0 or source_from, are
     * assigned in this class only by the Parcel constructor.
     */
    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setJpg(String jpg) {
        this.jpg = jpg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getWebp() {
        return webp;
    }

    public String getHtml() {
        return html;
    }

    public String getJpg() {
        return jpg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /**
     * Returns 0 for an instance that never had setTime called and was not rebuilt from a Parcel
     * carrying a value.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Can return null, so compare it as "radio".equals(getSource_from()) to avoid a
     * NullPointerException.
     */
    public String getSource_from() {
        return source_from;
    }
}
