/*
 * Field-less remark that V5Log.setRemark substitutes when handed a null remark.
 */
package com.aliyun.v5.model.remark;

public class NullRemark extends Remark {
}
