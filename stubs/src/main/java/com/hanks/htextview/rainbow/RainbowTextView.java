// Stand-in for com.hanks:htextview-rainbow (served only by JCenter): a TextView whose text is
// painted with a rainbow gradient that keeps sliding along the text.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RainbowTextView extends AppCompatTextView {
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    /** 渐变每帧移动的像素 */
    private static final float SPEED = 10f;

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private float translate;

    public RainbowTextView(Context context) {
        this(context, null);
    }

    /**
     * The colorSpace and colorSpeed attributes are not read; the gradient spans the view's width
     * and moves a fixed 10 px each frame.
     */
    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = new LinearGradient(0, 0, Math.max(w, 1), 0, COLORS, null, Shader.TileMode.MIRROR);
        getPaint().setShader(gradient);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (gradient != null) {
            translate += SPEED;
            matrix.setTranslate(translate, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateDelayed(100);
        }
        super.onDraw(canvas);
    }
}
