/*
 * Payload for a paged load in the library, giving the resource ids, radio flag, album type and
 * page number. The values are fixed by the constructor, and the class has no setters or getters.
 */
package com.aliyun.v5.model.remark;

/**
 * 书库页上拉分页 上报对象
 */
public class DropDownPageRemark extends Remark{

    private int resource_type;
    private int resource_id;
    private int issue_id;
    private int is_radio;
    private int page;
    private int album_type;
    // album_type 资源状态

    public DropDownPageRemark(int resource_type, int resource_id, int issue_id, int is_radio, int page, int album_type) {
        this.resource_type = resource_type;
        this.resource_id = resource_id;
        this.issue_id = issue_id;
        this.is_radio = is_radio;
        this.page = page;
        this.album_type = album_type;
    }
}
