/*
 * Changes only the toolbar title of IssueInfoCommonActivity, setting it to the about_us string.
 */
package cn.com.teldadex.voice.ui.activity;

import cn.com.teldadex.voice.R;

/**
 * 关于我们、用户协议和隐私政策：extra "url_web" 的网页，标题取网页标题
 */
public class AboutUsActivity extends IssueInfoCommonActivity {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.about_us);
    }
}
