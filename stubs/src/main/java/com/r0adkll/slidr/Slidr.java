// Stand-in for com.r0adkll:slidr (2.x, served only by JCenter): Slidr.attach wraps the activity's
// content in a panel that follows a horizontal (or left/right) drag and finishes the activity when
// the drag passes the distance or velocity threshold; the window behind shows the scrim colour,
// fading from scrimStartAlpha to scrimEndAlpha as the panel slides away.
package com.r0adkll.slidr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

public final class Slidr {

    private Slidr() {
    }

    public static SlidrInterface attach(final Activity activity, final SlidrConfig config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeViewAt(0);
        final SliderPanel panel = new SliderPanel(activity, content, config);
        decor.addView(panel, 0);
        return new SlidrInterface() {
            @Override
            public void lock() {
                panel.locked = true;
            }

            @Override
            public void unlock() {
                panel.locked = false;
            }
        };
    }

    static class SliderPanel extends FrameLayout {
        private final View content;
        private final SlidrConfig config;
        private final ViewDragHelper dragHelper;
        boolean locked;

        SliderPanel(final Context context, View content, final SlidrConfig config) {
            super(context);
            this.content = content;
            this.config = config;
            addView(content);
            // Only LEFT, RIGHT and HORIZONTAL allow a drag here; for TOP, BOTTOM or VERTICAL both
            // flags are false and the panel never moves, while Slidr slides those vertically.
            final boolean allowLeft = config.getPosition() == SlidrPosition.RIGHT || config.getPosition() == SlidrPosition.HORIZONTAL;
            final boolean allowRight = config.getPosition() == SlidrPosition.LEFT || config.getPosition() == SlidrPosition.HORIZONTAL;
            // No edge-only setting or slide listener is read from the config, so a drag may start
            // anywhere on the content and no slide callbacks fire, unlike Slidr's panel.
            dragHelper = ViewDragHelper.create(this, config.getSensitivity(), new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    return !locked && child == SliderPanel.this.content;
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    int min = allowLeft ? -getWidth() : 0;
                    int max = allowRight ? getWidth() : 0;
                    return Math.max(min, Math.min(max, left));
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    float percent = getWidth() == 0 ? 0 : Math.abs(left) / (float) getWidth();
                    float alpha = config.getScrimStartAlpha() + (config.getScrimEndAlpha() - config.getScrimStartAlpha()) * percent;
                    int color = config.getScrimColor();
                    setBackgroundColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
                    if (percent >= 1f && context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    int left = releasedChild.getLeft();
                    int threshold = (int) (getWidth() * config.getDistanceThreshold());
                    int settle = 0;
                    if ((left > threshold || xvel > config.getVelocityThreshold()) && allowRight && left > 0) {
                        settle = getWidth();
                    } else if ((left < -threshold || xvel < -config.getVelocityThreshold()) && allowLeft && left < 0) {
                        settle = -getWidth();
                    }
                    dragHelper.settleCapturedViewAt(settle, releasedChild.getTop());
                    invalidate();
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !locked && dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (locked) {
                return false;
            }
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
