/*
 * A parceled holder of three ints, four strings and two nested Parcelables. It does not override
 * equals or hashCode, so two objects are equal only when they are the same instance. total, press
 * and record_id have getters only, so they come from the Parcel constructor or from reflection.
 */
package cn.com.teldadex.voice.model.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album, book or magazine (a "collection") as the server sends it; record_id is set when it
 * comes from the user's subscription or browse records.
 */
public class CollectionInfo implements Parcelable {
    private int id;
    private int album_type;
    private int total;
    private String name;
    private String cover;
    private String press;
    /**
     * Stays null when the input has no record id.
     */
    private String record_id;
    private BaseReferInfo refer;
    private BaseExtraInfo extra;

    public CollectionInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.id);
        // The order is three ints, then four strings, then the two nested objects; the constructor
        // must read them the same way.
        dest.writeInt(this.album_type);
        dest.writeInt(this.total);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.press);
        dest.writeString(this.record_id);
        // A null refer or extra is written as a null marker and reads back as null.
        dest.writeParcelable(this.refer, flags);
        dest.writeParcelable(this.extra, flags);
    }

    /**
     * Reads mirror writeToParcel exactly. name, cover, press and record_id are adjacent strings,
     * so reordering their reads would silently swap them.
     */
    protected CollectionInfo(Parcel in) {
        this.id = in.readInt();
        this.album_type = in.readInt();
        this.total = in.readInt();
        this.name = in.readString();
        this.cover = in.readString();
        this.press = in.readString();
        this.record_id = in.readString();
        // Each class loader resolves the class name stored by writeParcelable for that nested
        // object.
        this.refer = in.readParcelable(BaseReferInfo.class.getClassLoader());
        this.extra = in.readParcelable(BaseExtraInfo.class.getClassLoader());
    }

    /**
     * Android finds this by its exact name, so it must stay public, static, final and called
     * CREATOR.
     */
    public static final Creator<CollectionInfo> CREATOR = new Creator<CollectionInfo>() {
        @Override
        public CollectionInfo createFromParcel(Parcel source) {
            return new CollectionInfo(source);
        }

        @Override
        public CollectionInfo[] newArray(int size) {
            return new CollectionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlbum_type() {
        return album_type;
    }

    public void setAlbum_type(int album_type) {
        this.album_type = album_type;
    }

    public int getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPress() {
        return press;
    }

    public String getRecord_id() {
        return record_id;
    }

    /**
     * Returns the nested object itself, so changes made through it affect this CollectionInfo.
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
