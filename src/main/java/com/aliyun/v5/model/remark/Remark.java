package com.aliyun.v5.model.remark;

/**
 * 日志扩展对象对应json内的remark字段
 *
 */
public abstract class Remark {

}
