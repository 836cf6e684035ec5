/*
 * Fluent builder over the inherited log model. Each setter turns its typed argument into the
 * string the model stores, mostly with String.valueOf. It returns this, so a log is built in one
 * chained expression before queryParameters or toJson is called. A remark comes either as a Remark
 * object serialized to JSON or as ready-made text.
 */
package com.aliyun.v5.model.log;

import android.text.TextUtils;

import cn.com.teldadex.voice.util.GsonUtil;

import com.aliyun.v5.model.remark.NullRemark;
import com.aliyun.v5.model.remark.Remark;

public class V5Log extends Log {

    @Override
    public V5Log setRemark(Remark remark) {
        // A null remark is replaced by the field-less NullRemark, so the model still receives
        // serialized output.
        if (remark == null) {
            remark = new NullRemark();
        }
        getLogModel().setRemark(GsonUtil.toJsonExcludingModifiers(remark));
        return this;
    }

    /**
     * The text is stored unchecked. TextUtils.isEmpty treats both null and "" as empty, so either
     * one becomes the empty JSON object.
     */
    public V5Log setRemark(String remark) {
        if (TextUtils.isEmpty(remark)) {
            getLogModel().setRemark("{}");
        } else {
            getLogModel().setRemark(remark);
        }
        return this;
    }

    public V5Log setAId(int aId) {
        getLogModel().setaId(String.valueOf(aId));
        return this;
    }

    /**
     * Ids taken as long keep values past the int range, so 3000000000L becomes "3000000000".
     */
    public V5Log setDetailId(long detailId) {
        getLogModel().setDetailId(String.valueOf(detailId));
        return this;
    }

    public V5Log setDeviceId(int deviceId) {
        getLogModel().setDeviceId(String.valueOf(deviceId));
        return this;
    }

    public V5Log setInstanceId(int instanceId) {
        getLogModel().setInstanceId(String.valueOf(instanceId));
        return this;
    }

    public V5Log setIssueId(long issueId) {
        getLogModel().setIssueId(String.valueOf(issueId));
        return this;
    }

    /**
     * The argument name differs from the model field: the value lands in netStatus.
     */
    public V5Log setNetType(int netType) {
        getLogModel().setNetStatus(String.valueOf(netType));
        return this;
    }

    public V5Log setOrgId(int orgId) {
        getLogModel().setOrgId(String.valueOf(orgId));
        return this;
    }

    /**
     * Orientation is stored in the model's devStatus field.
     */
    public V5Log setOrientation(int orientation) {
        getLogModel().setDevStatus(String.valueOf(orientation));
        return this;
    }

    public V5Log setOs(String os) {
        getLogModel().setOs(os);
        return this;
    }

    public V5Log setProductId(int productId) {
        getLogModel().setProductId(String.valueOf(productId));
        return this;
    }

    /**
     * Stored unchanged in prodVersion, unlike the numeric setters.
     */
    public V5Log setProductVersion(String productVersion) {
        getLogModel().setProdVersion(productVersion);
        return this;
    }

    public V5Log setReadType(int readType) {
        getLogModel().setReadType(String.valueOf(readType));
        return this;
    }

    public V5Log setResourceId(long resourceId) {
        getLogModel().setResourceId(String.valueOf(resourceId));
        return this;
    }

    public V5Log setResourceType(int resourceType) {
        getLogModel().setResourceType(String.valueOf(resourceType));
        return this;
    }

    public V5Log setRoute(String route) {
        getLogModel().setRoute(route);
        return this;
    }

    public V5Log setSessionId(long sessionId) {
        getLogModel().setSessionId(String.valueOf(sessionId));
        return this;
    }

    public V5Log setTime(long time) {
        getLogModel().setTime(String.valueOf(time));
        return this;
    }

    public V5Log setUserId(int userId) {
        getLogModel().setUserId(String.valueOf(userId));
        return this;
    }

    public V5Log setVId(int vId) {
        getLogModel().setvId(String.valueOf(vId));
        return this;
    }

    /**
     * Sets the model's v field, which is the first pair after APIVersion in the query string.
     */
    public V5Log setVersion(int v) {
        getLogModel().setV(String.valueOf(v));
        return this;
    }
}
