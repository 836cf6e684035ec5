/*
 * A read-only pair of a string and an int that can be parceled. With no setters, values come only
 * from the Parcel constructor or from reflective filling.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One operation right of the instance: the right's name and its value.
 */
public class OperationListModel implements Parcelable {
    private String right;
    private int value;

    public OperationListModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeString(this.right);
        dest.writeInt(this.value);
    }

    protected OperationListModel(Parcel in) {
        // Reads the string before the int, exactly as written. Reading the int first would
        // misinterpret the string's bytes and shift every later read.
        this.right = in.readString();
        this.value = in.readInt();
    }

    /**
     * Android looks this field up by name, so it must stay public, static, final and called
     * CREATOR.
     */
    public static final Creator<OperationListModel> CREATOR = new Creator<OperationListModel>() {
        @Override
        public OperationListModel createFromParcel(Parcel source) {
            return new OperationListModel(source);
        }

        @Override
        public OperationListModel[] newArray(int size) {
            return new OperationListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRight() {
        return right;
    }

    public int getValue() {
        return value;
    }
}
