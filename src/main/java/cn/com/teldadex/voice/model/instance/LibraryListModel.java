/*
 * Carries no fields, so its Parcel form is empty: nothing is written and nothing is read back.
 * CREATOR still lets containers of this type be parceled. Any future field needs a matching write
 * and read in the same position.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A library of the instance. Only parceled inside InstanceInfoModel; no field is read by the app.
 */
public class LibraryListModel implements Parcelable {

    public LibraryListModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
    }

    /**
     * Reads nothing, matching the empty write, so the parent object's next read starts at the
     * right place.
     */
    protected LibraryListModel(Parcel in) {
    }

    public static final Creator<LibraryListModel> CREATOR = new Creator<LibraryListModel>() {
        @Override
        public LibraryListModel createFromParcel(Parcel source) {
            return new LibraryListModel(source);
        }

        @Override
        public LibraryListModel[] newArray(int size) {
            return new LibraryListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
