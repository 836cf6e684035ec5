/*
 * Holds one v5 log record as plain string fields and renders it as a URL query string. Values
 * enter only through the setters. In this document, V5Log converts its numeric arguments to
 * decimal text before calling them, and it stores remarks as JSON text. queryParameters then reads
 * every field in a fixed key order after a constant APIVersion pair. Log.toJson hands this same
 * object to a JSON serializer.
 */
package com.aliyun.v5.model;

import android.net.Uri;

/**
 * v5协议 日志对象实体
 *
 */
public class LogModelV5 {

    private String detailId; // 联播内容id
    private String devStatus; // 设备方向
    private String deviceId; // 设备id
    private String instanceId; // 用户安装实例id
    private String issueId; // 对应期id
    private String netStatus; // 网络状态
    private String orgId; // 机构id
    private String os; // 操作系统
    private String prodVersion; // 产品版本号
    private String productId; // 产品id
    private String readType; // 阅读方式
    /**
     * Holds the JSON text from V5Log.setRemark, or "{}" when that method got an empty string.
     */
    private String remark; // 描述
    private String resourceId; // 资源id
    private String resourceType; // 资源类型
    /**
     * Set by V5Log.setRoute as given, with no conversion.
     */
    private String route;
    private String sessionId; // app启动编号
    /**
     * Decimal text of the long passed to V5Log.setTime; no unit conversion happens here.
     */
    private String time; // 上报时间戳
    private String userId; // 用户id
    private String v; // 上报协议
    private String aId; // 场景id
    private String vId; // v5协议版本号

    /**
     * key 对应值必须为string 类型 最后拼接string
     */
    public String queryParameters() {
        // Builds the query string in a fixed key order, starting with the API version. Route and
        // remark (free text) are URL-encoded, other values are appended as they are, and an unset
        // field appears as the text "null".
        String url = "APIVersion=0.6.0";
        // v comes from V5Log.setVersion, so with version 5 the string begins
        // "APIVersion=0.6.0&v=5".
        url += "&v=" + v;
        url += "&deviceId=" + deviceId;
        url += "&os=" + os;
        url += "&devStatus=" + devStatus;
        url += "&netStatus=" + netStatus;
        url += "&time=" + time;
        url += "&prodVersion=" + prodVersion;
        url += "&productId=" + productId;
        url += "&instanceId=" + instanceId;
        url += "&orgId=" + orgId;
        url += "&userId=" + userId;
        url += "&aId=" + aId;
        url += "&vId=" + vId;
        // A route containing "&" or "=" would otherwise split into extra parameters; for example
        // "a&b" is sent as "a%26b".
        url += "&route=" + Uri.encode(route);
        url += "&sessionId=" + sessionId;
        url += "&resourceType=" + resourceType;
        url += "&resourceId=" + resourceId;
        url += "&issueId=" + issueId;
        url += "&detailId=" + detailId;
        url += "&readType=" + readType;
        // Remark holds JSON, whose braces, quotes and commas must be escaped; the empty remark
        // "{}" is sent as "%7B%7D".
        url += "&remark=" + Uri.encode(remark);
        // The string is rebuilt on each call, so setter calls made afterwards appear in the next
        // result.
        return url;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setDevStatus(String devStatus) {
        this.devStatus = devStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setProdVersion(String prodVersion) {
        this.prodVersion = prodVersion;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setV(String v) {
        this.v = v;
    }

    /**
     * Called by V5Log.setAId with the decimal text of an int, so 7 becomes "7".
     */
    public void setaId(String aId) {
        this.aId = aId;
    }

    /**
     * Called by V5Log.setVId, which passes its int as decimal text.
     */
    public void setvId(String vId) {
        this.vId = vId;
    }
}
