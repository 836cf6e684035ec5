/*
 * Login payload of login method and phone number, fixed at construction, with no accessors.
 */
package com.aliyun.v5.model.remark;

/**
 * App登录 上报对象
 *
 */
public class LoginRemark extends Remark {

    private int loginType; // 登录方式
    private String phone; // 电话号码

    public LoginRemark(int loginType, String phone) {
        this.loginType = loginType;
        this.phone = phone;
    }
}
