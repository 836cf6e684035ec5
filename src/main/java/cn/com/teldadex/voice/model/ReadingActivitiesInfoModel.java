/*
 * Holds four values about a reading activity: a photo string, the activity name, the organisation
 * name and an upload total, each with a plain getter and setter. Nothing is checked or derived, so
 * unset strings stay null and the total stays 0.
 */
package cn.com.teldadex.voice.model;

public class ReadingActivitiesInfoModel {
    private String activity_photo;
    private String actname;
    private String orgname;
    private int upload_num_total;

    public String getActivity_photo() {
        return activity_photo;
    }

    public void setActivity_photo(String activity_photo) {
        this.activity_photo = activity_photo;
    }

    public String getActname() {
        return actname;
    }

    public void setActname(String actname) {
        this.actname = actname;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public int getUpload_num_total() {
        return upload_num_total;
    }

    public void setUpload_num_total(int upload_num_total) {
        this.upload_num_total = upload_num_total;
    }
}
