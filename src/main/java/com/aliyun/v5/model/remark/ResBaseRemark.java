/*
 * Resource identity payload fixed at construction. Other remarks with these same fields, such as
 * SpeedRemark and TimingRemark, extend Remark directly and repeat the fields instead of inheriting
 * from this class.
 */
package com.aliyun.v5.model.remark;

/**
 * 资源基类 上报对象
 *
 */
public class ResBaseRemark extends Remark {

    private int resource_type;
    private int resource_id;
    private int issue_id;
    private int article_id;
    private int announcer_type;
    private int is_radio;
    private int album_type;

    public ResBaseRemark(int resource_type, int resource_id, int issue_id, int article_id, int announcer_type, int is_radio, int album_type) {
        this.resource_type = resource_type;
        this.resource_id = resource_id;
        this.issue_id = issue_id;
        this.article_id = article_id;
        this.announcer_type = announcer_type;
        this.is_radio = is_radio;
        this.album_type = album_type;
    }

}
