/*
 * A ScrollView that lets its first child be dragged past the top or bottom edge, springs it back
 * on release, and passes scroll changes to an optional listener. onFinishInflate captures the
 * child and onTouchEvent feeds each event to handleDrag. handleDrag uses isAtEdge to decide
 * whether to move the child by hand, and records the child's resting bounds in originalRect on the
 * first move at an edge. On ACTION_UP it calls resetPosition when isOffset reports that bounds are
 * stored.
 */
package cn.com.teldadex.voice.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {

    /**
     * 顶层属性动画容器
     */
    private View content;

    /**
     * 顶层初始位置
     */
    private Rect originalRect = new Rect();

    /**
     * 上一触摸帧的Y坐标
     */
    private float lastY;

    /**
     * 拖拽系数
     */
    private static final int DRAG_FACTOR = 4;

    private OnScrollListener listener;

    public CustomerScrollView(Context context) {
        super(context);
    }

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 手指释放时,通过动画复位内容View
     */
    public void resetPosition() {
        // Uses the dragged top and the original top as the animation deltas, then lays content
        // back at the stored bounds and clears the rect so the next edge drag records fresh
        // bounds.
        Animation translateAnimation = new TranslateAnimation(0, 0, content.getTop(), originalRect.top);
        translateAnimation.setDuration(200);

        content.startAnimation(translateAnimation);

        content.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
    }

    /**
     * 是否需要移动layout
     */
    public boolean isOffset() {
        return !originalRect.isEmpty();
    }

    /**
     * 是否在顶部或底部
     */
    public boolean isAtEdge() {
        final int contentHeight = content.getMeasuredHeight();
        final int scrollViewHeight = getHeight();

        final int maxColumnHeight = contentHeight - scrollViewHeight;
        final int scrollViewScrolledY = this.getScrollY();

        // Example: a 1500 px child in a 1000 px view gives 500, so scroll positions 0 and 500
        // count as edges.
        return scrollViewScrolledY == 0 || scrollViewScrolledY == maxColumnHeight;
    }

    public void handleDrag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventY = event.getY();
                final float dragY = lastY - eventY;
                // The cast applies before the division, so the result truncates toward zero: a
                // finger moving from 300 to 260 gives 40 / 4 = 10 px, while a 3 px move gives 0.
                int currentDragValue = (int) dragY / DRAG_FACTOR;
                lastY = eventY;

                if (isAtEdge()) {
                    // 需要判断原始的原始位置
                    if (originalRect.isEmpty()) {
                        originalRect.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
                        return;
                    }

                    // A positive drag, with the finger moving up, shifts content up; top and
                    // bottom move by the same amount so the height is kept.
                    final int newTop = content.getTop() - currentDragValue;
                    content.layout(content.getLeft(), newTop, content.getRight(), content.getBottom() - currentDragValue);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isOffset()) {
                    resetPosition();
                }
                break;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null) {
            return super.onTouchEvent(event);
        } else {
            // Drag tracking runs only when a child exists; the scroll view still handles every
            // event either way.
            handleDrag(event);
            return super.onTouchEvent(event);
        }
    }

    /**
     * When finished inflate <ScrollView> add the first child
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    /**
     * 通知滑动监听
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener is optional; with none set only the normal scroll handling runs.
        if (null != listener) {
            listener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public interface OnScrollListener {
        /**
         * 滑动时调用
         */
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
