/*
 * Carries three strings between Android components as a Parcelable. With no setters, the fields
 * are only set by the Parcel constructor or by reflection.
 */
package cn.com.teldadex.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text message delivered by the push service: title, content and the custom JSON content.
 */
public class XGTextMessageModel implements Parcelable {
    private String title;
    private String content;
    private String customContent;

    public XGTextMessageModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.customContent);
    }

    protected XGTextMessageModel(Parcel in) {
        // Reads must follow writeToParcel's order: title, content, customContent. All three are
        // strings, so a wrong order would not fail; it would swap the values.
        this.title = in.readString();
        this.content = in.readString();
        this.customContent = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<XGTextMessageModel> CREATOR = new Creator<XGTextMessageModel>() {
        @Override
        public XGTextMessageModel createFromParcel(Parcel source) {
            return new XGTextMessageModel(source);
        }

        @Override
        public XGTextMessageModel[] newArray(int size) {
            return new XGTextMessageModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
