/*
 * Has no fields, so writeToParcel writes nothing and the Parcel constructor reads nothing. It
 * still supplies CREATOR so that a field or list of this type can be parceled. A field added here
 * must be written and read in the same order in both places.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of the instance. Only parceled inside InstanceInfoModel; no field is read by the app.
 */
public class DepartMultiModel implements Parcelable {

    public DepartMultiModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
    }

    /**
     * Consumes no bytes, which keeps the read position right for whatever the enclosing object
     * reads next.
     */
    protected DepartMultiModel(Parcel in) {
    }

    public static final Creator<DepartMultiModel> CREATOR = new Creator<DepartMultiModel>() {
        @Override
        public DepartMultiModel createFromParcel(Parcel source) {
            return new DepartMultiModel(source);
        }

        @Override
        public DepartMultiModel[] newArray(int size) {
            return new DepartMultiModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
