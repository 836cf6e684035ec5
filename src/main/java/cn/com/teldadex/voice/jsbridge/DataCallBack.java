package cn.com.teldadex.voice.jsbridge;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * BridgeWebView 的网页回调：页面标题，以及网页里的文件选择（input type=file）
 */
public interface DataCallBack {

    /**
     * 页面标题
     */
    void onData(String data);

    /**
     * 网页请求选择文件；选好后（或取消时传null）调用 filePathCallback.onReceiveValue
     *
     * @param acceptType input 的 accept 类型，可能为空
     */
    void onFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType);
}
