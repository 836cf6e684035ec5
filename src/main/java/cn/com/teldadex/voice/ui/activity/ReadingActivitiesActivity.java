/*
 * Shows the reading-activity fragment built from the intent's extras in the shared toolbar screen.
 * The toolbar title starts empty, and the playback icon is turned on once the options menu exists.
 */
package cn.com.teldadex.voice.ui.activity;

import android.support.v4.app.Fragment;
import android.view.Menu;

import cn.com.teldadex.voice.ui.fragment.BookanVoiceReadingActivitiesFragment;

/**
 * 朗读活动：extra "catalog_detail_issueinfo_moedl"（AudioInfo，专辑类型6）和
 * "reading_activities_auto_play"，标题由页面设为活动名。
 */
public class ReadingActivitiesActivity extends ToolbarCommonActivity {

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public Fragment createFragment() {
        return BookanVoiceReadingActivitiesFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menuItem is only assigned inside the super call above, so show must come after it, or it
        // would receive null and return early.
        PlayMenuHelper.show(this, menuItem);
        return true;
    }
}
