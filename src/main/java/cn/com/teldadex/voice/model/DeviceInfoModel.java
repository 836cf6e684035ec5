/*
 * Carries device and app details as public fields and lets them cross Android component or process
 * boundaries as a Parcelable. writeToParcel writes the fourteen fields in a fixed order, and the
 * protected Parcel constructor reads them back in that same order. CREATOR is what the platform
 * calls to rebuild an object from a parcel.
 */
package cn.com.teldadex.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfoModel implements Parcelable {
    public String machineCode;
    public int clientPlatform;
    public int appTypeId;
    public int appVersion;
    public String bundleId;
    public String deviceModel;
    public String resolution;
    public String systemVerion;
    public String system;
    public String deviceToken;
    public String appVersionName;
    public String phoneBrand;
    public String phoneModel;
    public String productId;

    /**
     * Leaves every string null and every int 0, for callers that fill the public fields directly.
     */
    public DeviceInfoModel() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors travel in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the same types in the same sequence. A field added here
        // must be added at the same position there, or every later field reads the wrong data.
        dest.writeString(this.machineCode);
        dest.writeInt(this.clientPlatform);
        dest.writeInt(this.appTypeId);
        dest.writeInt(this.appVersion);
        dest.writeString(this.bundleId);
        dest.writeString(this.deviceModel);
        dest.writeString(this.resolution);
        dest.writeString(this.systemVerion);
        dest.writeString(this.system);
        dest.writeString(this.deviceToken);
        dest.writeString(this.appVersionName);
        dest.writeString(this.phoneBrand);
        dest.writeString(this.phoneModel);
        dest.writeString(this.productId);
    }

    /**
     * Mirrors writeToParcel field by field, and a null string written there comes back as null
     * here.
     */
    protected DeviceInfoModel(Parcel in) {
        this.machineCode = in.readString();
        this.clientPlatform = in.readInt();
        this.appTypeId = in.readInt();
        this.appVersion = in.readInt();
        this.bundleId = in.readString();
        this.deviceModel = in.readString();
        this.resolution = in.readString();
        this.systemVerion = in.readString();
        this.system = in.readString();
        this.deviceToken = in.readString();
        this.appVersionName = in.readString();
        this.phoneBrand = in.readString();
        this.phoneModel = in.readString();
        this.productId = in.readString();
    }

    /**
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<DeviceInfoModel> CREATOR = new Parcelable.Creator<DeviceInfoModel>() {
        @Override
        public DeviceInfoModel createFromParcel(Parcel source) {
            return new DeviceInfoModel(source);
        }

        @Override
        public DeviceInfoModel[] newArray(int size) {
            return new DeviceInfoModel[size];
        }
    };
}
