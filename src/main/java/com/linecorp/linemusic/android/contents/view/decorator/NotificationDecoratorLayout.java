/*
 * Draws the notification screen's collapsing header: a thumbnail, a title and a thin line along
 * the bottom edge. It is a fixed height, set when it is built. Layer offset changes feed
 * getAlphaColor, and drawChild then draws the thumbnail and title through a layer with that alpha.
 * dispatchDraw paints the bottom line after the children, so the line stays fully visible while
 * they fade. onLayout records the size that both drawing paths need.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class NotificationDecoratorLayout extends LinearLayout implements LayerViewLayout.OnOffsetChangedListener, ImageDecorator {
    /**
     * The thickness and color of the bottom line are read once, in the constructor.
     */
    private final int mBottomLineHeight;
    private final int mBottomLineColor;

    /**
     * This field is public, and getImageView hands it out for every image type.
     */
    public final ImageViewEx mThumbnailImageView;

    private final TextView mTitleTextView;

    private int mAlphaColor;

    private int mWidth;
    private int mHeight;
    /**
     * The y position where the bottom line begins, recomputed on each layout.
     */
    private int mBottomLineTop;

    public NotificationDecoratorLayout(Context context) {
        super(context);

        mBottomLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
        mBottomLineColor = ResourceHelper.getColor(R.color.v3_com07);

        setOrientation(LinearLayout.VERTICAL);

        View rootView = LayoutInflater.from(context).inflate(R.layout.v3_decorator_notification_imagecover_layout, this, true);

        mThumbnailImageView = (ImageViewEx) rootView.findViewById(R.id.toolbar_thumbnail_image);

        // title 구성
        mTitleTextView = (TextView) rootView.findViewById(R.id.toolbar_title);

        int height = ResourceHelper.getDimen(R.dimen.v3_notification_toolbar_image_cover_height);

        // The header is given a fixed height at construction, so layout changes do not resize it.
        ViewUtils.setHeight(this, height, -1);
    }

    @Override
    public void setTitle(@Nullable CharSequence text) {
        mTitleTextView.setText(text);
    }

    @Override
    @Nullable
    public ImageView getImageView(@NonNull ImageType type) {
        // The type argument is not checked; every ImageType gets the same thumbnail view.
        return mThumbnailImageView;
    }

    @Override
    public void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight) {
        // The whole view is invalidated, and the new alpha takes effect when drawChild runs again.
        mAlphaColor = getAlphaColor(layerHeight - topMargin);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mWidth = r - l;
        mHeight = b - t;

        // The line takes up the last mBottomLineHeight pixels of the view.
        mBottomLineTop = mHeight - mBottomLineHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the line painted after them sits on top of the
        // thumbnail.
        super.dispatchDraw(canvas);

        int save = canvas.save();
        // The layer's bounds clip drawColor to the bottom strip alone, so the rest of the view is
        // not covered.
        canvas.saveLayer(0, mBottomLineTop, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);

        canvas.drawColor(mBottomLineColor);

        canvas.restoreToCount(save);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;

        // Only the thumbnail and the title fade; any other child is drawn at full opacity.
        if (child == mThumbnailImageView || child == mTitleTextView) {
            int layer = canvas.save();
            canvas.saveLayerAlpha(0f, 0f, mWidth, mHeight, mAlphaColor, Canvas.ALL_SAVE_FLAG);
            more = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(layer);
        } else {
            more = super.drawChild(canvas, child, drawingTime);
        }

        return more;
    }

    /**
     * Below 15 the result is 255, fully opaque. Past that, each pixel takes off about 0.45: a diff
     * of 100 gives 255 - 45 = 210, and 566 gives 1. From 567 upward the value reaches 0 and stays
     * there.
     */
    private int getAlphaColor(int diff) {
        // 문턱 값 이하인 경우
        if (diff < 15) {
            return 255;
        }

        // 오프셋 값 초과인 경우
        int color = 255 - (int) (diff * 0.45000002f);
        color = color <= 0 ? 0 : color;

        return color;
    }

    @Override
    public void setButtonText(@Nullable CharSequence text) {
    }

    @Override
    public void setSubButtonText(@Nullable CharSequence text) {
    }

    @Override
    public void setDescription(@Nullable CharSequence text) {
    }

    @Override
    public void setSubDescription(@Nullable CharSequence text) {
    }

    @Override
    public void setDominantColor(@ColorInt @Nullable Integer dominantColor, @Nullable FontColorType fontColorType) {
    }

    @Override
    public void applyOnClickListener(OnClickListener listener) {
    }

    @Override
    public void setButtonVisibility(int visibility) {

    }

    @Override
    public void setButtonEnabled(boolean enabled) {

    }

    @Override
    public void setButtonSelected(boolean selected) {

    }

    @Override
    public void setSubButtonSelected(boolean selected) {

    }

    @Override
    public void setButtonCompoundDrawablesWithIntrinsicBounds(int leftId, int topId, int rightId, int bottomId) {

    }

    @Override
    public void setButtonBackground(int resid) {
    }
}
