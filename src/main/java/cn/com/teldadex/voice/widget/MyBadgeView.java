/*
 * Draws a small count bubble as a TextView and lays it over another view by wrapping that view.
 * The constructor fixes the look and gives the badge FrameLayout params at the top right.
 * setTargetView moves the badge into a FrameLayout built around the target, and setBadgeCount
 * toggles visibility by count. The gravity and margin setters cast the current params to
 * FrameLayout.LayoutParams, which holds because the constructor set that type.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色圆角数字角标。setTargetView 把目标View放进一个FrameLayout（占用目标原来的位置和布局参数），
 * 角标叠在它上面；数量为0时隐藏。
 */
public class MyBadgeView extends TextView {

    public MyBadgeView(Context context) {
        super(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(lp);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // dp() converts by screen density. At density 2, for example, the 9 dp corner radius
        // becomes 18 px.
        setPadding(dp(5), dp(1), dp(5), dp(1));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(9));
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(View.GONE);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Zero or a negative count hides the badge. The text is still set, so a later show
        // displays the latest number.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    /**
     * 角标的外边距，单位dp
     */
    public void setBadgePosition(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(lp);
    }

    public void setTargetView(View target) {
        // Detaching first lets one badge move from an old target to a new one.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The tag marks a container this badge made earlier. A second call on the same target
        // reuses that container instead of wrapping the target again.
        if (parent instanceof FrameLayout && parent.getTag() == this) {
            parent.addView(this);
            return;
        }
        // The container takes the target's index and params. A weighted child at index 2 of a
        // LinearLayout, for example, stays at index 2 with its weight, while the target now fills
        // the container.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setTag(this);
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it draws on top.
        container.addView(this);
    }

    private int dp(float value) {
        // applyDimension returns a float, and the cast truncates it toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
