/*
 * Scan event payload of instance, resource, issue, device and product ids, fixed at construction.
 * Its field names are camelCase, unlike the snake_case names of most resource remarks here.
 */
package com.aliyun.v5.model.remark;

/**
 * 扫描事件 上报对象
 *
 */
public class ScanRemark extends Remark {
    private int instanceId;
    private int resourceType;
    private int resourceId;
    private int issueId;
    private int deviceId;
    private int productId;

    public ScanRemark(int instanceId, int resourceType, int resourceId, int issueId, int deviceId, int productId) {
        this.instanceId = instanceId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.issueId = issueId;
        this.deviceId = deviceId;
        this.productId = productId;
    }
}
