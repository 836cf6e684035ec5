/*
 * A ViewPager that never reacts to touch, so users cannot swipe between pages, and whose scrollTo
 * can be switched off with setScrollable. Because both touch methods return false, every touch is
 * left to the child pages.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnscrollableViewPager extends ViewPager {

    /**
     * 是否可滑动
     */
    private boolean isScrollable = true;

    public UnscrollableViewPager(Context context) {
        super(context);
    }

    public UnscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不拦截任何touch事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While the flag is false, scroll requests are dropped and the pager stays where it is.
        if (isScrollable) {
            super.scrollTo(x, y);
        }
    }

    public void setScrollable(boolean scrollable) {
        this.isScrollable = scrollable;
    }

    public boolean isScrollable() {
        return isScrollable;
    }
}
