/*
 * Holds organization user counts, limits and identifiers, written to and rebuilt from a Parcel,
 * and InstanceModel nests it in its own parcel. The parcel order, userNumLimit, activateUser,
 * organizationUserName, organizationUserId, organizationId then userNum, differs from the
 * declaration order and is the one that matters.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

public class OrgUserInfoModel implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in the Parcel constructor, or the later
        // ints and the string are read from the wrong positions.
        dest.writeInt(this.userNumLimit);
        dest.writeInt(this.activateUser);
        dest.writeString(this.organizationUserName);
        dest.writeInt(this.organizationUserId);
        dest.writeInt(this.organizationId);
        dest.writeInt(this.userNum);
    }

    /**
     * Leaves every int at 0 and the name null until the setters run.
     */
    public OrgUserInfoModel() {
    }

    protected OrgUserInfoModel(Parcel in) {
        this.userNumLimit = in.readInt();
        this.activateUser = in.readInt();
        this.organizationUserName = in.readString();
        this.organizationUserId = in.readInt();
        this.organizationId = in.readInt();
        this.userNum = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild instances, including for readParcelable calls
     * that pass this class's loader.
     */
    public static final Parcelable.Creator<OrgUserInfoModel> CREATOR = new Parcelable.Creator<OrgUserInfoModel>() {
        @Override
        public OrgUserInfoModel createFromParcel(Parcel source) {
            return new OrgUserInfoModel(source);
        }

        @Override
        public OrgUserInfoModel[] newArray(int size) {
            return new OrgUserInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getActivateUser() {
        return activateUser;
    }

    public void setActivateUser(int activateUser) {
        this.activateUser = activateUser;
    }

    public String getOrganizationUserName() {
        return organizationUserName;
    }

    public void setOrganizationUserName(String organizationUserName) {
        this.organizationUserName = organizationUserName;
    }

    public int getOrganizationUserId() {
        return organizationUserId;
    }

    public void setOrganizationUserId(int organizationUserId) {
        this.organizationUserId = organizationUserId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public int getUserNum() {
        return userNum;
    }

    /**
     * Setters store values unchecked, so nothing here keeps userNum or activateUser within
     * userNumLimit.
     */
    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public int getUserNumLimit() {
        return userNumLimit;
    }

    public void setUserNumLimit(int userNumLimit) {
        this.userNumLimit = userNumLimit;
    }

    /**
     * Declared last; moving these fields has no effect on the parcel format.
     */
    private int userNumLimit;
    private int activateUser;
    private String organizationUserName;
    private int organizationUserId;
    private int organizationId;
    private int userNum;


}
