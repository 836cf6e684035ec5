/*
 * Template base for screens: subclasses supply a layout id and override the empty hooks, and
 * onCreate runs them in a fixed order. Views therefore exist before data is loaded, and listeners
 * are attached last. Using the toolbar and a transparent status bar are both opt-in through
 * overridable flags.
 */
package cn.com.teldadex.voice.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.teldadex.voice.R;

/**
 * 页面基类：onCreate中依次 setContentView(getContentLayoutId()) → 可选的Toolbar → initView → initData →
 * afterInitData → initListener
 */
public abstract class BookanVoiceBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getContentLayoutId();
        // A layout id of 0 skips setContentView and leaves the content view unset.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            // A layout without a view with id toolbar is tolerated; in that case no action bar is
            // installed.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        initView();
        initData();
        afterInitData();
        initListener();
    }

    /**
     * 布局中有id为toolbar的Toolbar时，是否把它作为ActionBar
     */
    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * 为true时setupStatusBar让内容延伸到透明的状态栏下
     */
    protected boolean isTranslucentStatusBar() {
        return false;
    }

    /**
     * 页面编号，用于统计；0 表示未编号
     */
    public int getPageId() {
        return 0;
    }

    public abstract int getContentLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void afterInitData() {
    }

    public void initListener() {
    }

    /**
     * 可在 super.onCreate 之前调用
     */
    protected void setupStatusBar() {
        // Does nothing unless a subclass opts in and the device runs Lollipop or newer, where
        // setStatusBarColor exists.
        if (!isTranslucentStatusBar() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets the content draw under the status bar; LAYOUT_STABLE keeps the
        // insets from changing as the system bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @SuppressWarnings("unchecked")
    protected <E extends View> E findView(int id) {
        // Unchecked cast to the type the caller expects; a wrong type fails with
        // ClassCastException at the call site.
        return (E) findViewById(id);
    }
}
