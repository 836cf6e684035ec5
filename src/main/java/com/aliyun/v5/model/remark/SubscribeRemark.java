/*
 * Subscribe or unsubscribe log payload holding resource ids, announcer type, album type and a
 * record type, fixed by the constructor. Unlike most resource remarks here, it has no radio flag
 * or article id.
 */
package com.aliyun.v5.model.remark;

/**
 *订阅/取消订阅 上报对象
 *
 */
public class SubscribeRemark extends Remark {

    private int resource_type;
    private int resource_id;
    private int issue_id;
    private int announcer_type;
    private int record_type;
    private int album_type;

    public SubscribeRemark(int resource_type, int resource_id, int issue_id, int announcer_type, int record_type, int album_type) {
        this.resource_type = resource_type;
        this.resource_id = resource_id;
        this.issue_id = issue_id;
        this.announcer_type = announcer_type;
        this.record_type = record_type;
        this.album_type = album_type;
    }

}
