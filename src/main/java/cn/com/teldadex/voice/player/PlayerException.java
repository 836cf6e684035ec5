/*
 * Checked exception carrying an integer code and its own message field. No message is passed to
 * super, so Exception's getMessage returns null; use getErrorMessage or toString.
 */
package cn.com.teldadex.voice.player;

public class PlayerException extends Exception {
    public static final int ERROR_CODE_1000 = 1000;

    /**
     * IO错误
     */
    public static final int ERROR_CODE_2000 = 2000;

    public static final int ERROR_CODE_3000 = 3000;


    private int code;
    private String message;

    public PlayerException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Play Error =>" + code + "," + message;
    }
}
