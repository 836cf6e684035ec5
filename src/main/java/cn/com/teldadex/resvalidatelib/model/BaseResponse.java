/*
 * Generic answer envelope with no setters; isSuccess is true only when code equals 0, so an answer
 * whose JSON lacks a code field also reads as success.
 */
package cn.com.teldadex.resvalidatelib.model;

/**
 * Envelope of the resource-service answers that HttpDataLoader parses: code 0 means success,
 * msg carries the server's message and data the payload.
 */
public class BaseResponse<T> {

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
