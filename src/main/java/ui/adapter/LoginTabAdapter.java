/*
 * Pages two login fragments under two fixed Chinese tab titles. The page count comes from the
 * titles, so the fragments array must hold at least two entries.
 */
package ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class LoginTabAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;// 每个Fragment对应一个Tab
    private final String[] titles = {"手机号", "机构帐号"};

    public LoginTabAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Because super is not called, fragments are not detached when their pages leave the pager's
     * kept range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
