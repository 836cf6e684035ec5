/*
 * Carries four integer identifiers for a referenced resource and lets Android pass them between
 * components as a Parcelable. The values come back in the order they were written, so
 * writeToParcel and the Parcel constructor must both handle resource, issue, type and article in
 * that order.
 */
package cn.com.teldadex.voice.model.v2;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseReferInfo implements Parcelable {
    private int resource_id;
    private int issue_id;
    private int resource_type;
    private int article_id;

    public BaseReferInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order the same as the reads in the Parcel constructor; if one side is
        // reordered, values are silently swapped between fields.
        dest.writeInt(this.resource_id);
        dest.writeInt(this.issue_id);
        dest.writeInt(this.resource_type);
        dest.writeInt(this.article_id);
    }

    /**
     * Protected, so a subclass can call it to read these four ints before reading its own fields.
     */
    protected BaseReferInfo(Parcel in) {
        this.resource_id = in.readInt();
        this.issue_id = in.readInt();
        this.resource_type = in.readInt();
        this.article_id = in.readInt();
    }

    /**
     * Lets the framework rebuild instances from a Parcel and allocate typed arrays of them.
     */
    public static final Creator<BaseReferInfo> CREATOR = new Creator<BaseReferInfo>() {
        @Override
        public BaseReferInfo createFromParcel(Parcel source) {
            return new BaseReferInfo(source);
        }

        @Override
        public BaseReferInfo[] newArray(int size) {
            return new BaseReferInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the flattened form holds no file descriptors.
        return 0;
    }

    public int getArticle_id() {
        return article_id;
    }

    public int getIssue_id() {
        return issue_id;
    }

    public int getResource_id() {
        return resource_id;
    }

    public int getResource_type() {
        return resource_type;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setResource_type(int resource_type) {
        this.resource_type = resource_type;
    }
}
