/*
 * Contract for sending named messages or data from native code to JavaScript.
 */
package cn.com.teldadex.voice.jsbridge;

/**
 * native to js
 */
public interface JsMessenger {

    void send(String name);

    void send(String data, MessageCallback jsCallback);
}
