/*
 * Builds a horizontal strip of tabs tied to a ViewPager. setViewPager reads the pager's adapter,
 * which must also implement TabItemProvider, creates one equally weighted TabItem per page and
 * selects the pager's current page. Clicking a tab jumps the pager without animation, and pager
 * scroll callbacks crossfade the tabs' alpha before being forwarded to an optional listener. Count
 * badges are MyBadgeView instances created lazily per position and repositioned after every global
 * layout. setViewPager must run before the tab and badge methods, since they index into tabItems.
 */
package cn.com.teldadex.voice.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.widget.MyBadgeView;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout implements View.OnClickListener {


    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    /**
     * Read once from the adapter in setViewPager; later changes to the adapter's count do not add
     * or remove tabs.
     */
    private int pageCount;

    private int tabTextSize = 12;


    /**
     * Keyed by tab position. An entry is created on the first setBadge call for that position and
     * reused afterwards.
     */
    private SparseArray<MyBadgeView> badgeViews = new SparseArray<>();


    private int textColorSelect = 0xFFDD661A;
    private int textColorNormal = 0xFF777777;


    /**
     * Optional outside listener; the pager listener installed in setViewPager forwards every
     * callback to it when it is non-null.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * item padding
     */
    private int tabPadding = 10;

    private TabItemProvider itemProvider;


    /**
     * One TabItem per page, where the list index equals the page position. Created in the
     * three-argument constructor, which the other constructors delegate to, so it is never null.
     */
    private List<TabItem> tabItems;

    public TabView(Context context) {
        this(context, null);
        registerLayoutListener();

    }

    private void createTabs() {
        // Width 0 with weight 1 makes every tab take an equal share of the strip's width.
        for (int i = 0; i < pageCount; i++) {
            final TabItem textItem = new TabItem(getContext());
            LayoutParams childLp = new LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textItem.setPadding(tabPadding, tabPadding, tabPadding, tabPadding);

            textItem.setTabContent(itemProvider.getIcons(i), itemProvider.getTitle(i));

            textItem.setTextSize(tabTextSize);
            textItem.setTextColorNormal(textColorNormal);
            textItem.setTextColorSelect(textColorSelect);

            textItem.setLayoutParams(childLp);
            // The index stored as the tag is what onClick reads back to find the page.
            textItem.setTag(Integer.valueOf(i));
            textItem.setOnClickListener(this);

            tabItems.add(textItem);
            addView(textItem);


        }
    }

    public void clearAllBadges() {
        // Iterates tabItems and resets each TabItem's own badge type; the count badges in
        // badgeViews are left untouched.
        for (int i = 0; i < tabItems.size(); i++) {
            clearBadge(i);
        }

    }

    /**
     * Fades every tab out, shows only the chosen one, then jumps the pager without smooth
     * scrolling. An index outside 0..pageCount-1 throws from ArrayList.get.
     */
    public void selectTab(int position) {
        for (TabItem tabItem : tabItems) {
            tabItem.setTabAlpha(0f);
        }
        tabItems.get(position).setTabAlpha(1f);
        viewPager.setCurrentItem(position, false);

    }


    /**
     * 重新定位badgeviews
     * 例如高度改变，或者选择图标改变
     */
    public void layoutBadges() {
        for (int i = 0; i < badgeViews.size(); i++) {
            int key = badgeViews.keyAt(i);
            MyBadgeView badgeView = badgeViews.get(key);
            // Each key is a tab position, so it indexes tabItems directly.
            TabItem target = tabItems.get(key);
            int targetItemWidth = target.getMeasuredWidth();

            //TODO 如果整个imageView+text改变大小,可能不兼容
            //set badgeview alginview margin without padding
            badgeView.setBadgePosition(0, 5, pxToDp(getContext(), (float) (targetItemWidth / 2)) - 25, 0);

        }
    }


    public void setBadge(int position, int badgeCount) {
        // Before the first layout the measured width is 0, so this first offset can be off;
        // layoutBadges recomputes it on every global layout.
        if (badgeViews.get(position) == null) {
            MyBadgeView badgeView = new MyBadgeView(getContext());
            TabItem target = tabItems.get(position);
            int targetItemWidth = target.getMeasuredWidth();

            int badgeDistance = 25;
            //TODO 如果整个imageView+text改变大小,可能不兼容
            //set badgeview alginview margin without padding
            badgeView.setBadgePosition(0, 5, pxToDp(getContext(), (float) (targetItemWidth / 2)) - badgeDistance, 0);
            badgeView.setTargetView(target);
            badgeViews.put(position, badgeView);
        }

        // Later calls for the same position only update the count on the cached badge.
        MyBadgeView badgeView = badgeViews.get(position);
        badgeView.setBadgeCount(badgeCount);

    }


    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // A click on the tab already showing does nothing.
        if (viewPager.getCurrentItem() == position) {
            return;
        }
        selectTab(position);
    }

    public void setViewPager(ViewPager viewPager) {
        // A null pager is ignored silently. The pager must already have an adapter.
        if (viewPager == null) return;
        this.viewPager = viewPager;
        pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            throw new RuntimeException("");
        }

        pageCount = pagerAdapter.getCount();

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                if (pageChangeListener != null)
                    pageChangeListener.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A positive offset means the pager sits between position and position + 1, so the
                // two tabs crossfade. For example, at offset 0.3 the left tab gets alpha 0.7 and
                // the right tab gets 0.3.
                if (positionOffset > 0) {
                    tabItems.get(position).setTabAlpha((1 - positionOffset));
                    tabItems.get(position + 1).setTabAlpha(positionOffset);
                } else {
                    getChildAt(position).setAlpha(1);
                    tabItems.get(position).setTabAlpha((1 - positionOffset));
                }
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(position);
            }
        });
        // The provider check runs after the listener is added, so a failed check still leaves that
        // listener registered.
        if (!(pagerAdapter instanceof TabItemProvider)) {
            throw new RuntimeException("pageAdapter must impl OnItemIconTextSelectListener");
        }

        itemProvider = (TabItemProvider) pagerAdapter;
        int currentItem = viewPager.getCurrentItem();
        // Tabs must exist before selectTab, because selectTab indexes tabItems.
        createTabs();
        selectTab(currentItem);
    }

    /**
     * Must be implemented by the pager's adapter. For each page index it supplies the icons and
     * the title passed to TabItem.setTabContent.
     */
    public interface TabItemProvider {

        String getTitle(int index);


        int[] getIcons(int index);


    }


    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        registerLayoutListener();
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerLayoutListener();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        // Only the attributes actually set in XML are visited, and each overrides its field
        // default.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // attribute indices within R.styleable.TabView
            switch (attr) {
                case R.styleable.TabView_tab_text_size:
                    // getDimension returns pixels, and the cast truncates the fraction.
                    tabTextSize = (int) a.getDimension(i, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, tabTextSize, getResources()
                                    .getDisplayMetrics()
                    ));

                    break;
                case R.styleable.TabView_tab_text_color_normal:
                    textColorNormal = a.getColor(i, textColorNormal);
                    break;

                case R.styleable.TabView_tab_text_color_select:
                    textColorSelect = a.getColor(i, textColorSelect);
                    break;
                case R.styleable.TabView_tab_padding:
                    tabPadding = (int) a.getDimension(i, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, tabPadding, getResources()
                                    .getDisplayMetrics()
                    ));
                    break;


            }
        }
        a.recycle();
        tabItems = new ArrayList<>();
    }

    /**
     * Divides by density, so this converts pixels to dp, e.g. 100 at density 2 gives 50.
     */
    private int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest integer. For example, 75 at density 2
        // gives 37.5 + 0.5, which truncates to 38.
        return (int) (px / scale + 0.5F);
    }


    private void registerLayoutListener() {
        // Runs on every global layout pass, so badge positions follow changes to the tab widths.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutBadges();
            }
        });

    }


    public void clearBadge(int position) {
        tabItems.get(position).setViewBage(TabItem.BadgeType.VIEW_BAGE_NONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Replaces any earlier listener. It can be set before or after setViewPager, because the
     * forwarding code reads the field on each callback.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

        this.pageChangeListener = listener;
    }


    public void setViewBage(int position) {
        // Switches the tab to its dot badge type, which is separate from the count badges created
        // by setBadge.
        tabItems.get(position).setViewBage(TabItem.BadgeType.VIEW_BAGE_DOT);
    }

}
