package cn.com.teldadex.voice.model;

/**
 * Login data of a personal account. Only its UserInfo is used, held by ValidateUser.
 */
public class PersonLoginData {

    /**
     * The personal user of a login; ValidateUser holds it as it came from the server.
     */
    public static class UserInfo {
    }
}
