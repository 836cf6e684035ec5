package cn.com.teldadex.voice.model;

/**
 * greenDAO entity for table RECENT_READ_ISSUE_INFO: a recently read IssueInfo of a user
 * (userId, sId).
 */
public class RecentReadIssueInfo {
    private Long _id;
    private long userId;
    private long sId;
    private int resourceType;
    private int resourceId;
    private int issueId;
    private String resourceName;
    private String resourceCode;
    private String issueYear;
    private String issueNo;
    private int count;
    private int start;
    private double price0;
    private double price1;
    private String toll;
    private int sort;
    private String issueName;
    private String webp;
    private String html;
    private String jpg;
    private String txt;
    private String pdf;
    private String title;
    private String text;
    private String file;
    private int show;
    private String owner;
    private String categoryName;
    private String publish;
    private int listen;
    private String tag;
    private String grade;
    private int play;
    private int issueCount;

    public RecentReadIssueInfo() {
    }

    public RecentReadIssueInfo(Long _id, long userId, long sId, int resourceType, int resourceId, int issueId, String resourceName, String resourceCode, String issueYear, String issueNo, int count, int start, double price0, double price1, String toll, int sort, String issueName, String webp, String html, String jpg, String txt, String pdf, String title, String text, String file, int show, String owner, String categoryName, String publish, int listen, String tag, String grade, int play, int issueCount) {
        this._id = _id;
        this.userId = userId;
        this.sId = sId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.issueId = issueId;
        this.resourceName = resourceName;
        this.resourceCode = resourceCode;
        this.issueYear = issueYear;
        this.issueNo = issueNo;
        this.count = count;
        this.start = start;
        this.price0 = price0;
        this.price1 = price1;
        this.toll = toll;
        this.sort = sort;
        this.issueName = issueName;
        this.webp = webp;
        this.html = html;
        this.jpg = jpg;
        this.txt = txt;
        this.pdf = pdf;
        this.title = title;
        this.text = text;
        this.file = file;
        this.show = show;
        this.owner = owner;
        this.categoryName = categoryName;
        this.publish = publish;
        this.listen = listen;
        this.tag = tag;
        this.grade = grade;
        this.play = play;
        this.issueCount = issueCount;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSId() {
        return sId;
    }

    public void setSId(long sId) {
        this.sId = sId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getIssueYear() {
        return issueYear;
    }

    public void setIssueYear(String issueYear) {
        this.issueYear = issueYear;
    }

    public String getIssueNo() {
        return issueNo;
    }

    public void setIssueNo(String issueNo) {
        this.issueNo = issueNo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public double getPrice0() {
        return price0;
    }

    public void setPrice0(double price0) {
        this.price0 = price0;
    }

    public double getPrice1() {
        return price1;
    }

    public void setPrice1(double price1) {
        this.price1 = price1;
    }

    public String getToll() {
        return toll;
    }

    public void setToll(String toll) {
        this.toll = toll;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getWebp() {
        return webp;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getJpg() {
        return jpg;
    }

    public void setJpg(String jpg) {
        this.jpg = jpg;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public int getListen() {
        return listen;
    }

    public void setListen(int listen) {
        this.listen = listen;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public void setIssueCount(int issueCount) {
        this.issueCount = issueCount;
    }
}
