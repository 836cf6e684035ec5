/*
 * Hosts a page in a bridged WebView inside a pull-to-refresh layout and lets the page call back
 * into the app. initViews finds the views, and initData builds the JsBridgeHandler and loads the
 * index page after noting its host. initAdapters configures the WebView and exposes this fragment
 * to scripts, and initListener adds touch handling. Scripts call send to dispatch commands,
 * accepted only while the current host matches the index host, and getH5ImgInfo to report an image
 * region that decides whether the parent may take a touch.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.jsbridge.BridgeWebView;
import cn.com.teldadex.voice.jsbridge.H5ImageInfo;
import cn.com.teldadex.voice.jsbridge.JsBridgeHandler;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.ui.activity.BookanVoiceBaseActivity;
import cn.com.teldadex.voice.util.LogUtil;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.widget.WebSwipeRefreshLayout;

/**
 * web view
 */
public class WebViewFragment extends BookanVoiceBaseFragment {

    private WebSwipeRefreshLayout refreshLayout;
    private BridgeWebView webView;
    private JsBridgeHandler jsBridge;

    /**
     * Image region from the page, in pixels. It is null until getH5ImgInfo runs, and while it is
     * null the touch listener leaves interception unchanged.
     */
    private H5ImageInfo imageInfo;

    /** The loaded index page's host and the current page's host, read by send on the JavaScript thread. */
    private volatile String bridgeHost;
    private volatile String pageHost;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    private void initBridge() {
        jsBridge = new JsBridgeHandler((BookanVoiceBaseActivity) getActivity());
        jsBridge.setWebView(webView);
    }

    @Override
    public void initViews() {

        refreshLayout = (WebSwipeRefreshLayout) findView(R.id.webview_swiperefresh);
        webView = (BridgeWebView) findView(R.id.webView_bridgewebview);
    }

    @Override
    public void initData() {
        initBridge();

        // The host is recorded before loading, so send has a value to compare against once the
        // page can call it.
        bridgeHost = Uri.parse(cn.com.teldadex.voice.api.ApiUrls.indexPageUrl()).getHost();
        webView.loadUrl(cn.com.teldadex.voice.api.ApiUrls.indexPageUrl());
    }

    @Override
    public void initAdapters() {
        webView.setSwipeRefreshLayout(refreshLayout);
        // The same object is exposed under both names, so scripts using either one reach send and
        // getH5ImgInfo.
        webView.addJavascriptInterface(this, "nativeApp");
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
        //首次加载，不加载图片，加载完成后加载图片
        webView.getSettings().setBlockNetworkImage(true);
        int currentApiVersion = Build.VERSION.SDK_INT;
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (AppUtils.isDebuggable(AppUtils.context)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // pageHost follows every navigation start, so after a link to another host, send
                // drops commands until the view is back on the index host.
                pageHost = Uri.parse(url).getHost();
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // An empty document replaces the current page before the view is detached from its
            // parent and destroyed. webView is then nulled so the null check skips a second
            // teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }


    @Override
    public void initListener() {

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dimens = event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (webView.getScrollY() <= 0) {
                        webView.scrollTo(0, 1);
                    }
                    if (imageInfo != null) {
                        LogUtil.logError("h5ImageInfo: " + imageInfo.toString());
                        // The touch's y plus the reported top is compared with the stored height,
                        // which holds the scaled bottom. With density 2, top 50 and bottom 200
                        // give y 100 and height 400. A touch at 250 gives 350 ≤ 400, so the parent
                        // may not intercept, while a touch at 350 gives 450 and it may.
                        if (dimens + imageInfo.getY() <= imageInfo.getHeight()) {
                            //不允许父View拦截
                            webView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            webView.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                // Returning false leaves the event to the WebView's own handling.
                return false;
            }
        });

    }



    @JavascriptInterface
    public void send(String command) {
        // Links stay in this view, so only the index page's host may send commands.
        if (bridgeHost == null || !bridgeHost.equalsIgnoreCase(pageHost)) {
            return;
        }
        jsBridge.dispatchCommand(command);
    }

    /**
     * @param top    图片top
     * @param bottom 图片bottom
     */
    @JavascriptInterface
    public void getH5ImgInfo(final int top, final int bottom, final int height) {
        // Interface calls arrive off the UI thread, so the region is built and assigned on the UI
        // thread, where the touch listener reads it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageInfo = new H5ImageInfo();
                // Each page value is multiplied by the screen density and truncated to int. bottom
                // is stored as the height and height as the margin.
                imageInfo.setY((int) (top * DensityUtils.getDensity(getActivity())));
                imageInfo.setHeight((int) (bottom * DensityUtils.getDensity(getActivity())));
                imageInfo.setMarginY((int) (height * DensityUtils.getDensity(getActivity())));
            }
        });
    }
}
