/*
 * Base log entry that owns one LogModelV5 for its whole life. Subclass setters fill that model,
 * and queryParameters or toJson read it.
 */
package com.aliyun.v5.model.log;

import cn.com.teldadex.voice.util.GsonUtil;

import com.aliyun.v5.model.LogModelV5;
import com.aliyun.v5.model.remark.Remark;

public abstract class Log {

    private final LogModelV5 logModelV5 = new LogModelV5();

    public LogModelV5 getLogModel() {
        return logModelV5;
    }

    public String queryParameters() {
        return getLogModel().queryParameters();
    }

    /**
     * Subclasses return themselves so calls can chain.
     */
    public abstract Log setRemark(Remark remark);

    public String toJson() {
        return GsonUtil.toJson(logModelV5);
    }
}
