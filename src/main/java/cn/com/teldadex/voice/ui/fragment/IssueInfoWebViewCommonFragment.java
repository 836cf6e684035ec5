/*
 * Hosts a bridge-enabled WebView that shows either a web address or raw HTML markup taken from the
 * fragment's arguments. Pull-to-refresh, the retry action and the initial setup all reload through
 * loadUrl. Page callbacks drive the refresh spinner, the error view and the content view. File
 * chooser requests from the page are held until the picked result comes back. JavaScript messages
 * reach the native command handler only while the current page's host matches the host recorded at
 * load time.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.jsbridge.BridgeWebView;
import cn.com.teldadex.voice.jsbridge.DataCallBack;
import cn.com.teldadex.voice.jsbridge.JsBridgeHandler;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.util.LogUtil;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.WebSwipeRefreshLayout;

public class IssueInfoWebViewCommonFragment extends BookanVoiceBaseFragment {

    /**
     * Assigned in initViews and set to null in onDestroy, so later calls such as goBackIfPossible
     * must check it.
     */
    protected BridgeWebView webView;
    private WebSwipeRefreshLayout refreshLayout;
    protected String url;
    /**
     * Holds the page's pending file request between onFileChooser and onActivityResult, and is
     * cleared once answered.
     */
    private ValueCallback filePathCallback;
    private JsBridgeHandler bridgeHelper;
    /**
     * The chooser is started from the hosting activity, so this fragment sees the result only if
     * that activity forwards this request code.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10000;
    /**
     * Set by main-frame load errors so onPageFinished keeps the error view up; only onRetry clears
     * it.
     */
    private boolean loadFailed;

    /**
     * The loaded page's host (null for HTML content) and the current page's host, read by send on
     * the JavaScript thread.
     */
    private volatile String bridgeHost;
    private volatile String pageHost;

    /**
     * Receives data strings that the bridge view passes to its DataCallBack.
     */
    public interface ValueListener {
        void onData(String data);
    }

    private ValueListener dataListener;

    /**
     * The bundle's "url_web" entry becomes the load target in parseArguments.
     */
    public static IssueInfoWebViewCommonFragment newInstance(Bundle d) {
        IssueInfoWebViewCommonFragment fragment = new IssueInfoWebViewCommonFragment();
        fragment.setArguments(d);
        return fragment;
    }

    private void openFileChooser(String fileType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (!TextUtils.isEmpty(fileType)) {
            if (fileType.contains("image")) {
                i.setType("image/*");
            } else if (fileType.contains("video")) {
                i.setType("video/*");
            } else i.setType("*/*");
        } else {
            i.setType("*/*");
        }
        if (getActivity() != null)
            getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Needs webView already found by initViews, and casts the host, so the fragment must sit in a
     * BaseActivity subclass.
     */
    private void initBridge() {
        bridgeHelper = new JsBridgeHandler((BaseActivity) getActivity());
        bridgeHelper.setWebView(webView);
    }

    @Override public void initViews() {
        refreshLayout = (WebSwipeRefreshLayout) findView(R.id.webview_swiperefresh);
        webView = (BridgeWebView) findView(R.id.webView_bridgewebview);
    }

    /**
     * Posting with zero delay runs the first load on a later pass of the main thread's queue,
     * after the current setup call returns.
     */
    @Override public void initData() {
        initBridge();
        refreshLayout.postDelayed(new Runnable() {
            @Override public void run() {
                loadUrl();
            }
        }, 0);
    }

    /**
     * Clears the failure flag first so that a successful reload can show content again.
     */
    @Override public void onRetry() {
        loadFailed = false;
        loadUrl();
    }

    @SuppressLint("ClickableViewAccessibility") @Override public void initAdapters() {
        webView.setSwipeRefreshLayout(refreshLayout);
        // The same object is registered under two JavaScript names, so pages using either name
        // reach the same send method.
        webView.addJavascriptInterface(this, "nativeApp");
        webView.addJavascriptInterface(this, "NativeAppBridge");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Network images stay blocked until onPageFinished lifts the block, so text loads before
        // images.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (AppUtils.isDebuggable(AppUtils.context)) {

            WebView.setWebContentsDebuggingEnabled(true);

        }

        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
          LogUtil.logError("webViewonPageFinished");
                webView.getSettings().setBlockNetworkImage(false);
                if (!loadFailed) showContent();
                super.onPageFinished(view, url);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded for every navigation so send can compare it with bridgeHost;
                // Uri.getHost gives null when the URL has no authority.
                pageHost = Uri.parse(url).getHost();
                refreshLayout.setRefreshing(true);
                super.onPageStarted(view, url, favicon);
            }


            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later, the newer overload's super call forwards main-frame errors
                // here, so returning avoids handling them twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                loadFailed = true;
                showNetErrorView();
            }

            @TargetApi(Build.VERSION_CODES.M) @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are ignored; only the page
                // itself triggers the error view.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    showNetErrorView();
                }
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                event.getY();
                // On a press while at the top, the page is nudged down one pixel; returning false
                // still lets the WebView process the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (webView.getScrollY() <= 0) {
                        webView.scrollTo(0, 1);
                    }
                }

                return false;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and up events are consumed while history exists, but only the down
                // event navigates, so one press goes back one page.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) webView.goBack();
                    return true;
                }
                return false;
            }
        });

        webView.setDataCallBack(new DataCallBack() {
            @Override public void onData(String data) {
                if (dataListener != null) {
                    dataListener.onData(data);
                }
            }

            @Override public void onFileChooser(ValueCallback filePathCallback, String fileType) {
                Log.e("TAG", "onFileChooser" + fileType);
                // A second request before a result arrives replaces the earlier callback, which
                // then never receives a value.
                IssueInfoWebViewCommonFragment.this.filePathCallback = filePathCallback;
                openFileChooser(fileType);
            }


        });


        webView.onDrawListener(new BridgeWebView.OnDrawListener() {
            @Override public void onDraw() {
                // Stops the refresh spinner once the view draws, posted so it runs on the main
                // thread after the draw call.
                refreshLayout.postDelayed(new Runnable() {
                    @Override public void run() {
                        refreshLayout.setRefreshing(false);
                        LogUtil.logError("webViewonDrawListener");
                    }
                }, 0);
            }
        });


    }


    /**
     * Returns false when the view is destroyed or has no history, telling the caller to handle
     * back itself.
     */
    public boolean goBackIfPossible() {
        boolean isBack = false;
        if (webView != null) {
            isBack = webView.canGoBack();
            if (isBack) {
                webView.goBack();
            }
        }
        return isBack;
    }

    public void loadUrl() {
        // An empty or null url does nothing, leaving the current page as it is.
        if (!TextUtils.isEmpty(url)) {

            try {
                if (StringHelper.isHttpUrl(url)) {
                    // For a web address, bridgeHost becomes its host; a later link to another host
                    // changes pageHost, and send then drops messages.
                    bridgeHost = Uri.parse(url).getHost();
                    webView.getSettings().setUseWideViewPort(true);
                    webView.loadUrl(url);
                } else {
                    // Any other string is treated as HTML markup with no base URL, so send then
                    // accepts only pages whose host is also null.
                    bridgeHost = null;
                    webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                }

            } catch (Exception e) {
                // Load exceptions are only printed; no error view is shown for them.
                e.printStackTrace();
            }

            LogUtil.logError("webview_mUrl : " + url);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            Uri[] results = null;
            // A cancelled pick leaves results null, and that null is still passed to the callback
            // so the page's request completes.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A data string overrides the ClipData list: three clip items and no data
                    // string give three URIs, while a single pick with a data string gives one.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            // Cleared so each request is answered once and later results with the same code are
            // ignored.
            filePathCallback = null;
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        bridgeHelper = null;
        if (webView != null) {
            // The view is blanked and its history cleared before it is detached and destroyed,
            // then the field is nulled so other methods skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override public void parseArguments(Bundle d) {
        // A missing key leaves url null, and loadUrl then loads nothing.
        url = d.getString("url_web");
    }

    @Override public void initListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Refresh reloads the stored url rather than the page currently shown, so any
                // navigation inside the view is replaced.
                loadUrl();
            }
        });
    }

    @Override public int getLayoutResId() {
        return R.layout.fragment_issueinfo_common;
    }

    public String getUrl() {
        return url;
    }

    public void setDataListener(ValueListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * The new value takes effect on the next loadUrl call, from a refresh or a retry.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Runs on the JavaScript thread, which is why both hosts are volatile. In HTML mode it accepts
     * only a null pageHost; in web mode it needs a case-insensitive host match, so a null pageHost
     * is rejected.
     */
    @JavascriptInterface
    public void send(String message) {
        // Links stay in this view, so only a page on the loaded page's host may send commands.
        if (bridgeHost == null ? pageHost != null : !bridgeHost.equalsIgnoreCase(pageHost)) {
            return;
        }
        bridgeHelper.dispatchCommand(message);
    }


}
