/*
 * An image button that shows a selected state while it is held and reports press and release to a
 * single OnPressListener. onTouchEvent marks it selected and calls onPress on ACTION_DOWN, and
 * clears the selection and calls onRelease on ACTION_UP or ACTION_CANCEL.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class IatButton extends ImageView {

    private OnPressListener listener;

    public IatButton(Context context) {
        this(context, null);
    }

    public IatButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                if (listener != null) listener.onPress();
                break;

            case MotionEvent.ACTION_UP:
            // Cancel counts as a release so the listener still gets onRelease when the gesture is
            // taken away.
            case MotionEvent.ACTION_CANCEL:
                setSelected(false);
                if (listener != null) listener.onRelease();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view; actions other
        // than down, up and cancel are ignored.
        return true;
    }

    public OnPressListener getListener() {
        return listener;
    }

    public void setListener(OnPressListener listener) {
        this.listener = listener;
    }

    /**
     * 监听onPress及onRelease事件
     */
    public interface OnPressListener {
        void onPress();

        void onRelease();
    }
}
