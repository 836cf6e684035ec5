/*
 * Shows the magazine details fragment built from the launch extras with an empty toolbar title,
 * and sets up the shared play item in the options menu.
 */
package cn.com.teldadex.voice.ui.activity;

import android.support.v4.app.Fragment;
import android.view.Menu;

import cn.com.teldadex.voice.ui.fragment.BookanVoiceMagazineDetailsFragment;

/**
 * 期刊详情：extra "catalog_detail_issueinfo_moedl"（AudioInfo，专辑类型1），标题由页面设为期刊名。
 * 阅读应用（openInBookanApp）以此页的组件名作为返回页。
 */
public class MagazineInfoActivity extends ToolbarCommonActivity {

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public Fragment createFragment() {
        return BookanVoiceMagazineDetailsFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true keeps the menu displayed after the play item is set up.
        PlayMenuHelper.show(this, menuItem);
        return true;
    }
}
