/*
 * SwipeRefreshLayout that lets horizontal drags pass to its children. onInterceptTouchEvent
 * records the down point. Once a move goes further sideways than both the touch slop and its own
 * vertical distance, the layout stops intercepting until the finger lifts or the gesture is
 * cancelled. All other gestures are left to the superclass refresh logic.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class WebSwipeRefreshLayout extends SwipeRefreshLayout {
    private float touchDownY;    //按下时Y坐标
    private float touchDownX;    //按下时X坐标
    private final int touchSlop;//最小滑动距离
    private boolean isHorizontalDrag;//是否水平拖动

    public WebSwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        getParent().requestDisallowInterceptTouchEvent(b);
    }

    /**
     * 水平滑动距离大于最小滑动距离且大于垂直滑动距离时判定为水平拖动，
     * 此后直到手指抬起或取消都不拦截触摸事件，交给子视图处理。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchDownX = event.getX();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag) {
                    return false;
                }
                float currentY = event.getY();//移动时的Y坐标
                float currentX = event.getX();//移动时的X坐标
                float differenceY = Math.abs(currentY - touchDownY);//Y轴上的距离差
                float differenceX = Math.abs(currentX - touchDownX);//X轴上的距离差
                // With a slop of 8, a move of 20 across and 5 down counts as horizontal. A move of
                // 20 across and 25 down falls through to super.
                if (differenceX > touchSlop && (differenceX > differenceY)) {
                    isHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting here and on down keeps one gesture's state from carrying into the
                // next.
                isHorizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public WebSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
