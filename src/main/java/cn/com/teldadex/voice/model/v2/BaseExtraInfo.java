/*
 * Moves one int and eight strings through a Parcel. The fields from album_id to org_name line up
 * with the columns of SubscribeIssueInfo. username has only a getter, so it is set solely by the
 * Parcel constructor or by reflective filling; every other field also has a setter.
 */
package cn.com.teldadex.voice.model.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra display data of an audio as the server sends it ("extra"); every field defaults to 0 or
 * null when absent. Field names are the JSON keys.
 */
public class BaseExtraInfo implements Parcelable {
    /**
     * album_id is the only numeric field; all the rest are strings.
     */
    private int album_id;
    private String issue_name;
    private String resource_name;
    private String cover;
    private String friendly_time;
    private String source_type;
    private String source_title;
    private String org_name;
    /**
     * username has no setter, unlike its siblings.
     */
    private String username;

    public BaseExtraInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.album_id);
        // Eight strings follow the int. Their order must match the constructor exactly, because
        // the same type means a misordered pair would swap values without any error.
        dest.writeString(this.issue_name);
        dest.writeString(this.resource_name);
        dest.writeString(this.cover);
        dest.writeString(this.friendly_time);
        dest.writeString(this.source_type);
        dest.writeString(this.source_title);
        dest.writeString(this.org_name);
        dest.writeString(this.username);
    }

    protected BaseExtraInfo(Parcel in) {
        // The int comes first, then the strings in declaration order, as written by writeToParcel.
        this.album_id = in.readInt();
        this.issue_name = in.readString();
        this.resource_name = in.readString();
        this.cover = in.readString();
        this.friendly_time = in.readString();
        this.source_type = in.readString();
        this.source_title = in.readString();
        this.org_name = in.readString();
        // Read last, matching its last position in writeToParcel.
        this.username = in.readString();
    }

    /**
     * Android finds this field by name, so it must stay public, static, final and called CREATOR.
     */
    public static final Creator<BaseExtraInfo> CREATOR = new Creator<BaseExtraInfo>() {
        @Override
        public BaseExtraInfo createFromParcel(Parcel source) {
            return new BaseExtraInfo(source);
        }

        @Override
        public BaseExtraInfo[] newArray(int size) {
            return new BaseExtraInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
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

    public String getUsername() {
        return username;
    }
}
