/*
 * Bundles the instance, organization, user and organization-user models with a token and a
 * password type into one Parcelable. Nested models are written with writeParcelable and read back
 * with readParcelable, so each may be null and each is rebuilt through its own CREATOR. token and
 * passwordType are public fields and also have accessors, so both routes reach the same values.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

public class InstanceModel implements Parcelable {

    private InstanceInfoModel instanceInfo;
    private OrgInfoModel orgInfo;
    private UserInfoModel userInfo;
    public String token;
    public int passwordType;
    private OrgUserInfoModel orgUserInfo;

    @Override
    public String toString() {
        // Prints every field, the token included, using each nested model's own toString.
        return "InstanceModel{" +
                "instanceInfo=" + instanceInfo +
                ", orgInfo=" + orgInfo +
                ", userInfo=" + userInfo +
                ", token='" + token + '\'' +
                ", passwordType=" + passwordType +
                ", orgUserInfo=" + orgUserInfo +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class name before the object's data, which
        // readParcelable needs to find the CREATOR; this order must match the Parcel constructor.
        dest.writeParcelable(this.instanceInfo, flags);
        dest.writeParcelable(this.orgInfo, flags);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.token);
        dest.writeInt(this.passwordType);
        dest.writeParcelable(this.orgUserInfo, flags);
    }

    /**
     * Empty instance for filling through the setters; every reference starts null and passwordType
     * 0.
     */
    public InstanceModel() {
    }

    protected InstanceModel(Parcel in) {
        // Each read passes the expected class's loader so the class name written by
        // writeParcelable can be resolved; a null written value comes back null.
        this.instanceInfo = in.readParcelable(InstanceInfoModel.class.getClassLoader());
        this.orgInfo = in.readParcelable(OrgInfoModel.class.getClassLoader());
        this.userInfo = in.readParcelable(UserInfoModel.class.getClassLoader());
        this.token = in.readString();
        this.passwordType = in.readInt();
        this.orgUserInfo = in.readParcelable(OrgUserInfoModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<InstanceModel> CREATOR = new Creator<InstanceModel>() {
        @Override
        public InstanceModel createFromParcel(Parcel source) {
            return new InstanceModel(source);
        }

        @Override
        public InstanceModel[] newArray(int size) {
            return new InstanceModel[size];
        }
    };

//==============================set===================================

    public void setInstanceInfo(InstanceInfoModel instanceInfo) {
        this.instanceInfo = instanceInfo;
    }

    public void setOrgInfo(OrgInfoModel orgInfo) {
        this.orgInfo = orgInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }

    public void setOrgUserInfo(OrgUserInfoModel orgUserInfo) {
        this.orgUserInfo = orgUserInfo;
    }

    //=================================get=========================================

    public InstanceInfoModel getInstanceInfo() {
        return instanceInfo;
    }

    public OrgInfoModel getOrgInfo() {
        return orgInfo;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public int getPasswordType() {
        return passwordType;
    }

    public OrgUserInfoModel getOrgUserInfo() {
        return orgUserInfo;
    }
}
