/*
 * Holds the user's fields and tag ids and moves them through a Parcel. Only sex, userName, email,
 * phone and token can be changed after creation; userId, photo and tagIds have no setters and come
 * only from the Parcel constructor or from reflective filling.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The personal user of the logged-in instance; written to and read from a Parcel in field order.
 */
public class UserInfoModel implements Parcelable {
    /**
     * userId has no setter, so it cannot be changed once read in.
     */
    private int userId;
    private int sex;
    private String userName;
    private String email;
    private String photo;
    private String phone;
    private String token;
    private List<Integer> tagIds;

    public UserInfoModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.userId);
        dest.writeInt(this.sex);
        dest.writeString(this.userName);
        dest.writeString(this.email);
        dest.writeString(this.photo);
        dest.writeString(this.phone);
        dest.writeString(this.token);
        // The list goes last; its read must also come last so the strings above are read at the
        // right positions.
        dest.writeList(this.tagIds);
    }

    /**
     * The order is two ints, five strings, then the list, which must match writeToParcel. Five
     * adjacent strings mean a misordered read would swap values such as phone and token without
     * any error.
     */
    protected UserInfoModel(Parcel in) {
        this.userId = in.readInt();
        this.sex = in.readInt();
        this.userName = in.readString();
        this.email = in.readString();
        this.photo = in.readString();
        this.phone = in.readString();
        this.token = in.readString();
        // The list is created here before readList fills it. As a result, tagIds is never null
        // after unparceling, even if the sender held null.
        this.tagIds = new java.util.ArrayList<Integer>();
        // Uses Integer's class loader to resolve the boxed element type written by writeList.
        in.readList(this.tagIds, Integer.class.getClassLoader());
    }

    /**
     * Android locates this by its exact name, so it must stay public, static, final and called
     * CREATOR.
     */
    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel source) {
            return new UserInfoModel(source);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getUserId() {
        return userId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's tags.
     */
    public List<Integer> getTagIds() {
        return tagIds;
    }
}
