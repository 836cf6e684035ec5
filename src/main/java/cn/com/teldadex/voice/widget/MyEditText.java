/*
 * A text field with a clear icon at its right end that shows only while the field has focus and
 * holds text, and that empties the field when tapped. The constructor sets up the icon and
 * registers the field as its own focus and text listener. onFocusChange and onTextChanged toggle
 * the icon through setClearIconVisible, and onTouchEvent treats an ACTION_UP near the right edge
 * as a tap on it. The field can also shake itself sideways.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import cn.com.teldadex.voice.R;

public class MyEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable clearDrawable;
    private boolean hasFocus;

    private int iconPadding;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.editTextStyle);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Six dp converted to pixels, for example 12 px at density 2.
        iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        initClearIcon();
    }

    /**
     * 初始化图标
     */
    private void initClearIcon() {
        // Index 2 is the right drawable; one given in the layout is reused, otherwise the default
        // icon is loaded.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.ic_login_cancel);
        }
        // Bounds are shifted left by iconPadding so the icon sits that far in from the right edge.
        clearDrawable.setBounds(-iconPadding, 0, clearDrawable.getIntrinsicWidth() - iconPadding, clearDrawable.getIntrinsicHeight());

        setClearIconVisible(false);
        // The field listens to itself; a later setOnFocusChangeListener call would replace this
        // listener and stop the icon from following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * shake
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator repeats the 10 px sideways move counts times within the 1000 ms, so
        // shake's 5 gives one 200 ms swing each.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void shake() {
        startAnimation(createShakeAnimation(5));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 当输入结束后判断是否显示删除图标
     */

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is set only while the icon is shown; the tap zone is twice the
            // icon width, e.g. x above 504 on a 600 px field with a 48 px icon.
            if (getCompoundDrawables()[2] != null) {
                boolean isClearArea = event.getX() > getWidth() - clearDrawable.getIntrinsicWidth() * 2;
                if (isClearArea) {
                    // Clearing fires onTextChanged, which hides the icon again while focused.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable drawable = visible ? clearDrawable : null;
        // The other three compound drawables are passed back unchanged so only the right one is
        // toggled.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
