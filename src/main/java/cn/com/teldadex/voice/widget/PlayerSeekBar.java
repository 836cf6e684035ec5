/*
 * A seek bar whose thumb can show a spinning loading image. setLoading turns the mode on only when
 * the bitmap was decoded. While it is on, onDraw draws the bitmap over the thumb, rotated a little
 * further each frame, and calls invalidate to request the next frame, so the spinning stops once
 * loading is false. setThumb keeps the previous thumb's bounds when the drawable is replaced.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import cn.com.teldadex.voice.R;

public class PlayerSeekBar extends AppCompatSeekBar {
    private boolean loading = false;
    private Bitmap loadingBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.play_plybar_btn_loading);
    private int rotation = 0;
    private Matrix rotateMatrix = new Matrix();
    private Drawable thumbDrawable;

    public PlayerSeekBar(Context context) {
        super(context);
    }

    public PlayerSeekBar(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);

        // 拖拽块初始化
        setThumb(getContext().getResources().getDrawable(R.mipmap.play_plybar_btn));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (loading && loadingBitmap != null) {
            canvas.save();
            // Advances 3 degrees per frame and wraps, e.g. 358 becomes 361, which wraps to 1.
            rotation = ((int) (3.0F + this.rotation));
            rotation = (this.rotation % 360);
            rotateMatrix.reset();
            rotateMatrix.postRotate(rotation, loadingBitmap.getWidth() / 2, loadingBitmap.getHeight() / 2);
            // Moves the canvas so the bitmap's centre lands on the thumb's centre, allowing for
            // padding and the thumb offset.
            canvas.translate(getPaddingLeft() + getThumb().getBounds().left +
                            thumbDrawable.getIntrinsicWidth() / 2 - loadingBitmap.getWidth() / 2 - getThumbOffset(),
                    getPaddingTop() + getThumb().getBounds().top +
                            thumbDrawable.getIntrinsicHeight() / 2 - loadingBitmap.getHeight() / 2);
            canvas.drawBitmap(loadingBitmap, rotateMatrix, null);
            canvas.restore();
            // Requesting another draw from inside onDraw keeps the spinner turning for as long as
            // loading stays true.
            invalidate();
        }
    }

    /**
     * 设定为loading状态
     */
    public void setLoading(boolean loading) {
        if (loading && loadingBitmap != null) {
            this.loading = true;
            invalidate();
        } else {
            this.loading = false;
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        Rect rect = null;
        // Bounds are read before super.setThumb replaces the thumb, so the new drawable keeps the
        // old position; the first call has nothing to copy.
        if (this.thumbDrawable != null) {
            rect = this.thumbDrawable.getBounds();
        }
        super.setThumb(thumb);
        this.thumbDrawable = thumb;
        if ((rect != null) && (thumb != null)){
            thumb.setBounds(rect);
        }
    }

    @Override
    public Drawable getThumb(){
        return super.getThumb();
    }
}
