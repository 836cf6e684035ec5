/*
 * Holds an organization user id and a token, and writes them to and rebuilds them from an Android
 * Parcel. The no-argument constructor leaves the id at -1, while a copy rebuilt from a Parcel
 * takes whatever id was written.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckPhoneModel implements Parcelable {

    /**
     * organizationUserId : 47184
     * token : <token>
     */

    private int organizationUserId = -1;
    private String token;

    public CheckPhoneModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this exact order, int then string; changing one side
        // without the other misreads both fields.
        dest.writeInt(this.organizationUserId);
        dest.writeString(this.token);
    }

    protected CheckPhoneModel(Parcel in) {
        this.organizationUserId = in.readInt();
        this.token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CheckPhoneModel> CREATOR = new Parcelable.Creator<CheckPhoneModel>() {
        @Override
        public CheckPhoneModel createFromParcel(Parcel source) {
            return new CheckPhoneModel(source);
        }

        @Override
        public CheckPhoneModel[] newArray(int size) {
            return new CheckPhoneModel[size];
        }
    };

    public int getOrganizationUserId() {
        return organizationUserId;
    }

    public String getToken() {
        return token;
    }

    public void setOrganizationUserId(int organizationUserId) {
        this.organizationUserId = organizationUserId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
