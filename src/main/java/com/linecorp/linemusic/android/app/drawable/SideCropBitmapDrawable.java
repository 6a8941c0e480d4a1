package com.linecorp.linemusic.android.app.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that leaves out a strip on the left and right of the bitmap: the side crop
 * percent is the share of the width left out, half on each side.
 */
public class SideCropBitmapDrawable extends BitmapDrawable {

    private final Rect srcRect = new Rect();
    private float sideCropPercent;

    public SideCropBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setSideCropPercent(float sideCropPercent) {
        // The crop percent is clamped to 0..100.
        this.sideCropPercent = Math.max(0.0f, Math.min(sideCropPercent, 100.0f));
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        final int width = super.getIntrinsicWidth();
        // For example, a width of 1000 at 10% reports 900.
        return width - Math.round(width * sideCropPercent / 100.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        final Bitmap bitmap = getBitmap();
        // Nothing is drawn while the bitmap is null or recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Half the crop comes off each side. For example, 1000 at 10% gives side 50 and a source
        // of 50..950. At 100% the source is empty.
        final int side = Math.round(bitmap.getWidth() * sideCropPercent / 200.0f);
        srcRect.set(side, 0, bitmap.getWidth() - side, bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, getBounds(), getPaint());
    }
}
