/*
 * Base activity for a swipeable bottom-tab screen. Subclasses supply tab titles and icons, the
 * page fragments and the starting tab. onCreate inflates the layout, builds a pager adapter from
 * those answers and binds the tab bar to the pager. Page selection is forwarded to onTabSelected.
 * The styling and badge methods use tabBar and splitLine, which are set only in onCreate, so they
 * must be called after it.
 */
package cn.com.teldadex.voice.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.activity.BaseActivity;

/**
 * 带滑动效果
 */
public abstract class BottomTabV2Activity extends BaseActivity {

    protected JazzyViewPager pager;
    private boolean tabsReady;
    private TabView tabBar;
    private View splitLine;

    public abstract TabInfo getTabs();

    public abstract Fragment[] getFragments();

    public abstract int getDefaultTabIndex();

    public void onTabSelected(int index) {

    }

    /**
     * Setters return this so calls can be chained; a colour left at 0 is ignored by applyStyle.
     */
    public class TabStyle {
        private boolean visible = true;

        private int tabColor;
        private int dividerColor;

        public int getTabColor() {
            return tabColor;
        }

        public int getDividerColor() {
            return dividerColor;
        }

        public TabStyle setVisible(boolean gone) {
            this.visible = gone;
            return this;
        }

        public TabStyle setTabColor(int tabColor) {
            this.tabColor = tabColor;
            return this;
        }

        public TabStyle setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }
    }


    /**
     * A zero colour is skipped, so fully transparent 0x00000000 can never be applied through this
     * method.
     */
    public void applyStyle(TabStyle style) {
        if (style.getTabColor() != 0)
            tabBar.setBackgroundColor(style.getTabColor());
        if (style.getDividerColor() != 0)
            splitLine.setBackgroundColor(style.getDividerColor());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_tab_main_v2);
        pager = (JazzyViewPager) findViewById(R.id.id_view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabBar = (TabView) findViewById(R.id.id_tab);

        // Jumps to the default page without animation before the tab bar is attached.
        pager.setCurrentItem(getDefaultTabIndex(), false);
        tabBar.setViewPager(pager);

        splitLine = findViewById(R.id.split_line_view);
        // Registered after setCurrentItem, so onTabSelected is not called for the starting tab.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit equal to the tab count keeps every page alive, so the state adapter does not
        // destroy fragments while swiping.
        pager.setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * getTabs and getFragments are asked again on each call. The number of titles sets the page
     * count, so the icon and fragment arrays must be at least that long.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter implements TabView.TabItemProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int[] getIcons(int index) {
            // Pair ordered as selected icon first, then normal icon.
            return new int[]{getTabs().getSelectedIcons()[index], getTabs().getIcons()[index]};
        }

        @Override
        public String getTitle(int i) {
            return getTabs().getTitles()[i];
        }

        @Override
        public int getCount() {
            return getTabs().getTitles().length;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragments()[position];
        }
    }

    /**
     * Each badge and highlight method delegates straight to the tab bar.
     */
    public void clearBadge(int tabIndex) {
        tabBar.clearBadge(tabIndex);
    }

    public void setBadge(int tabIndex) {
        tabBar.setViewBage(tabIndex);
    }

    public void setBadgeAt(int tabIndex, int number) {
        tabBar.setBadge(tabIndex, number);
    }

    public void highlightTab(int tabIndex) {
        tabBar.selectTab(tabIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
