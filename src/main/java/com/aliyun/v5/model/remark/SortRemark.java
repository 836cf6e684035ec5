/*
 * Sort log payload holding resource ids, radio flag, album type and the chosen order value, all
 * fixed by the constructor.
 */
package com.aliyun.v5.model.remark;

/**
 * 排序日志 上报对象
 *
 */
public class SortRemark extends Remark {

    private int resource_type;
    private int resource_id;
    private int issue_id;
    private int is_radio;// 0自有 1电台
    /**
     * The order value is stored as given; no range is checked here.
     */
    private int order;
    private int album_type;

    public SortRemark(int resource_type, int resource_id, int issue_id, int is_radio, int order, int album_type) {
        this.resource_type = resource_type;
        this.resource_id = resource_id;
        this.issue_id = issue_id;
        this.is_radio = is_radio;
        this.order = order;
        this.album_type = album_type;
    }

}
