/*
 * Base for screens that show one fragment under a toolbar. onCreate sets the layout, installs the
 * toolbar as action bar with an up arrow, applies the subclass title, and adds the subclass
 * fragment only on a fresh start. onCreateOptionsMenu inflates the menu and keeps its voice item
 * hidden. The up arrow acts as back.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.teldadex.voice.R;

/**
 * 带Toolbar的通用页面：标题来自 getToolbarTitle()，内容是 createFragment() 返回的Fragment，
 * 启动页面的Intent的extras作为它的参数
 */
public abstract class ToolbarCommonActivity extends BaseActivity {

    /**
     * Toolbar上的播放图标，onCreateOptionsMenu之后才有值，默认隐藏
     */
    protected MenuItem menuItem;

    private Toolbar toolbar;

    public abstract String getToolbarTitle();

    public abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_common);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // getToolbarTitle runs inside this onCreate. Subclasses can read getIntent there, but not
        // fields they set after calling super.onCreate.
        setToolbarTitle(getToolbarTitle());
        // 重建时FragmentManager会自己恢复Fragment，不再重复添加
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            // Replaces any arguments the subclass gave in createFragment with the intent extras.
            // If the intent has no extras, the fragment gets null arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        }
    }

    public void setToolbarTitle(String title) {
        // Uses the action bar when there is one and falls back to setting the title on the toolbar
        // view directly.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_common, menu);
        menuItem = menu.findItem(R.id.action_voice);
        // Hidden by default; PlayMenuHelper.show is what makes it visible. Subclasses that
        // override this method must call super first to get menuItem.
        menuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
