/*
 * Registration log payload of error description, phone number and step, set once by the
 * constructor.
 */
package com.aliyun.v5.model.remark;

public class RegisterRemark extends Remark {

    private String errorMsg; // 错误描述
    private String phone; // 电话号码
    private int step; // 注册步骤

    public RegisterRemark(String errorMsg, String phone, int step) {
        this.errorMsg = errorMsg;
        this.phone = phone;
        this.step = step;
    }
}
