/*
 * Hosts a new CloseAccountFragment under the shared toolbar with a fixed title; all of the
 * account-closing work lives in the fragment.
 */
package cn.com.teldadex.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.com.teldadex.voice.ui.fragment.CloseAccountFragment;

/**
 * 注销帐号
 */
public class CloseAccountActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return "注销帐号";
    }

    @Override
    public Fragment createFragment() {
        return new CloseAccountFragment();
    }
}
