/*
 * Shows one web page for a library model inside a pull-to-refresh layout and lets that page call
 * native code. The page address comes from buildUrl and the model type. Type 100 loads as soon as
 * data is set up, and other types wait until the fragment is first visible. A WebViewClient drives
 * the refresh spinner, the network error panel and host tracking. JavaScript reaches the fragment
 * through two methods: send, which passes commands to a JsBridgeHandler only while the page host
 * matches the host loadUrl opened, and getH5ImgInfo, which reports a page region that decides who
 * handles touches.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.jsbridge.BridgeWebView;
import cn.com.teldadex.voice.jsbridge.H5ImageInfo;
import cn.com.teldadex.voice.jsbridge.JsBridgeHandler;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.LibraryModelV2;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.util.LogUtil;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.WebSwipeRefreshLayout;

import cn.com.teldadex.voice.util.NetworkUtil;

public class BookanVoiceWebFragment extends BookanVoiceBaseFragment {

    private WebSwipeRefreshLayout swipeRefreshLayout;
    private BridgeWebView webView;
    private LinearLayout netErrorContainer;
    private Button netErrorButton;
    private ImageView emptyImage;

    /**
     * Set by either onReceivedError overload and cleared by loadUrl. onPageFinished reads it, so a
     * failed main-frame load keeps the error panel up instead of revealing the web view again.
     */
    private boolean hasError;

    /**
     * Host of the last URL passed to loadUrl. It is written on the main thread and read by send on
     * the thread JavaScript interface calls run on, hence volatile.
     */
    private volatile String bridgeHost;
    /**
     * Host of the page now loading, updated in onPageStarted on every navigation, including link
     * clicks inside the page.
     */
    private volatile String pageHost;

    private LibraryModelV2 libModel;
    private JsBridgeHandler webViewBridge;
    private H5ImageInfo h5ImageInfo;

    public static BookanVoiceWebFragment newInstance(LibraryModelV2 model) {
        Bundle args = new Bundle();
        args.putParcelable("type_libModel", model);
        BookanVoiceWebFragment mainFragment = new BookanVoiceWebFragment();
        mainFragment.setArguments(args);
        return mainFragment;
    }

    @Override
    public int getLayoutResId() {
        // Side effect: each time the layout id is asked for, the fragment is also opted into the
        // options menu.
        setHasOptionsMenu(true);
        return R.layout.fragment_web;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        this.libModel = bundle.getParcelable("type_libModel");
    }

    @Override
    public void onRetry() {
        // Restores the content state before reloading; loadUrl also clears hasError.
        showContent();
        loadUrl();
    }

    @Override
    public void initViews() {
        this.swipeRefreshLayout = findView(R.id.webview_swiperefresh);
        this.webView = findView(R.id.webView_bridgewebview);
        this.netErrorContainer = findView(R.id.ll_neterror_container);
        this.netErrorButton = findView(R.id.btn_net_error);
        this.emptyImage = findView(R.id.iv_empty);
    }

    @Override
    public void initAdapters() {
        emptyImage.setImageResource(R.mipmap.empty_no_net);
        configureWebView();
    }

    @Override
    public void initData() {
        initBridge();
        // Type 100 loads right away, while every other type loads lazily in onFirstVisible, so
        // only one of the two paths fetches the page. initBridge relies on webView having already
        // been looked up by initViews.
        if (libModel.getType() == 100){
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                showNetError(true);
                return;
            }
            loadUrl();
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        if (libModel.getType()!= 100){
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                showNetError(true);
                return;
            }
            loadUrl();
        }

    }

    @Override
    public void initListener() {
        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(getActivity())){
                    showToast(getResources().getString(R.string.net_error));
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                loadUrl();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtil.isNetworkAvailable(getActivity())){
                    showToast(getResources().getString(R.string.net_error));
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // Clears the page's localStorage before reloading, so the fresh load does not
                // reuse stored page state. The result is only logged, and loadUrl does not wait
                // for it.
                String callbackFunction = String.format("javascript:localStorage.clear()");
                webView.evaluateJavascript(callbackFunction, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogUtil.logError("webview_value: " + value);
                    }
                });
                loadUrl();
            }
        });
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    //释放webview
    private void releaseWebView() {
        // Blanks the page and clears history, detaches the view from its parent, and only then
        // destroys it. Nulling the field turns a second call into a no-op.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void configureWebView() {

        webView.setSwipeRefreshLayout(swipeRefreshLayout);
        //注入Js
        webView.addJavascriptInterface(this, "nativeApp");
        // The same object is registered under two names, so pages can reach send and getH5ImgInfo
        // as either nativeApp or NativeAppBridge.
        webView.addJavascriptInterface(this, "NativeAppBridge");


        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Images stay blocked until onPageFinished unblocks them, so page text is laid out before
        // images are fetched.
        webView.getSettings().setBlockNetworkImage(true);
        int sysVersion = Build.VERSION.SDK_INT;
        // Lets page audio or video start without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (sysVersion >= 21) {
            // Pages served over HTTPS may load some passive HTTP resources such as images, but
            // not scripts. The API check keeps the call off versions that lack this setting.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Webview debug
        if (AppUtils.isDebuggable(AppUtils.context)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.getSettings().setBlockNetworkImage(false);
                if (!hasError) {
                    showNetError(false);
                }
                super.onPageFinished(view, url);
                // onPageStarted turned the spinner on. Two seconds after the page finishes, it is
                // stopped if it is still running.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 2000);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every navigation, including those routed through shouldOverrideUrlLoading,
                // updates pageHost. Moving to a different host therefore makes send drop calls
                // until a page on the loadUrl host is shown again.
                pageHost = hostOf(url);
                swipeRefreshLayout.setRefreshing(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below handles errors, and its super call
                // can land here, so this overload returns early to avoid handling one failure
                // twice. Only bad URL, timeout and connection errors show the error panel.
                if (Build.VERSION.SDK_INT >= 23)
                    return;
                if (errorCode == WebViewClient.ERROR_BAD_URL || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT) {
                    showNetError(true);
                    hasError = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.logError("webview_url_shouldOverrideUrlLoading_self_url: " + url);
                // Every link opens in this same web view. Returning true tells WebView the load
                // has already been handled here.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count, so a missing image or script inside a page does
                // not hide the whole view.
                if (request.isForMainFrame() && error != null && (error.getErrorCode() == ERROR_BAD_URL || error.getErrorCode() == ERROR_TIMEOUT || error.getErrorCode() == ERROR_CONNECT)) {
                    showNetError(true);
                    hasError = true;
                }
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float touchY = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    event.getRawY();

                    // When the page is at the very top, each press moves it down by one pixel.
                    if (webView.getScrollY() <= 0) {
                        webView.scrollTo(0, 1);
                    }

                    // Example with density 2 and getH5ImgInfo(0, 200, 10): height is 400 and
                    // margin is 20. A press at y 350 gives 370, which is at most 400, so parents
                    // may not intercept the gesture. A press at 390 gives 410, so they may.
                    if (h5ImageInfo != null) {
                        LogUtil.logError("h5ImageInfo: " + h5ImageInfo.toString());
                        if (touchY + h5ImageInfo.getMarginY() <= h5ImageInfo.getHeight()) {
                            Log.e("EVENT", "Web requestDisallowInterceptTouchEvent true");
                            webView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            Log.e("EVENT", "Web requestDisallowInterceptTouchEvent false");
                            webView.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false lets the web view still process every touch itself.
                return false;
            }
        });


        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the web view's history first. It falls through to the host
                // only when there is no page to go back to.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

    }

    private String buildUrl() {
        // Maps the model type to a path segment for ApiUrls.instancePageUrl. For example, type 15
        // gives radio and 24 gives column/book. Any unlisted type, including 100, leaves the empty
        // segment. The default label sitting mid-switch changes nothing, because every case
        // breaks.
        String model = "";
        switch (libModel.getType()) {
            case 12:
                model = "magazine";
                break;
            case 17:
                model = "read";
                break;
            default:
                break;
            case 15:
                model = "radio";
                break;
            case 19:
                model = "zhubo";
                break;
            case 18:
                model = "album";
                break;
            case 24:
                model = "column/book";
                break;

        }
        String url = ApiUrls.instancePageUrl(SessionHelper.getInstanceId(), model);
        return url;
    }

    private void loadUrl() {
        hasError = false;
        String url = buildUrl();
        Log.e("TAG", "loadUrl=>" + url);
        // Non-http results are skipped without loading, leaving the page and bridgeHost as they
        // were. bridgeHost is set before loading so that isBridgePage compares against the new
        // address.
        if (StringHelper.isHttpUrl(url)) {
            bridgeHost = hostOf(url);
            webView.loadUrl(url);
        }
    }

    private static String hostOf(String url) {
        // A null URL gives null, and Uri.getHost can also return null for an address without a
        // host.
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    private boolean isBridgePage() {
        String expected = bridgeHost;
        String current = pageHost;
        // Hosts are matched case-insensitively, and if either host is unknown the bridge stays
        // closed.
        return expected != null && current != null && expected.equalsIgnoreCase(current);
    }

    private void initBridge() {
        webViewBridge = new JsBridgeHandler((BaseActivity) getActivity());
        webViewBridge.setWebView(webView);
    }

    /**
     * Called from page JavaScript. Commands go to the bridge only while isBridgePage holds;
     * otherwise they are logged with the current host and dropped.
     */
    @JavascriptInterface
    public void send(String paramsString) {
        if (!isBridgePage()) {
            LogUtil.logError("webview_send_ignored_host: " + pageHost);
            return;
        }
        webViewBridge.dispatchCommand(paramsString);
    }


    /**
     * Shows either the error panel or the web view, never both.
     */
    private void showNetError(boolean hasNetError) {
        if (hasNetError) {
            netErrorContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            netErrorContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from JavaScript off the main thread, so the work is posted to the UI thread, where
     * the touch listener reads h5ImageInfo. The three values are scaled by screen density: the
     * first becomes Y, the second the height and the third the margin. Each call replaces the
     * previous object.
     */
    @JavascriptInterface
    public void getH5ImgInfo(final int x, final int y, final int size) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                h5ImageInfo = new H5ImageInfo();
                h5ImageInfo.setY((int) (x * DensityUtils.getDensity(getActivity())));
                h5ImageInfo.setHeight((int) (y * DensityUtils.getDensity(getActivity())));
                h5ImageInfo.setMarginY((int) (size * DensityUtils.getDensity(getActivity())));
            }
        });
    }


}
