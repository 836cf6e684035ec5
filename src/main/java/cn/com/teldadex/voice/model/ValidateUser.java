/*
 * Holds two user-info objects, one from OrgLoginData and one from PersonLoginData. Nothing here
 * requires either one to be set or keeps them mutually exclusive.
 */
package cn.com.teldadex.voice.model;

public class ValidateUser {
    private OrgLoginData.UserInfo orgUserInfo;
    private PersonLoginData.UserInfo userInfo;

    public OrgLoginData.UserInfo getOrgUserInfo() {
        return orgUserInfo;
    }

    public PersonLoginData.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setOrgUserInfo(OrgLoginData.UserInfo orgUserInfo) {
        this.orgUserInfo = orgUserInfo;
    }

    public void setUserInfo(PersonLoginData.UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
