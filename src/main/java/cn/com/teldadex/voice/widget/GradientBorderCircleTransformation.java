/*
 * Glide transformation that crops a bitmap to its centred square and draws it as a circle inset by
 * borderWidth. A ring of that width is painted around the circle and filled with a radial gradient
 * through the given colors. The output bitmap comes from the BitmapPool, or is newly created, and
 * is returned wrapped in a resource tied to the same pool. The cache key built from borderWidth
 * and colors feeds updateDiskCacheKey, so changing either gives a separate cache entry.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class GradientBorderCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int borderWidth;
    private int[] colors;

    public GradientBorderCircleTransformation(Context context, int borderWidth, int[] colors) {
        this(Glide.get(context).getBitmapPool(), borderWidth, colors);
    }

    public GradientBorderCircleTransformation(BitmapPool pool, int borderWidth, int[] colors) {
        this.bitmapPool = pool;
        this.borderWidth = borderWidth;
        this.colors = colors;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The square side is the shorter edge, and outWidth and outHeight are not used, so the
        // result is always size by size.
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets centre the square. For a 200 by 300 source, size is 200, width is 0 and
        // height is 50, so the shader moves up 50 pixels and source rows 50 to 249 fill the
        // circle.
        int width = (source.getWidth() - size) / 2;
        int height = (source.getHeight() - size) / 2;

        Bitmap bitmap = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        // This falls back to a new bitmap when the pool returns null for this size and config.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (width != 0 || height != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        // The image circle stops at r minus borderWidth, which leaves the outer band free for the
        // gradient ring.
        canvas.drawCircle(r, r, r - borderWidth, paint);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke is centred on the radius, so the path lies at r - borderWidth/2 and the ring
        // spans exactly from r - borderWidth to r. The gradient runs through the colors field.
        borderPaint.setShader(new RadialGradient(r, r, r - borderWidth / 2,
                colors, null, Shader.TileMode.CLAMP));

        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(r, r, r - borderWidth / 2, borderPaint);
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key string is turned into bytes with the Transformation charset and mixed into
        // Glide's disk cache digest.
        messageDigest.update(getCacheKey().getBytes(CHARSET));
    }

    public String getCacheKey() {
        return this.borderWidth + "GradientBorderCircleTransformation" + borderWidth + "/" + java.util.Arrays.toString(colors);
    }
}
