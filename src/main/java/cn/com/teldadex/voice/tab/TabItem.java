/*
 * Builds a bottom-tab cell entirely in code: a FrameLayout stacks the selected icon over the
 * normal icon, with an optional red dot in its top-right corner, and a centred title sits below.
 * All visual state flows through setTabAlpha, which stores the fraction and derives both icon
 * alphas and the title colour from it. The colour setters therefore re-apply the stored fraction
 * instead of touching the text directly. Call setTabContent before showing the tab, since both
 * icons start empty.
 */
package cn.com.teldadex.voice.tab;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部Tab的一项：上面是图标，下面是标题。选中图标叠在普通图标上，setTabAlpha 在两者之间淡入淡出，
 * 标题颜色同时在普通色和选中色之间过渡；图标右上角可显示一个小红点。
 */
public class TabItem extends LinearLayout {

    public enum BadgeType {
        VIEW_BAGE_NONE,
        VIEW_BAGE_DOT
    }

    private final ImageView normalIcon;
    private final ImageView selectIcon;
    private final TextView titleView;
    private final View dotView;
    private int textColorNormal = 0xFF777777;
    private int textColorSelect = 0xFFDD661A;
    /**
     * Last fraction given to setTabAlpha, kept so a colour change can redraw the current blend.
     */
    private float tabAlpha;

    public TabItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout iconLayout = new FrameLayout(context);
        normalIcon = new ImageView(context);
        selectIcon = new ImageView(context);
        iconLayout.addView(normalIcon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added after the normal icon so it draws on top; at alpha 0 it is invisible and the
        // normal icon shows through.
        iconLayout.addView(selectIcon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        dotView.setBackground(dot);
        int dotSize = dp(8);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize);
        dotParams.gravity = Gravity.RIGHT | Gravity.TOP;
        iconLayout.addView(dotView, dotParams);
        // Hidden until setViewBage asks for a dot; GONE also keeps it out of layout.
        dotView.setVisibility(GONE);
        addView(iconLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts unselected, so the title gets textColorNormal and only the normal icon shows.
        setTabAlpha(0f);
    }

    /**
     * @param icons {选中图标, 普通图标}
     */
    public void setTabContent(int[] icons, String title) {
        // Index 0 is the selected icon and index 1 the normal one; an array shorter than two
        // throws.
        selectIcon.setImageResource(icons[0]);
        normalIcon.setImageResource(icons[1]);
        titleView.setText(title);
    }

    /**
     * @param size 像素
     */
    public void setTextSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColorNormal(int color) {
        textColorNormal = color;
        setTabAlpha(tabAlpha);
    }

    public void setTextColorSelect(int color) {
        textColorSelect = color;
        setTabAlpha(tabAlpha);
    }

    /**
     * @param alpha 0 为未选中，1 为选中
     */
    public void setTabAlpha(float alpha) {
        tabAlpha = alpha;
        selectIcon.setAlpha(alpha);
        normalIcon.setAlpha(1 - alpha);
        // Alpha 0 gives exactly textColorNormal and 1 gives exactly textColorSelect; in between,
        // ArgbEvaluator interpolates each ARGB channel, so a swipe halfway between tabs shows a
        // mixed colour.
        titleView.setTextColor((Integer) new ArgbEvaluator().evaluate(alpha, textColorNormal, textColorSelect));
    }

    public void setViewBage(BadgeType type) {
        dotView.setVisibility(type == BadgeType.VIEW_BAGE_DOT ? VISIBLE : GONE);
    }

    private int dp(float value) {
        // Converts density-independent pixels to whole pixels by truncation; on a density-2 screen
        // dp(8) is 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
