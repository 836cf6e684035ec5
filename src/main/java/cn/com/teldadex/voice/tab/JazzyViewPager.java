/*
 * A ViewPager subclass with no behaviour of its own; both constructors only pass through, and the
 * second lets it be inflated from XML.
 */
package cn.com.teldadex.voice.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 底部Tab页面使用的ViewPager（不带切换特效）
 */
public class JazzyViewPager extends ViewPager {

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
