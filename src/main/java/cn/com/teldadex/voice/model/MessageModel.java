/*
 * Carries one message, with the issues it links to, between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order. The nested list depends
 * on IssueInfo's own parcelling.
 */
package cn.com.teldadex.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A message of the message centre as the server sends it. Callers read and write the public fields
 * directly: status 1 is unread, type 1 or 2 is the tab it shows in, isDelete 1 hides it; creatTime is
 * a timestamp in text, resources are the issues it links to.
 */
public class MessageModel implements Parcelable {
    public int id;
    public int status;
    public int type;
    public int isDelete;
    public String content;
    public String creatTime;
    public String url;
    public List<IssueInfo> resources;

    public MessageModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeInt(this.isDelete);
        dest.writeString(this.content);
        dest.writeString(this.creatTime);
        dest.writeString(this.url);
        // writeTypedList writes each IssueInfo through its own writeToParcel. A null list is
        // written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.resources);
    }

    protected MessageModel(Parcel in) {
        this.id = in.readInt();
        this.status = in.readInt();
        this.type = in.readInt();
        this.isDelete = in.readInt();
        this.content = in.readString();
        this.creatTime = in.readString();
        this.url = in.readString();
        // Needs IssueInfo.CREATOR to rebuild each element. The result is an ArrayList even if the
        // original list was another List type.
        this.resources = in.createTypedArrayList(IssueInfo.CREATOR);
    }

    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel source) {
            return new MessageModel(source);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
