package cn.com.teldadex.voice.model;

/**
 * Login data of an institution account. Only its UserInfo is used, held by ValidateUser.
 */
public class OrgLoginData {

    /**
     * The institution user of a login; ValidateUser holds it as it came from the server.
     */
    public static class UserInfo {
    }
}
