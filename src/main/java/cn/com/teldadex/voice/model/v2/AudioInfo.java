package cn.com.teldadex.voice.model.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio as the server sends it: its own data, plus "refer" (the resource, issue and article it
 * belongs to) and "extra" (display data). Two AudioInfo are equal when id and album_type match, so
 * lists find an audio again after it was parsed or parceled anew.
 */
public class AudioInfo implements Parcelable {
    private int id;
    private String title;
    private String file;
    private int duration;
    private int size;
    private int album_type;
    private int announcer_type;
    private String created_at;
    private String updated_at;
    private BaseReferInfo refer;
    private BaseExtraInfo extra;

    public AudioInfo() {
    }

    @Override
    public boolean equals(Object o) {
        // Fast path for the same instance.
        if (this == o) {
            return true;
        }
        // instanceof returns false for null, so equals(null) is false. It also accepts subclasses
        // of AudioInfo.
        if (!(o instanceof AudioInfo)) {
            return false;
        }
        AudioInfo other = (AudioInfo) o;
        // Only these two fields decide equality. Two objects with the same id and album_type but
        // different titles, files, refer or extra are equal.
        return id == other.id && album_type == other.album_type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, as the equals and hashCode contract requires. For id
        // 5 and album_type 2 this gives 31*5+2 = 157. Collisions such as id 1, type 0 and id 0,
        // type 31 (both 31) are allowed, because equals makes the final decision. Large ids may
        // overflow, which wraps harmlessly in int arithmetic.
        return 31 * id + album_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.file);
        dest.writeInt(this.duration);
        dest.writeInt(this.size);
        dest.writeInt(this.album_type);
        dest.writeInt(this.announcer_type);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        // writeParcelable records the object's class name before its contents, and writes a marker
        // for null. A null refer or extra therefore comes back as null.
        dest.writeParcelable(this.refer, flags);
        dest.writeParcelable(this.extra, flags);
    }

    /**
     * Reads mirror writeToParcel field for field. Several string runs, such as title and file or
     * created_at and updated_at, would swap silently if reordered.
     */
    protected AudioInfo(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.file = in.readString();
        this.duration = in.readInt();
        this.size = in.readInt();
        this.album_type = in.readInt();
        this.announcer_type = in.readInt();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        // The class loader resolves the class name that writeParcelable stored for the nested
        // object.
        this.refer = in.readParcelable(BaseReferInfo.class.getClassLoader());
        this.extra = in.readParcelable(BaseExtraInfo.class.getClassLoader());
    }

    /**
     * Android finds this by its name, so it must stay public, static, final and called CREATOR.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel source) {
            return new AudioInfo(source);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    /**
     * id feeds equals and hashCode. Changing it, or album_type, while this object is a key in a
     * hash-based set or map leaves the entry in the wrong bucket, so it can no longer be found.
     */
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

    /**
     * Returns the nested object itself, so changes made through it affect this AudioInfo.
     */
    public BaseReferInfo getRefer() {
        return refer;
    }

    public void setRefer(BaseReferInfo refer) {
        this.refer = refer;
    }

    public BaseExtraInfo getExtra() {
        return extra;
    }

    public void setExtra(BaseExtraInfo extra) {
        this.extra = extra;
    }
}
