/*
 * Shows the login screen as two swipeable tabs, one with the personal login page and one with the
 * organisation login page. initData uses the pager and tab bar, but they are looked up in
 * initAdapters, so initAdapters must run before initData.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.com.teldadex.voice.R;

import ui.adapter.LoginTabAdapter;

public class LoginContainerFragment extends BookanVoiceBaseFragment {



  private ViewPager viewPager;
  private TabLayout tabLayout;
  private Fragment[] pages;

  @Override public void initData() {
    pages = new Fragment[] { PersonLoginFragment.newInstance(), OrgLoginFragment.newInstance() };
    LoginTabAdapter adapter = new LoginTabAdapter(getChildFragmentManager(), pages);
    // A limit of 2 covers both pages, so neither login page is destroyed when the user switches
    // tabs.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

      @Override public void onTabSelected(TabLayout.Tab tab) {
        // Any selected tab moves the pager to the same position.
        viewPager.setCurrentItem(tab.getPosition());
      }

      @Override public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override public void onTabReselected(TabLayout.Tab tab) {

      }
    });
    viewPager.setCurrentItem(0);
  }

  @Override public void initAdapters() {
    tabLayout = (TabLayout) findView(R.id.tab_loginv2_login);
    viewPager = (ViewPager) findView(R.id.vp_loginv2_login);
  }

  /**
   * Left empty because the views are looked up in initAdapters.
   */
  @Override public void initViews() {

  }

  @Override public int getLayoutResId() {
    return R.layout.fragment_logincontainer;
  }

}
