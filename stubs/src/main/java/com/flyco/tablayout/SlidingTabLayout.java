// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout, not served by any
// registry): only the members this app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a
 * tab shows its page; swiping the pager moves the selection.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = Color.rgb(0x2E, 0x9D, 0xFD);
    private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * The tl_ XML attributes are not read, unlike FlycoTabLayout; tabs share the width equally,
     * with no indicator and no horizontal scrolling.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = vp;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = vp.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs(vp.getCurrentItem());
    }

    private void updateTabs(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == current);
            tab.setTextColor(i == current ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /**
     * Does nothing here, unlike FlycoTabLayout, which moves the indicator and scrolls the tab
     * strip as the pager is swiped.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
