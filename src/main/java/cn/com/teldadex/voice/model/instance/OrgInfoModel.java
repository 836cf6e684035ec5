/*
 * Holds two ints and three strings that survive a Parcel round trip. No setters exist, so values
 * come only from the Parcel constructor or from reflection, and absent strings stay null.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The institution of the logged-in instance; written to and read from a Parcel in field order.
 */
public class OrgInfoModel implements Parcelable {
    private int orgId;
    private int activateUser;
    private String contactMan;
    private String phone;
    private String explain;

    public OrgInfoModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.orgId);
        dest.writeInt(this.activateUser);
        dest.writeString(this.contactMan);
        dest.writeString(this.phone);
        dest.writeString(this.explain);
    }

    protected OrgInfoModel(Parcel in) {
        // The two ints are read first, then the three strings, mirroring writeToParcel. The three
        // strings share a type, so reordering their reads would not fail but would move phone into
        // contactMan or explain, and so on.
        this.orgId = in.readInt();
        this.activateUser = in.readInt();
        this.contactMan = in.readString();
        this.phone = in.readString();
        this.explain = in.readString();
    }

    /**
     * Must remain public, static, final and named CREATOR, because Android finds it by that name
     * when unparceling.
     */
    public static final Creator<OrgInfoModel> CREATOR = new Creator<OrgInfoModel>() {
        @Override
        public OrgInfoModel createFromParcel(Parcel source) {
            return new OrgInfoModel(source);
        }

        @Override
        public OrgInfoModel[] newArray(int size) {
            return new OrgInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getActivateUser() {
        return activateUser;
    }

    public String getContactMan() {
        return contactMan;
    }

    public String getPhone() {
        return phone;
    }

    public String getExplain() {
        return explain;
    }
}
