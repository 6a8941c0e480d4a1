/*
 * Builds a header view that shows a background image with title, description and button text over
 * it, plus a color overlay made from a dominant color, and moves and fades them as a layered
 * parent reports scroll offsets. The constructor inflates the chosen layout and keeps whichever
 * child views that layout has. setDominantColor stores the color as RGB channels and rebuilds the
 * overlay through setGradientTypeInternal, and onLayout does the same using the bounds it records
 * in mRect. onLayerOffsetChanged stores translations and alphas in fields that drawChild reads at
 * draw time, and dispatchDraw paints a thin bottom line. The image offset, image fade, overlay and
 * line are drawn only once a FontColorType has been set.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * The only constructor takes extra arguments, so this view can be created in code but not inflated
 * from XML; the annotation silences the lint check for that.
 */
@SuppressLint("ViewConstructor")
public class ImageDecoratorLayout extends FrameLayout implements LayerViewLayout.OnOffsetChangedListener, ImageDecorator {
    /**
     * Each constant names the layout inflated into this view; a layout may leave out some of the
     * views looked up in the constructor, which is why most fields below can be null.
     */
    public enum Type {
        BG_TITLE_BTN(R.layout.v3_decorator_bg_title_btn_layout),
        BG_TITLE_DESC(R.layout.v3_decorator_bg_title_desc_text_layout),
        BG_TITLE_DESC_BTN(R.layout.v3_decorator_bg_title_desc_btn_layout),
        BG_TITLE_DESC_SUBDESC_BTN(R.layout.v3_decorator_bg_title_desc_subdesc_btn_layout),
        BG_TITLE_DESC_SUBDESC_BTN_SUBBTN(R.layout.v3_decorator_bg_title_desc_subdesc_btn_subbtn_layout),
        IMG_DESC(R.layout.v3_decorator_img_desc_layout),
        BG_TITLE_DESC_PUR_BTN_BANNER(R.layout.v3_decorator_bg_title_desc_pur_btn_layout);

        final int layoutResId;

        Type(int layoutResId) {
            this.layoutResId = layoutResId;
        }
    }

    /**
     * NONE draws no overlay, NORMAL builds two gradient bands over the whole height, and LESS
     * keeps the top fifth clear and then builds gradient and solid bands.
     */
    public enum GradientType {
        NONE,
        NORMAL,
        LESS
    }

    /**
     * Chooses how onLayerOffsetChanged turns the parent's offset into vertical movement for the
     * image and the text.
     */
    public enum ScrollType {
        FIXED,
        NORMAL,
        PARALLAX
    }

    public enum ImageScaleType {
        FIT_RATIO,
        FIT_CENTER
    }

    /**
     * Holds the left, top, right and bottom from the last onLayout; it is both the region passed
     * to invalidate and the bounds used to build the overlay.
     */
    private final Rect mRect = new Rect();
    /**
     * Thickness of the strip that dispatchDraw fills at the bottom edge.
     */
    private final int mLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
    private GradientType mGradientType;
    private final ScrollType mScrollType;
    private final ImageViewEx mBackgroundView;
    private final View mContentLayout;
    private final TextView mTitleView;
    private final TextView mDescriptionView;
    private final TextView mSubDescriptionView;
    private final TextViewEx mButtonView;
    private final TextViewEx mSubButtonView;
    private final TextView mPurchaseInfo;
    private Integer mDominantColor;
    /**
     * Compared with mDominantColor to decide whether the overlay must be rebuilt.
     */
    private Integer mDominantColorPrevious;
    private FontColorType mFontColorType;
    /**
     * Null whenever the dominant color is null, which makes both gradient builders clear the
     * overlay.
     */
    private int[] mDominantRGBColor;
    private LayerDrawable mGradientLayerDrawable;

    private int mWidth;
    private int mHeight;
    /**
     * Top of the bottom line strip, that is the height minus mLineHeight.
     */
    private int mBottomLineTop;
    /**
     * These four values are written by onLayerOffsetChanged and read only in drawChild.
     */
    private float mImageTranslateY;
    private float mTextTranslateY;
    private int mTextAlphaColor;
    private int mImageAlphaColor;

    public ImageDecoratorLayout(
            Context context,
            @NonNull Type type,
            @NonNull GradientType gradientType,
            @NonNull ImageScaleType imageScaleType,
            @NonNull ScrollType scrollType
    ) {
        super(context);

        setId(R.id.decorator_view);

        mGradientType = gradientType;
        mScrollType = scrollType;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot set, inflate returns this layout, so every lookup below searches the
        // inflated children and yields null for ids the chosen layout lacks.
        View rootLayout = layoutInflater.inflate(type.layoutResId, this, true);

        mBackgroundView = (ImageViewEx)rootLayout.findViewById(R.id.decorator_background_image);
        if (mBackgroundView != null) {
            switch (imageScaleType) {
                case FIT_RATIO: {
                    TypedValue ratioValue = new TypedValue();
                    // The dimension is read as a raw float ratio rather than a pixel size.
                    context.getResources().getValue(R.dimen.v3_revision_scale_ratio, ratioValue, true);
                    mBackgroundView.setRevisionScaleType(true, ratioValue.getFloat());
                    break;
                }
                case FIT_CENTER: {
                    mBackgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                }
            }
        }

        mContentLayout = rootLayout.findViewById(R.id.decorator_content_layout);

        mTitleView = (TextView)rootLayout.findViewById(R.id.decorator_title);

        mDescriptionView = (TextView)rootLayout.findViewById(R.id.decorator_description);

        mSubDescriptionView = (TextView)rootLayout.findViewById(R.id.decorator_sub_description);

        mButtonView = (TextViewEx)rootLayout.findViewById(R.id.decorator_button);

        mSubButtonView = (TextViewEx)rootLayout.findViewById(R.id.decorator_sub_button);

        mPurchaseInfo = (TextView)rootLayout.findViewById(R.id.purchase_info);

        ViewUtils.setHeight(
                this,
                ResourceHelper.getDimen(R.dimen.v3_toolbar_imagecover_height),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    @Override
    public void setDominantColor(@ColorInt @Nullable Integer color, @Nullable FontColorType colorType) {
        mDominantColorPrevious = mDominantColor;
        mDominantColor = color;
        mFontColorType = colorType;

        // Splits the color into channels so the gradient builders can recombine them with other
        // alphas; for example 0xFF336699 becomes {0x33, 0x66, 0x99}.
        mDominantRGBColor = color == null ? null : new int[]{ Color.red(color), Color.green(color), Color.blue(color) };

        // The overlay is rebuilt only when a new non-null color differs from the old one or a
        // color is cleared; passing the same color again skips the rebuild.
        if (mDominantColor != null && !mDominantColor.equals(mDominantColorPrevious) ||
            mDominantColor == null && mDominantColorPrevious != null) {
            setGradientTypeInternal(mRect);
        }

        // A null colorType leaves text colors unchanged and skips the redraw here.
        if (colorType != null) {
            DominantHelper.setDominantColor(mTitleView, colorType.textColor);
            DominantHelper.setDominantColor(mDescriptionView, colorType.descTextColor);
            DominantHelper.setDominantColor(mSubDescriptionView, colorType.descTextColor);
            DominantHelper.setDominantColor(mButtonView, colorType.textColor);
            DominantHelper.setDominantColor(mSubButtonView, colorType.textColor);
            DominantHelper.setDominantColor(mPurchaseInfo, colorType.textColor);

            invalidate(mRect);
        }
    }

    /**
     * Because the stored color is passed back in, previous and current become equal, so no overlay
     * rebuild happens; only the text colors are reapplied when a FontColorType is set.
     */
    public void applyCurrentDominantColor() {
         setDominantColor(mDominantColor, mFontColorType);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Setters in this class return quietly when the inflated layout has no matching view.
        if (mTitleView == null) {
            return;
        }

        mTitleView.setText(title);
    }

    @Override
    public void setDescription(@Nullable CharSequence description) {
        // This setter does not check for a missing view, so it relies on the layout containing
        // decorator_description.
        mDescriptionView.setText(description);
    }

    @Override
    public void setSubDescription(@Nullable CharSequence subDescription) {
        if (mSubDescriptionView == null) {
            return;
        }

        mSubDescriptionView.setText(subDescription);
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        if (mButtonView == null) {
            return;
        }

        mButtonView.setEnabled(enabled);
    }

    @Override
    public void setButtonSelected(boolean selected) {
        if (mButtonView == null) {
            return;
        }

        mButtonView.setSelected(selected);
    }

    @Override
    public void setButtonVisibility(int visibility) {
        if (mButtonView == null) {
            return;
        }

        mButtonView.setVisibility(visibility);
    }

    @Override
    public void setButtonText(@Nullable CharSequence text) {
        if (mButtonView == null) {
            return;
        }

        mButtonView.setText(text);
    }

    @Override
    public void setButtonCompoundDrawablesWithIntrinsicBounds(@DrawableRes int leftId, @DrawableRes int topId, @DrawableRes int rightId, @DrawableRes int bottomId) {
        if (mButtonView == null) {
            return;
        }

        mButtonView.setCompoundDrawablesWithIntrinsicBounds(leftId, topId, rightId, bottomId);
    }

    @Override
    public void setButtonBackground(@DrawableRes int drawableId) {
        if (mButtonView == null) {
            return;
        }

        mButtonView.setBackgroundResource(drawableId);
    }

    @Override
    public void setSubButtonText(@Nullable CharSequence text) {
        if (mSubButtonView == null) {
            return;
        }

        mSubButtonView.setText(text);
    }

    @Override
    public void setSubButtonSelected(boolean selected) {
        if (mSubButtonView == null) {
            return;
        }

        mSubButtonView.setSelected(selected);
    }

    /**
     * The same listener is attached to every button and to the purchase info view; onClick
     * receives the clicked view, which tells them apart.
     */
    @Override
    public void applyOnClickListener(final OnClickListener listener) {
        if (mButtonView != null) {
            mButtonView.setOnClickListener(listener);
        }

        if (mSubButtonView != null) {
            mSubButtonView.setOnClickListener(listener);
        }

        if (mPurchaseInfo != null) {
            mPurchaseInfo.setOnClickListener(listener);
        }
    }

    @Nullable
    @Override
    public ImageView getImageView(@NonNull ImageType type) {
        return mBackgroundView;
    }

    @Override
    public void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight) {
        // Example: layerHeight 300 and topMargin 100 give 200; FIXED moves both by 200, NORMAL by
        // 0, and PARALLAX moves text by 20 and the image by 120.
        final int systemBarDiff = layerHeight - topMargin;

        switch (mScrollType) {
            case FIXED: {
                mTextTranslateY = mImageTranslateY = systemBarDiff;
                break;
            }

            case NORMAL: {
                mImageTranslateY = mTextTranslateY = 0;
                break;
            }

            case PARALLAX: {
                mTextTranslateY = systemBarDiff * 0.1f;
                mImageTranslateY = systemBarDiff * 0.6f;
                break;
            }
        }

        // At 200 these give a text alpha of 195 and an image alpha of 200.
        mTextAlphaColor = getDescriptionAlphaColor(systemBarDiff);
        mImageAlphaColor = getImageAlphaColor(systemBarDiff);

        invalidate(mRect);
    }

    public TextView getPurchaseInfo() {
        return mPurchaseInfo;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mRect.setEmpty();
        mRect.set(left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;
        mBottomLineTop = mHeight - mLineHeight;

        // The boxed Integers are compared by reference, so this flag is true only when both point
        // to the same object or both are null; the block then rebuilds on a size change or a
        // differing reference.
        final boolean dominantColorChanged = mDominantColor == mDominantColorPrevious;

        if (changed || !dominantColorChanged) {
            // Syncing the previous color here stops the next layout pass from rebuilding again for
            // the same color.
            mDominantColorPrevious = mDominantColor;
            setGradientTypeInternal(mRect);
        }
    }

    private void setGradientTypeInternal(Rect rect) {
        if (rect == null) return;

        switch (mGradientType) {
            case NONE: {
                mGradientLayerDrawable = null;
                break;
            }

            case NORMAL: {
                prepareNormalGradient(rect.left, rect.top, rect.right, rect.bottom);
                break;
            }

            case LESS: {
                prepareLessGradient(rect.left, rect.top, rect.right, rect.bottom);
                break;
            }
        }
    }

    /**
     * With bottom 600 the upper band runs from top to 522 fading from alpha 140 to 242, and the
     * lower band from 522 to 600 fading from 242 to 255.
     */
    private void prepareNormalGradient(int left, int top, int right, int bottom) {
        if (mDominantRGBColor == null) {
            mGradientLayerDrawable = null;
            return;
        }

        final int[] colors = mDominantRGBColor;

        GradientDrawable upperGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.argb(140, colors[0], colors[1], colors[2]),
                            Color.argb(242, colors[0], colors[1], colors[2]) });
        int upperBandBottom = (int)(bottom * 0.87f);
        upperGradientDrawable.setBounds(left, top, right,upperBandBottom);

        GradientDrawable lowerGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.argb(242, colors[0], colors[1], colors[2]),
                            Color.argb(255, colors[0], colors[1], colors[2]) });
        lowerGradientDrawable.setBounds(left, upperBandBottom, right,bottom);

        // Layers are drawn in array order, each inside the bounds given to it above.
        mGradientLayerDrawable = new LayerDrawable(new Drawable[] {
                upperGradientDrawable,
                lowerGradientDrawable
        });
    }

    /**
     * With bottom 500 the bands end at 100, 430, 470 and 500: clear, alpha 0 to 230, 230 to 255,
     * then solid color.
     */
    private void prepareLessGradient(int left, int top, int right, int bottom) {
        if (mDominantRGBColor == null) {
            mGradientLayerDrawable = null;
            return;
        }

        final int[] colors = mDominantRGBColor;

        ColorDrawable areaColorDrawable = new ColorDrawable(Color.TRANSPARENT);
        final int transparentBandBottom = (int)(bottom * 0.2f);
        areaColorDrawable.setBounds(left, top, right,transparentBandBottom);

        GradientDrawable upperGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.argb(0, colors[0], colors[1], colors[2]),
                            Color.argb(230, colors[0], colors[1], colors[2])});
        final int upperBandBottom = (int)(bottom * 0.86f);
        upperGradientDrawable.setBounds(left, transparentBandBottom, right,upperBandBottom);

        GradientDrawable lowerGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.argb(230, colors[0], colors[1], colors[2]),
                            Color.argb(255, colors[0], colors[1], colors[2])});
        final int lowerBandBottom = (int)(bottom * 0.94f);
        lowerGradientDrawable.setBounds(left, upperBandBottom, right,lowerBandBottom);

        ColorDrawable solidColorDrawable = new ColorDrawable(Color.rgb(colors[0], colors[1], colors[2]));
        solidColorDrawable.setBounds(left, lowerBandBottom, right, bottom);

        mGradientLayerDrawable = new LayerDrawable(new Drawable[] {
                areaColorDrawable,
                upperGradientDrawable,
                lowerGradientDrawable,
                solidColorDrawable
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the line lies over them; the saved layer is bounded to the bottom
        // strip, so drawColor fills only that strip across the full width.
        super.dispatchDraw(canvas);
        if (mFontColorType != null) {
            // Line Color Draw
            int count = canvas.save();
            canvas.saveLayer(0, mBottomLineTop, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(mFontColorType.underlineColor);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Leaving this empty keeps the layout's pressed state from being passed down to its children.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Nothing to do
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean isDraw;

        // Without a FontColorType the background view falls through to the plain draw at the end,
        // with no offset, fade or overlay.
        if (child == mBackgroundView && mFontColorType != null) {
            int save = canvas.save();
            canvas.translate(0, mImageTranslateY);
            // The layer is created after the translate, so the image fades as a whole at its
            // shifted position.
            canvas.saveLayerAlpha(0, 0, mWidth, mHeight, mImageAlphaColor, Canvas.ALL_SAVE_FLAG);
            isDraw = super.drawChild(canvas, child, drawingTime);
            // Restoring before the overlay keeps the gradient unshifted and unfaded, drawn over
            // the image.
            canvas.restoreToCount(save);

            // Gradient Draw
            if (mGradientLayerDrawable != null) {
                int gradientDrawableCount = canvas.save();
                canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
                mGradientLayerDrawable.draw(canvas);
                canvas.restoreToCount(gradientDrawableCount);
            }
        } else if (child == mContentLayout ||
                   child == mTitleView ||
                   child == mDescriptionView ||
                   child == mSubDescriptionView ||
                   child == mButtonView ||
                   child == mSubButtonView) {
            int save = canvas.save();
            canvas.translate(0, mTextTranslateY);
            canvas.saveLayerAlpha(0, 0, mWidth, mHeight, mTextAlphaColor, Canvas.ALL_SAVE_FLAG);
            isDraw = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
        } else {
            // Every other child is drawn without offset or fade.
            isDraw = super.drawChild(canvas, child, drawingTime);
        }

        return isDraw;
    }

    /**
     * Offsets under 15, including negative ones, keep text fully opaque; otherwise alpha drops by
     * 0.3 per pixel, so 200 gives 195 and 850 or more gives 0.
     */
    private int getDescriptionAlphaColor(int y) {
        if (y < 15) {
            return 255;
        }

        final int c = 255 - (int)(y * 0.3f);

        return c > 0 ? c : 0;
    }

    /**
     * Starts from 230 rather than 255 and drops by 0.15 per pixel, so 200 gives 200 and the result
     * is clamped to 0 from about 1534.
     */
    private int getImageAlphaColor(int y) {
        if (y < 15) {
            return 230;
        }

        final int c = 230 - (int)(y * 0.15f);

        return c > 0 ? c : 0;
    }
}
