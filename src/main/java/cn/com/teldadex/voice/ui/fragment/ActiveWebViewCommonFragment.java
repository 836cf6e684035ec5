/*
 * Shows a single H5 page whose address comes from the server, inside a bridged WebView with
 * pull-to-refresh and a title bar. Loading starts after setup: loadRollUrl asks the server for the
 * page, then loads it as a URL or as inline HTML. The refresh spinner turns on when a page starts
 * and turns off on the WebView's next draw. The loadFailed flag is shared between the error
 * callbacks and onPageFinished, so that a failed main-frame load keeps the error view in place.
 * Every link the page follows opens in IssueInfoCommonActivity, and page script reaches native
 * code through send() and the JsBridgeHandler.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.jsbridge.BridgeWebView;
import cn.com.teldadex.voice.jsbridge.JsBridgeHandler;
import cn.com.teldadex.voice.jsbridge.DataCallBack;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.RollUrlModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.util.FileHashUtils;
import cn.com.teldadex.voice.util.LogUtil;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.WebSwipeRefreshLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 通用的H5页面
 */

public class ActiveWebViewCommonFragment extends BookanVoiceBaseFragment {
    protected BridgeWebView webView;
    /**
     * Set to true only by the two onReceivedError overrides. It stops onPageFinished from
     * replacing the error view with content. onRetry and pull-to-refresh clear it before they
     * reload.
     */
    private boolean loadFailed;
    private TextView titleView;
    private WebSwipeRefreshLayout swipeRefreshLayout;
    private JsBridgeHandler webViewBridge;

    /**
     * Every link the page follows is sent here, because both shouldOverrideUrlLoading overrides
     * return true. Pages therefore open in a new IssueInfoCommonActivity under the "url_web" key,
     * and this WebView only ever shows the roll URL's own content.
     */
    private void openIssueInfo(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url_web", url);
        openPageWithBundle(IssueInfoCommonActivity.class, bundle);
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws ClassCastException. The handler
     * set up here is the one that send() passes page commands to.
     */
    private void initBridge() {
        webViewBridge = new JsBridgeHandler((BaseActivity) getActivity());
        webViewBridge.setWebView(webView);
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = (WebSwipeRefreshLayout) findView(R.id.webview_swiperefresh);
        webView = (BridgeWebView) findView(R.id.webView_bridgewebview);
        titleView = (TextView) findView(R.id.tv_title_tv);
    }

    @Override
    public void initData() {
        initBridge();
        // A zero-delay post still defers the load until the main-thread work now running has
        // returned, so the request is not issued in the middle of setup.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRollUrl();
            }
        }, 0);

    }

    @Override
    public void onRetry() {
        loadFailed = false;
        loadRollUrl();
    }

    @Override
    public void initAdapters() {
        int statusHeight = AppUtils.getStatusBarHeight(getActivity());
        // The cast assumes the title's parent is a LinearLayout. The top margin equals the status
        // bar height, which pushes the title below the status bar.
        LinearLayout.LayoutParams titleBarParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleBarParams.topMargin = statusHeight;
        titleView.setLayoutParams(titleBarParams);

        webView.setSwipeRefreshLayout(swipeRefreshLayout);

        // Both names are bound to this fragment, so a page that calls either nativeApp.send or
        // NativeAppBridge.send reaches the same send() method.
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
        // Network images stay blocked until onPageFinished unblocks them, so the text of the page
        // can lay out first.
        webView.getSettings().setBlockNetworkImage(true);
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // MIXED_CONTENT_COMPATIBILITY_MODE and setMixedContentMode only exist from API 21, which
        // is why this check is needed.
        if (apiVersion >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //允許調試，使用chrome連接調試
        if (AppUtils.isDebuggable(AppUtils.context)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String s) {
                LogUtil.logError("webViewonPageFinished");
                webView.getSettings().setBlockNetworkImage(false);
                if (!loadFailed) {
                    showContent();
                }
                super.onPageFinished(view, s);
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                swipeRefreshLayout.setRefreshing(true);
                super.onPageStarted(view, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below also fires and handles main-frame
                // errors, so returning here avoids handling the same failure twice.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //rely on onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) instead
                    return;
                }
                // Only a bad URL, a timeout or a connection failure counts as a failed load; other
                // error codes leave the page as it is.
                if (errorCode == ERROR_BAD_URL || errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT) {
                    loadFailed = true;
                    showNetErrorView();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                openIssueInfo(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                openIssueInfo(s);
                return true;
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures such as a missing image are ignored. Only a main-frame
                // failure marks the load as failed and shows the error view.
                if (request.isForMainFrame()) {
                    if (error != null && (error.getErrorCode() == ERROR_BAD_URL || error.getErrorCode() == ERROR_TIMEOUT || error.getErrorCode() == ERROR_CONNECT)) {
                        loadFailed = true;
                        showNetErrorView();
                    }
                }
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // When a touch starts with the page at or above the top, the page is nudged to
                    // scrollY 1. Returning false still lets the WebView handle the touch itself.
                    if (webView.getScrollY() <= 0) {
                        webView.scrollTo(0, 1);
                    }
                }
                return false;
            }
        });

        webView.setDataCallBack(new DataCallBack() {
            @Override
            public void onData(String s) {
                // An empty string from the page leaves the current title unchanged.
                if (!TextUtils.isEmpty(s)) {
                    titleView.setText(s);
                }
            }

            @Override
            public void onFileChooser(ValueCallback valueCallback, String s) {

            }
        });

        webView.onDrawListener(new BridgeWebView.OnDrawListener() {
            @Override
            public void onDraw() {
                // The post moves setRefreshing(false) out of the draw callback and onto the next
                // main-thread message, so the spinner is stopped outside the drawing pass.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        LogUtil.logError("webViewonDrawListener");
                    }
                }, 0);
            }
        });

    }

    public void loadRollUrl() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        int orgId = 0;
        // An org id of 0 falls back to the instance id. For example, if getOrgId() returns 0 and
        // getInstanceId() returns 57, the request and its signature both use 57.
        if (SessionHelper.getOrgId() == 0) {
            orgId = SessionHelper.getInstanceId();
        } else {
            orgId = SessionHelper.getOrgId();
        }
        // The signature input is a fixed prefix, then the org id, then the same timestamp sent as
        // a parameter, then the endpoint name. With org id 57 the input is the prefix + "57" +
        // timestamp + "orgRollUrl", and FileHashUtils.hash of that string is sent with the
        // request.
        String go = "YOUR_SIGN_SECRET" + orgId + timestamp + "orgRollUrl";
        addSubscription(RetrofitManager.getService().getOrgRollUrl("platform/orgRollUrl", orgId, timestamp,
                FileHashUtils.hash(go))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<RollUrlModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<RollUrlModel> instanceModelBaseResponse) {
                        String url = instanceModelBaseResponse.data.getRollurl();
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                // An HTTP(S) value is loaded as an address with a wide viewport.
                                // Anything else is treated as raw HTML markup with no base URL, so
                                // relative links inside it have nothing to resolve against.
                                if (StringHelper.isHttpUrl(url)) {
                                    webView.getSettings().setUseWideViewPort(true);
                                    webView.loadUrl(url);
                                } else {
                                    webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtil.logError("webview_mUrl : " + url);
                        }
                    }

                    @Override
                    protected void showMessage(String message, int code) {
                        // A failed request is only logged. No error view is shown, and loadFailed
                        // is not changed.
                        LogUtil.logError("onErrorResp : " + message);
                    }
                }));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        webViewBridge = null;
        if (webView != null) {
            // Loading a blank page and clearing history first stops the current content. The
            // WebView is then detached from its parent before destroy(), so it is no longer in the
            // view tree when it is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }

    }


    public static ActiveWebViewCommonFragment newInstance() {
        ActiveWebViewCommonFragment fragment = new ActiveWebViewCommonFragment();
        return fragment;
    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFailed = false;
                loadRollUrl();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_active_common;
    }

    /**
     * The WebView calls this on its own background thread, not the UI thread, and passes the
     * page's raw string unchanged to the bridge set up in initBridge.
     */
    @JavascriptInterface
    public void send(String data) {
        webViewBridge.dispatchCommand(data);
    }
}
