/*
 * Flat record of ints, strings, two longs, a boolean and three typed lists describing an instance,
 * written to and rebuilt from an Android Parcel and nested inside InstanceModel. writeToParcel and
 * the Parcel constructor must visit the fields in the same order with matching write and read
 * types, because a Parcel carries no field names. The getters and setters store and return values
 * and references unchanged.
 */
package cn.com.teldadex.voice.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InstanceInfoModel implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: inserting or reordering a line here needs the same
        // change in the Parcel constructor, or every later field is read from the wrong position.
        dest.writeInt(this.id);
        dest.writeInt(this.productId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.orgtitle);
        dest.writeString(this.title);
        // The seven ints from magazine to lawarticle, then status, go out in declaration order,
        // and the constructor reads them back in that sequence.
        dest.writeInt(this.magazine);
        dest.writeInt(this.paper);
        dest.writeInt(this.book);
        dest.writeInt(this.article);
        dest.writeInt(this.topic);
        dest.writeInt(this.industry);
        dest.writeInt(this.lawarticle);
        dest.writeInt(this.status);
        // The two times are longs and must be read back with readLong so the fields after them
        // stay aligned.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.style);
        dest.writeInt(this.wxType);
        dest.writeString(this.wxCode);
        dest.writeString(this.wxKeyword);
        dest.writeString(this.wxName);
        dest.writeString(this.wxUrl);
        dest.writeInt(this.loginType);
        // This organizationUserId is separate from the ones in CheckPhoneModel and
        // OrgUserInfoModel; nothing in these classes keeps them in step.
        dest.writeInt(this.organizationUserId);
        dest.writeString(this.organizationAuthCode);
        dest.writeInt(this.regType);
        dest.writeString(this.logoUrl);
        dest.writeString(this.wxmenupos);
        dest.writeInt(this.isExpire);
        dest.writeInt(this.payStatus);
        dest.writeInt(this.isThird);
        // Each list is written as its length followed by each element's own writeToParcel; a null
        // list is written as length -1.
        dest.writeTypedList(this.libraryList);
        dest.writeTypedList(this.operationList);
        dest.writeTypedList(this.departsList);
        // grey is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.grey ? (byte) 1 : (byte) 0);
        // expireTips is the last value written, so a field appended after it needs a matching read
        // at the end of the constructor.
        dest.writeString(this.expireTips);
    }

    /**
     * Called by CREATOR.createFromParcel; it mirrors writeToParcel field for field and type for
     * type.
     */
    protected InstanceInfoModel(Parcel in) {
        this.id = in.readInt();
        this.productId = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.orgtitle = in.readString();
        this.title = in.readString();
        this.magazine = in.readInt();
        this.paper = in.readInt();
        this.book = in.readInt();
        this.article = in.readInt();
        this.topic = in.readInt();
        this.industry = in.readInt();
        this.lawarticle = in.readInt();
        this.status = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.style = in.readString();
        this.wxType = in.readInt();
        this.wxCode = in.readString();
        this.wxKeyword = in.readString();
        this.wxName = in.readString();
        this.wxUrl = in.readString();
        this.loginType = in.readInt();
        this.organizationUserId = in.readInt();
        this.organizationAuthCode = in.readString();
        this.regType = in.readInt();
        this.logoUrl = in.readString();
        this.wxmenupos = in.readString();
        this.isExpire = in.readInt();
        this.payStatus = in.readInt();
        this.isThird = in.readInt();
        // createTypedArrayList rebuilds each element through that class's CREATOR and returns null
        // when the written length was -1, so each list may come back null.
        this.libraryList = in.createTypedArrayList(LibraryListModel.CREATOR);
        this.operationList = in.createTypedArrayList(OperationListModel.CREATOR);
        this.departsList = in.createTypedArrayList(DepartMultiModel.CREATOR);
        // Any non-zero byte reads back as true, so the 1 written for true becomes true again.
        this.grey = in.readByte() != 0;
        this.expireTips = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, including
     * from readParcelable in InstanceModel.
     */
    public static final Creator<InstanceInfoModel> CREATOR = new Creator<InstanceInfoModel>() {
        @Override
        public InstanceInfoModel createFromParcel(Parcel source) {
            return new InstanceInfoModel(source);
        }

        @Override
        public InstanceInfoModel[] newArray(int size) {
            return new InstanceInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the flattened data holds no file descriptors.
        return 0;
    }

    public int getMagazine() {
        return magazine;
    }

    public int getPaper() {
        return paper;
    }

    public int getBook() {
        return book;
    }

    public int getArticle() {
        return article;
    }

    /**
     * isExpire is an int, not a boolean; this class gives its values no meaning and only stores
     * them.
     */
    public int getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(int isExpire) {
        this.isExpire = isExpire;
    }

    /** 1 while the account or institution has not paid for member content. */
    public int getPayStatus() {
        return payStatus;
    }

    /**
     * Field order here is free to change; only the order in writeToParcel and the Parcel
     * constructor is part of the parcel format.
     */
    private int id;
    private int productId;
    private int type;
    private String name;
    private String orgtitle;
    private String title;
    private int magazine;
    private int paper;
    private int book;
    private int article;
    private int topic;
    private int industry;
    private int lawarticle;
    private int status;
    private long startTime;
    private long endTime;
    private String style;
    private int wxType;
    private String wxCode;
    private String wxKeyword;
    private String wxName;
    private String wxUrl;
    private int loginType;
    private int organizationUserId;
    private String organizationAuthCode;
    private int regType;
    private String logoUrl;
    private String wxmenupos;
    private int isExpire;
    private int payStatus;
    private int isThird;
    /**
     * libraryList is set by the Parcel constructor and written back by writeToParcel.
     */
    private List<LibraryListModel> libraryList;
    private List<OperationListModel> operationList;
    private List<DepartMultiModel> departsList;
    /**
     * grey is exposed through isGray, whose spelling differs from the field's.
     */
    private boolean grey;
    private String expireTips;

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getOrgtitle() {
        return orgtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTopic() {
        return topic;
    }

    public int getIndustry() {
        return industry;
    }

    public int getLawarticle() {
        return lawarticle;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getStyle() {
        return style;
    }

    public int getWxType() {
        return wxType;
    }

    public String getWxCode() {
        return wxCode;
    }

    public String getWxKeyword() {
        return wxKeyword;
    }

    public String getWxName() {
        return wxName;
    }

    public String getWxUrl() {
        return wxUrl;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getOrganizationUserId() {
        return organizationUserId;
    }

    public String getOrganizationAuthCode() {
        return organizationAuthCode;
    }

    public int getRegType() {
        return regType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getWxmenupos() {
        return wxmenupos;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this object and by
     * any later writeToParcel.
     */
    public List<OperationListModel> getOperationList() {
        return operationList;
    }

    public List<DepartMultiModel> getDepartsList() {
        return departsList;
    }

    public boolean isGray() {
        return grey;
    }

    public String getExpireTips() {
        return expireTips;
    }

    /**
     * Setters assign directly with no validation, so any int, including 0 or a negative, is
     * accepted.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgtitle(String orgtitle) {
        this.orgtitle = orgtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMagazine(int magazine) {
        this.magazine = magazine;
    }

    public void setPaper(int paper) {
        this.paper = paper;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public void setArticle(int article) {
        this.article = article;
    }

    public void setTopic(int topic) {
        this.topic = topic;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public void setLawarticle(int lawarticle) {
        this.lawarticle = lawarticle;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Times are stored as given; no check keeps startTime before endTime.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setWxType(int wxType) {
        this.wxType = wxType;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public void setWxKeyword(String wxKeyword) {
        this.wxKeyword = wxKeyword;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public void setWxUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setOrganizationUserId(int organizationUserId) {
        this.organizationUserId = organizationUserId;
    }

    public void setOrganizationAuthCode(String organizationAuthCode) {
        this.organizationAuthCode = organizationAuthCode;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setWxmenupos(String wxmenupos) {
        this.wxmenupos = wxmenupos;
    }

    public int getIsThird() {
        return isThird;
    }

    public void setIsThird(int isThird) {
        this.isThird = isThird;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show up
     * here.
     */
    public void setOperationList(List<OperationListModel> operationList) {
        this.operationList = operationList;
    }

    /**
     * Same as setOperationList: the reference is kept, and a null list parcels as length -1 and
     * unparcels as null.
     */
    public void setDepartsList(List<DepartMultiModel> departsList) {
        this.departsList = departsList;
    }

}
