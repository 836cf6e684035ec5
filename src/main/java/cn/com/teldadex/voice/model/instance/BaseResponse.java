/*
 * Response envelope of code, msg and data; code 0 means success.
 */
package cn.com.teldadex.voice.model.instance;

public class BaseResponse<T> {

    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
