/*
 * Clips a bitmap to a circle by drawing an oval with a paint whose BitmapShader holds the bitmap.
 * The shader's local matrix is recomputed on each bounds change, and it scales and centres the
 * bitmap under that oval. Until bounds are set, circleRect stays at zero size, so draw shows
 * nothing. Alpha and colour filter are applied to the same paint, so they act on the whole circle.
 */
package com.linecorp.linemusic.android.app.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/**
 * Draws a bitmap inside the largest circle that fits the bounds. The bitmap fills the circle
 * (centre crop), or fits inside it with FIT_CENTER and CENTER_INSIDE.
 */
public class CircleDrawable extends Drawable {

    private final Bitmap bitmap;
    private final ImageView.ScaleType scaleType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF circleRect = new RectF();

    public CircleDrawable(@NonNull Bitmap bitmap, @Nullable ImageView.ScaleType scaleType) {
        this.bitmap = bitmap;
        this.scaleType = scaleType;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The diameter is the shorter side of the bounds, so 200x100 bounds give a 100px circle
        // centred at x 50..150, y 0..100.
        final float diameter = Math.min(bounds.width(), bounds.height());
        circleRect.set(bounds.exactCenterX() - diameter / 2, bounds.exactCenterY() - diameter / 2,
                bounds.exactCenterX() + diameter / 2, bounds.exactCenterY() + diameter / 2);

        // Cropping scales by the larger ratio so the bitmap covers the circle; fitting uses the
        // smaller. For a 100px diameter over a 400x200 bitmap the ratios are 0.25 and 0.5: crop
        // gives 200x100 with the sides cut off, fit gives 100x50, and CLAMP repeats edge pixels
        // above and below it. A null scale type takes the crop path.
        final float widthScale = diameter / bitmap.getWidth();
        final float heightScale = diameter / bitmap.getHeight();
        final boolean fitInside = scaleType == ImageView.ScaleType.FIT_CENTER
                || scaleType == ImageView.ScaleType.CENTER_INSIDE;
        final float scale = fitInside ? Math.min(widthScale, heightScale) : Math.max(widthScale, heightScale);

        shaderMatrix.setScale(scale, scale);
        // Scale first, then translate in scaled units so the bitmap's centre lands on the circle's
        // centre; reversing the order would scale the offset as well.
        shaderMatrix.postTranslate(circleRect.centerX() - bitmap.getWidth() * scale / 2,
                circleRect.centerY() - bitmap.getHeight() * scale / 2);
        paint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawOval(circleRect, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Pixels outside the circle stay transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
