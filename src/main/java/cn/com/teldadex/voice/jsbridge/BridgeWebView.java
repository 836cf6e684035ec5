/*
 * WebView subclass that turns on JavaScript and DOM storage in both constructors. It passes page
 * titles and file-input requests to a DataCallBack, and each draw pass to an OnDrawListener.
 * Scroll changes switch an attached SwipeRefreshLayout on or off. Listeners are read only when
 * events fire, so they may be set after construction.
 */
package cn.com.teldadex.voice.jsbridge;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 与 H5 交互的 WebView：默认打开 JavaScript 和 DOM storage；
 * 页面标题和文件选择通过 DataCallBack 交给页面，绘制时通知 OnDrawListener（用来停止下拉刷新的转圈）；
 * 设置了 SwipeRefreshLayout 时，只有网页滚动到顶部才允许下拉刷新。
 * JS 对象（nativeApp / NativeAppBridge）由使用它的页面用 addJavascriptInterface 注入。
 */
public class BridgeWebView extends WebView {

    private SwipeRefreshLayout swipeRefreshLayout;
    private DataCallBack dataCallBack;
    private OnDrawListener drawListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (dataCallBack != null) {
                    dataCallBack.onData(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // With no callback, false tells the WebView that filePathCallback will not be
                // invoked.
                if (dataCallBack == null) {
                    return false;
                }
                String acceptType = "";
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0) {
                    // Only the first accept type is passed on; with none, acceptType stays an
                    // empty string.
                    acceptType = fileChooserParams.getAcceptTypes()[0];
                }
                // Returning true obliges the DataCallBack to call filePathCallback.onReceiveValue,
                // with null on cancel; otherwise later file inputs on the page get no answer.
                dataCallBack.onFileChooser(filePathCallback, acceptType);
                return true;
            }
        });
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    public void onDrawListener(OnDrawListener listener) {
        this.drawListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout != null) {
            // 页面的触摸处理会把顶部的网页推到 1 像素处，所以 0 和 1 都算在顶部
            swipeRefreshLayout.setEnabled(t <= 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawListener != null) {
            // Runs on every frame, after the WebView has painted, so any work in the listener adds
            // to each frame.
            drawListener.onDraw();
        }
    }

    public interface OnDrawListener {
        void onDraw();
    }
}
