/*
 * Describes one channel by id, tag, key, type, category, name and a goto type and title, parcelled
 * as a fixed sequence of ints and strings. The gotoResource map is not part of that sequence, so a
 * copy rebuilt from a Parcel has it null and getGotoResourceId then returns 0.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 频道对象类
 * 用于记录频道id和type
 */
public class LibraryModelV2 implements Parcelable {
    public LibraryModelV2() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these eight values in this same order; the types must also
        // match, int for int and string for string.
        dest.writeInt(this.id);
        dest.writeInt(this.tag);
        dest.writeString(this.key);
        dest.writeInt(this.type);
        dest.writeInt(this.categoryId);
        dest.writeString(this.groupname);
        dest.writeInt(this.gotoType);
        dest.writeString(this.gotoTitle);
    }

    protected LibraryModelV2(Parcel in) {
        this.id = in.readInt();
        this.tag = in.readInt();
        this.key = in.readString();
        this.type = in.readInt();
        this.categoryId = in.readInt();
        this.groupname = in.readString();
        this.gotoType = in.readInt();
        this.gotoTitle = in.readString();
    }

    public static final Creator<LibraryModelV2> CREATOR = new Creator<LibraryModelV2>() {
        @Override
        public LibraryModelV2 createFromParcel(Parcel source) {
            return new LibraryModelV2(source);
        }

        @Override
        public LibraryModelV2[] newArray(int size) {
            return new LibraryModelV2[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    /**
     * The name comes from the groupname field.
     */
    public String getName() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    /**
     * Values are raw Objects, so a number may arrive as a Double, Float or Integer, which
     * getGotoResourceId handles.
     */
    private Map<String, Object> gotoResource;

    @Override
    public int describeContents() {
        return 0;
    }

    private Object getGotoResource(String key) {
        return gotoResource.get(key);
    }

    /**
     * Reads the id entry: a Double or Float is truncated, so 12.0 gives 12 and 12.7 also gives 12;
     * an Integer is unboxed; a null map, a missing entry or any other type such as Long or String
     * throws inside the try and yields 0.
     */
    public int getGotoResourceId() {
        try {
            Object id = getGotoResource("id");
            if (id instanceof Double) {
                return ((Double) id).intValue();
            } else if (id instanceof Float) {
                return ((Float) id).intValue();
            } else {
                return (int) id;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * 频道id
     */
    private int id;
    /**
     * 频道类型
     */
    private int type;
    /**
     * 类别id
     */
    private int tag;
    /**
     * 频道名称
     */
    private String groupname;
    /**
     * 频道类型key
     */
    private String key;

    public int getGotoType() {
        return gotoType;
    }

    private int gotoType;
    private String gotoTitle;

    public String getGotoTitle() {
        return gotoTitle;
    }

    /**
     * 类别ID
     */
    private int categoryId;

    public void setType(int type) {
        this.type = type;
    }

}
