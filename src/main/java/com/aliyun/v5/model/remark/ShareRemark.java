/*
 * Share log payload of channel type and shared link, set at construction.
 */
package com.aliyun.v5.model.remark;

public class ShareRemark extends Remark {
    private int type; // 分享渠道
    private String url; // 分享链接

    public ShareRemark(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
