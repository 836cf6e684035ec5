/*
 * Single-method callback that receives one string from the page's script.
 */
package cn.com.teldadex.voice.jsbridge;

/**
 * js 回调
 */
public interface MessageCallback {

    void onCallBack(String data);
}
