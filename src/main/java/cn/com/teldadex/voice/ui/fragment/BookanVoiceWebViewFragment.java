/*
 * Hosts the app's main web page in a bridge-enabled WebView, under a toolbar that carries a scan
 * button, a logo or text title, and a voice-player menu item. initViews fills the view fields that
 * the other init methods use, and initData creates the JsBridgeHandler and loads the home page or
 * shows the error panel. loadHomePage records the home host in bridgeHost, and each page start
 * records the current host in pageHost. send forwards JavaScript commands to the handler only
 * while those two hosts match. The voice item's state comes from play-record counts, the player
 * and EventBus PlayStateEvents. Camera scanning goes through the generated PermissionsDispatcher,
 * and its result returns in onActivityResult.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.event.PlayStateEvent;
import cn.com.teldadex.voice.jsbridge.BridgeWebView;
import cn.com.teldadex.voice.jsbridge.DataCallBack;
import cn.com.teldadex.voice.jsbridge.H5ImageInfo;
import cn.com.teldadex.voice.jsbridge.JsBridgeHandler;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.VoiceMenuAnimator;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.manager.PlayerRecordManager;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.MipcaCaptureActivity;
import cn.com.teldadex.voice.ui.activity.VoicePlayerActivity;
import cn.com.teldadex.voice.util.BitmapUtils;
import cn.com.teldadex.voice.util.LogUtil;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.util.NetworkUtil;
import cn.com.teldadex.voice.widget.WebSwipeRefreshLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 主页面
 */
@RuntimePermissions
public class BookanVoiceWebViewFragment extends BookanVoiceBaseFragment {

    /**
     * Passed to the web view in initWebView; its spinner turns on at each page start and is
     * cleared two seconds after a page finishes, or at once when a refresh or retry finds no
     * network.
     */
    private WebSwipeRefreshLayout swipeRefreshLayout;
    //自定义的带Android与JavaScript应用之间交互的WebView
    private BridgeWebView webView;

    /**
     * setErrorVisible(true) shows this and hides the web view; setErrorVisible(false) does the
     * reverse.
     */
    private LinearLayout netErrorContainer;
    private Button retryButton;
    private ImageView emptyImage;

    /**
     * Null until onCreateOptionsMenu inflates the toolbar menu; updateVoiceMenu and onMessageEvent
     * do nothing while it is null.
     */
    private MenuItem voiceMenuItem;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private FrameLayout titleImageContainer;
    private ImageView titleImage;
    private TextView titleText;

    /**
     * Created in initData and bound to the web view; send hands accepted command strings to it.
     */
    private JsBridgeHandler jsBridgeHandler;

    /**
     * Stays null until the page calls getH5ImgInfo, which stores its values already scaled to
     * pixels; the touch listener then uses it to decide whether the parent may intercept a
     * gesture.
     */
    private H5ImageInfo h5ImageInfo;

    /**
     * Set when a main-frame load fails and cleared by loadHomePage, so onPageFinished does not
     * hide the error panel after a failed load. Example: offline, onReceivedError sets it, then
     * onPageFinished sees true and leaves the panel showing.
     */
    private boolean loadError;

    /** The loaded home page's host and the current page's host, read by send on the JavaScript thread. */
    private volatile String bridgeHost;
    /**
     * Rewritten by onPageStarted on every navigation, including links opened inside this view, so
     * it reflects the page now shown.
     */
    private volatile String pageHost;

    /**
     * android sdk version
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    @Override
    public int getLayoutResId() {
        // Registering for an options menu makes the host call onCreateOptionsMenu, which builds
        // the toolbar menu.
        setHasOptionsMenu(true);
        return R.layout.fragment_voice_webview;
    }

    /**
     * Shows the item only when there is at least one play record, and animates it only while the
     * player is playing. loginType 2 reads the local count and any other value reads the user
     * count. Example: loginType 2, local count 0, user count 3 hides the item.
     */
    private void updateVoiceMenu() {
        if(voiceMenuItem==null){
            return ;
        }

        int count;
        if (SessionHelper.loginType == 2) {
            count = PlayerRecordManager.getInstance().getLocalCount();
        } else {
            count = PlayerRecordManager.getInstance().getUserCount();
        }
        if (count > 0) {
            voiceMenuItem.setVisible(true);
            if(BookanVoicePlayer.getInstance().isPlayingState()){
                VoiceMenuAnimator.getInstance().startAnimation(voiceMenuItem);
            }else{
                VoiceMenuAnimator.getInstance().stopAnimation(voiceMenuItem);
            }
        } else {
            voiceMenuItem.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads counts and playing state each time the fragment resumes.
        updateVoiceMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both menus are cleared before inflating, so calling onCreateOptionsMenu again does not
        // stack duplicate items on the toolbar.
        menu.clear();
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_bookanvoice);
        voiceMenuItem = toolbar.getMenu().findItem(R.id.action_voice);
        // Click rules: loginType 0 opens the player directly. Otherwise a record count of zero
        // shows a toast, loginType 2 with remaining time at or below zero shows the expired
        // dialog, and any other case opens the player.
        VoiceMenuAnimator.getInstance().showVoiceAnimation(getActivity(),voiceMenuItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHelper.loginType == 0) {
                    openPage(VoicePlayerActivity.class);
                }else{
                    if ((SessionHelper.loginType == 2 ? PlayerRecordManager.getInstance().getLocalCount() : PlayerRecordManager.getInstance().getUserCount()) <= 0) {
                        showToast(getString(R.string.no_voice_tip));
                    }else{
                        if(SessionHelper.loginType == 2 && SessionHelper.getRemainingTime() <= 0){
                            SessionHelper.showExpiredDialog(getActivity());
                        }else{
                            openPage(VoicePlayerActivity.class);
                        }
                    }
                }
            }
        });
        // Applies the current visibility and animation state to the newly inflated item.
        updateVoiceMenu();
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = findView(R.id.webview_swiperefresh);
        webView = findView(R.id.webView_bridgewebview);
        netErrorContainer = findView(R.id.ll_neterror_container);
        retryButton = findView(R.id.btn_net_error);
        emptyImage = findView(R.id.iv_empty);
        appBarLayout = findView(R.id.appbarlayout1);
        toolbar = findView(R.id.common_toolbar1);
        titleImageContainer = findView(R.id.common_toolbar_title_img_container1);
        titleImage = findView(R.id.common_toolbar_title_img1);
        titleText = findView(R.id.common_toolbar_title_tv1);
    }

    private void updateTitle() {
        // Without a logo URL, the text title shows the instance title for any nonzero loginType
        // and the app name otherwise.
        if (TextUtils.isEmpty(SessionHelper.getLogoUrl())) {
            titleImageContainer.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            if (SessionHelper.loginType != 0) {
                titleText.setText(SessionHelper.getInstanceTitle());
            } else {
                titleText.setText(getString(R.string.bookanvoice));
            }
        } else {
            titleImageContainer.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);

            // The logo is fetched without Glide's disk cache. A successful load also saves a PNG
            // copy named by instance id, and that copy serves as the fallback when a later load
            // fails.
            GlideHelper.with(getActivity()).asBitmap().load(SessionHelper.getLogoUrl()).placeholder(R.drawable.splash_bookan).error(R.drawable.splash_bookan).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning true marks the failure as handled, so Glide does not set the error
                    // drawable over the saved copy. Returning false lets the error drawable show.
                    Bitmap b = BitmapUtils.loadBitmap(new File(AppUtils.getLogoDir() + File.separator + SessionHelper.getInstanceId()));
                    if (b != null) {
                        titleImage.setImageBitmap(b);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    BitmapUtils.saveBitmap(resource, AppUtils.getLogoDir() + File.separator + SessionHelper.getInstanceId(), Bitmap.CompressFormat.PNG);
                    // Returning false lets Glide still put the bitmap into titleImage after the
                    // copy is saved.
                    return false;
                }
            }).into(titleImage);
        }

    }

    @Override
    public void initAdapters() {
        emptyImage.setImageResource(R.mipmap.empty_no_net);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The navigation icon is the scan button. The generated dispatcher calls scanCode once
        // camera permission is held, or else routes to the rationale or denial handlers below.
        toolbar.setNavigationIcon(R.mipmap.icon_scan);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookanVoiceWebViewFragmentPermissionsDispatcher.scanCodeWithPermissionCheck(BookanVoiceWebViewFragment.this);
            }
        });
        // Pads the app bar by the status bar height so the toolbar content starts below the status
        // bar area.
        int paddingTop = AppUtils.getStatusBarHeight(getActivity());
        appBarLayout.setPadding(0, paddingTop, 0, 0);
        updateTitle();
        // Tapping the logo runs updateTitle again, which requests the logo again.
        titleImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTitle();
            }
        });
        initWebView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWebView() {
        //webview加入下拉刷新布局
        webView.setSwipeRefreshLayout(swipeRefreshLayout);
        //添加native与js进行交互
        webView.addJavascriptInterface(this, "nativeApp");
        // The same object is registered under two names, so page scripts can reach send and
        // getH5ImgInfo through either name. These methods run on the WebView's JavaScript thread,
        // not the UI thread.
        webView.addJavascriptInterface(this, "NativeAppBridge");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Network images stay blocked until onPageFinished turns this setting off.
        webView.getSettings().setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= 17) {
            // Lets pages start media without a tap; this setter exists from API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // On API 21 and up, an HTTPS page may load some HTTP content under the compatibility
        // rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Remote inspection of the page is enabled only in debuggable builds on API 19 and up.
        if (AppUtils.isDebuggable(AppUtils.context)) {
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.logDebug("webview_url_shouldOverrideUrlLoading_self_url: " + url);
                // Every link loads in this same view, so pageHost follows it and send's host check
                // applies to linked pages too.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the page runs any script, so send compares against the page that
                // is loading now.
                pageHost = Uri.parse(url).getHost();
                swipeRefreshLayout.setRefreshing(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables the network images that were blocked during setup.
                webView.getSettings().setBlockNetworkImage(false);
                if (!loadError) {
                    setErrorVisible(false);
                }
                super.onPageFinished(view, url);
                // After 2000 ms the spinner is cleared, but only if it is still showing.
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
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure switches to the error panel; a failed image or script
                // leaves the page showing.
                if (request.isForMainFrame()) {
                    setErrorVisible(true);
                    loadError = true;
                }
            }
        });

        //h5与native交互回调函数
        webView.setDataCallBack(new DataCallBack() {
            @Override
            public void onData(String data) {
            }

            @Override
            public void onFileChooser(ValueCallback<Uri[]> callback, String data) {
            }
        });

        // Returning false leaves the WebView's own handling of every event in place.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    event.getRawY();
                    // On a press at the very top, the page is nudged to scrollY 1.
                    if (webView.getScrollY() <= 0) {
                        webView.scrollTo(0, 1);
                    }
                    // 按下位置在H5图片区域内时，禁止父布局拦截触摸事件
                    if (h5ImageInfo != null) {
                        LogUtil.logDebug("h5ImageInfo: " + h5ImageInfo.toString());
                        // Example: height 600 px and marginY 40. A press at y 500 gives 540 <=
                        // 600, so the parent may not intercept. A press at y 580 gives 620 > 600,
                        // so it may.
                        if (y + h5ImageInfo.getMarginY() <= h5ImageInfo.getHeight()) {
                            webView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            webView.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
    }

    private void setErrorVisible(boolean isErrorVisible) {
        if (isErrorVisible) {
            netErrorContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            netErrorContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {

        // Offline, the retry shows a toast and stops the spinner without loading; otherwise it
        // reloads the home page.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                loadHomePage();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // On refresh, the page's localStorage is cleared before the home page reloads.
                // KitKat and up use evaluateJavascript, which only logs the returned value; older
                // versions load the javascript: URL.
                String jsFormat = String.format("javascript:localStorage.clear()");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsFormat, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            logValue((String) value);
                        }

                        public void logValue(String value) {
                            LogUtil.logDebug("webview_value: " + value);
                        }
                    });
                } else {
                    webView.loadUrl(jsFormat);
                }

                loadHomePage();
            }
        });
    }

    private void initJsBridge() {
        // The host activity is cast to BaseActivity, so this fragment must live in one.
        jsBridgeHandler = new JsBridgeHandler((BaseActivity) getActivity());
        jsBridgeHandler.setWebView(webView);
    }

    @Override
    public void initData() {
        // The handler is created even when offline, so send has a target once a page later loads.
        initJsBridge();
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            setErrorVisible(true);
            return;
        } else {
            loadHomePage();
        }
    }

    @Override
    public void onRetry() {
        // Restores the content view before reloading.
        showContent();
        loadHomePage();
    }

    private void loadHomePage() {
        loadError = false;
        // The home host is stored before loading. Once onPageStarted sets pageHost to the same
        // host, send accepts commands.
        bridgeHost = Uri.parse(ApiUrls.indexPageUrl()).getHost();
        webView.loadUrl(ApiUrls.indexPageUrl());
        Log.e("webview_main: ", ApiUrls.indexPageUrl());
    }

    //获取H5活动图片信息
    @JavascriptInterface
    public void getH5ImgInfo(final int y, final int height, final int marginY) {
        // Runs on the JavaScript thread, so the new info is built on the UI thread, where the
        // touch listener reads it. Each page value is multiplied by screen density and truncated;
        // for example, height 300 at density 2.0 becomes 600 px.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                h5ImageInfo = new H5ImageInfo();
                h5ImageInfo.setY((int) (y * DensityUtils.getDensity(getActivity())));
                h5ImageInfo.setHeight((int) (height * DensityUtils.getDensity(getActivity())));
                h5ImageInfo.setMarginY((int) (marginY * DensityUtils.getDensity(getActivity())));
            }
        });
    }

    /**
     * Called by page JavaScript with a command string. It is dropped silently when no home page
     * was loaded or the hosts differ, and the host comparison ignores case.
     */
    @JavascriptInterface
    public void send(String data) {
        // Links stay in this view, so only the home page's host may send commands.
        if (bridgeHost == null || !bridgeHost.equalsIgnoreCase(pageHost)) {
            return;
        }
        jsBridgeHandler.dispatchCommand(data);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Refreshes the menu whenever the fragment becomes visible to the user.
        updateVoiceMenu();
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void scanCode() {
        // Reached through the dispatcher, or from onActivityResult after a return from settings
        // with permission granted. Request code 16 brings the result back to onActivityResult.
        openPageForResult(MipcaCaptureActivity.class, 16);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showCameraDeniedTip() {
        // Called by the dispatcher on denial, and also by the second button of the never-ask-again
        // dialog.
        showToast(getResources().getString(R.string.right_scan_tip));
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showCameraRationale(final PermissionRequest request) {
        // The first button continues the permission request. The second cancels it, and the
        // dispatcher then calls the denied handler.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(
                getActivity(),
                getResources().getString(R.string.right_scan),
                getResources().getString(R.string.right_scan_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                }
        );
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showCameraRationaleDenied() {
        // The first button opens this app's system settings page with request code 1, where
        // onActivityResult checks the permission again. The second shows the denial toast.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(
                getActivity(),
                getResources().getString(R.string.right_scan),
                getResources().getString(R.string.right_scan_tips),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //没有授权的情况下跳转到设置
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivityForResult(intent, 1);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCameraDeniedTip();
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the generated dispatcher call scanCode or the denial
        // handlers.
        BookanVoiceWebViewFragmentPermissionsDispatcher.onRequestPermissionsResult(BookanVoiceWebViewFragment.this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the return from settings. The permission is checked directly, and scanning
        // starts only if it is now granted.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {// Must be granted permission
                scanCode();
            }
        } else if (requestCode == 16) {
            // Only result code 11 from the scanner is handled. Null data or an empty "msg" extra
            // shows the failure text through showScanResult, and other result codes are ignored.
            if (resultCode == 11) {
                if (data == null) {
                    showScanResult("");
                } else {
                    String message = data.getStringExtra("msg");
                    showScanResult(message);
                }
            }
        }
    }

    private void showScanResult(String result) {
        // An empty or null result is replaced by the failure message before the dialog opens.
        if (TextUtils.isEmpty(result)) {
            result = getResources().getString(R.string.qrcode_fail);
        }
        DialogManager.getInstance().showCenterMessage(
                getActivity(),
                getResources().getString(R.string.dialog_title_gentle),
                result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayStateEvent event) {
        if (voiceMenuItem != null) {
            voiceMenuItem.setVisible(true);
            if (event.state == 1) {
                VoiceMenuAnimator.getInstance().startAnimation(voiceMenuItem);
            } else {
                VoiceMenuAnimator.getInstance().stopAnimation(voiceMenuItem);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole lifetime. Events that arrive before the menu exists are ignored.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseWebView();
    }

    /**
     * Loads a blank page, clears history, detaches the view from its parent and then destroys it.
     * Setting the field to null makes a second call do nothing.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    public boolean isSwipeBackEnabled() {
        // Returns true in every case.
        return true;
    }
}
