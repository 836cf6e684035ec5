/*
 * Adds an always-visible submit action to the shared toolbar screen and passes the intent's extras
 * unchanged to ComplainFragment. Pressing submit only posts an event, so the activity never reads
 * the form itself.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import cn.com.teldadex.voice.ui.fragment.ComplainFragment;
import events.ComplainEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * 音频纠错（extra "voice_moedl"：AudioInfo）；工具栏上的"提交"发出 ComplainEvent，由页面里的表单提交
 */
public class ComplainActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "纠错";
    }

    @Override
    public Fragment createFragment() {
        // All extras pass through, so whatever the caller put in the intent reaches the fragment.
        return ComplainFragment.newInstance(getIntent().getExtras());
    }

    private static final int MENU_SUBMIT = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_SUBMIT, Menu.NONE, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including the home button, falls through to the base handling.
        if (item.getItemId() == MENU_SUBMIT) {
            EventBus.getDefault().post(new ComplainEvent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
