/*
 * A FrameLayout that shows either one image over its whole layout size or four images in a 2x2
 * grid, with each cell half that size. applyImage normalizes the incoming list: null or empty
 * becomes one blank Image, and two or three images are padded by repetition to four. It then
 * re-inflates the child views if the normalized count changed, or else only reloads images into
 * the existing views. The layout size comes from setLayoutSize or from exact layout params in
 * onMeasure. handleLayoutInLayoutSize stores a padding-inset rectangle that dispatchDraw clips to
 * when painting an optional background color under the children and an optional pressed color over
 * them.
 */
package com.linecorp.linemusic.android.contents.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class VariousImageLayout extends FrameLayout {
    private static final int MIN_IMAGE_COUNT = 1;
    private static final int MAX_IMAGE_COUNT = 4;

    /**
     * The normalized image list; its size decides between the single and grid layouts and feeds
     * getThumbnailSize.
     */
    private final List<Image> mImageList = new ArrayList<Image>();
    /**
     * Views from the most recent inflation, in grid order; cleared and refilled by inflateView.
     */
    private final List<ImageViewEx> mImageViewList = new ArrayList<ImageViewEx>();
    private final LayoutInflater mLayoutInflater;

    /**
     * Side length in pixels of the square area used for thumbnails; while it is 0, dispatchDraw
     * paints without clipping.
     */
    private int mLayoutSize = 0;
    /**
     * Clip rectangle edges; right and bottom hold coordinates, not padding widths.
     */
    private int mLeftInLayoutSize;
    private int mTopInLayoutSize;
    private int mRightInLayoutSize;
    private int mBottomInLayoutSize;
    private int mDefaultImageResId = R.drawable.img_no_album;

    private int mPressedColor;
    private boolean mPressed = false;
    private boolean mHasPressedColor = false;
    private int mDefaultBackgroundColor;
    private boolean mHasDefaultBackgroundColor = false;

    /**
     * Kept so the chosen scale type can be reapplied to views created by later inflations.
     */
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_INSIDE;

    public VariousImageLayout(Context context) {
        this(context, null);
    }

    public VariousImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VariousImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VariousImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mLayoutInflater = LayoutInflater.from(context);
    }

    private void inflateSingleImageView() {
        View root = mLayoutInflater.inflate(R.layout.v3_various_image_single_layout, this, true);
        ImageViewEx mImageView = (ImageViewEx) root.findViewById(R.id.thumbnail);
        mImageViewList.add(mImageView);
        setImageViewScaleType();
    }

    private void inflateImageView() {
        View root = mLayoutInflater.inflate(R.layout.v3_various_image_layout, this, true);
        List<ImageViewEx> mImageViewList = this.mImageViewList;
        mImageViewList.add((ImageViewEx) root.findViewById(R.id.thumbnail_1));
        mImageViewList.add((ImageViewEx) root.findViewById(R.id.thumbnail_2));
        mImageViewList.add((ImageViewEx) root.findViewById(R.id.thumbnail_3));
        mImageViewList.add((ImageViewEx) root.findViewById(R.id.thumbnail_4));

        // Margins depend on getThumbnailSize, which reads the already replaced mImageList and the
        // current mLayoutSize, so the list must be updated before inflation.
        setGridLayoutParams();
        setImageViewScaleType();
    }

    private void setGridLayoutParams() {
        final List<ImageViewEx> imageViewList = this.mImageViewList;
        final int thumbnailSize = getThumbnailSize();

        final int size = imageViewList.size();
        for (int i = 0; i < size; i++) {
            ImageViewEx imageView = imageViewList.get(i);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            if (marginLayoutParams == null) {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(thumbnailSize, thumbnailSize);
            } else {
                marginLayoutParams.width = thumbnailSize;
                marginLayoutParams.height = thumbnailSize;
            }

            // Margins place the cells top-left, top-right, bottom-left and bottom-right; for a
            // layout size of 200, the 100-pixel cells start at (0,0), (100,0), (0,100) and
            // (100,100).
            switch (i) {
                case 0: {
                    marginLayoutParams.leftMargin = 0;
                    marginLayoutParams.topMargin = 0;
                    marginLayoutParams.rightMargin = 0;
                    marginLayoutParams.bottomMargin = 0;
                    break;
                }
                case 1: {
                    marginLayoutParams.leftMargin = thumbnailSize;
                    marginLayoutParams.topMargin = 0;
                    marginLayoutParams.rightMargin = 0;
                    marginLayoutParams.bottomMargin = 0;
                    break;
                }
                case 2: {
                    marginLayoutParams.leftMargin = 0;
                    marginLayoutParams.topMargin = thumbnailSize;
                    marginLayoutParams.rightMargin = 0;
                    marginLayoutParams.bottomMargin = 0;
                    break;
                }
                case 3: {
                    marginLayoutParams.leftMargin = thumbnailSize;
                    marginLayoutParams.topMargin = thumbnailSize;
                    marginLayoutParams.rightMargin = 0;
                    marginLayoutParams.bottomMargin = 0;
                    break;
                }
                default: {
                    break;
                }
            }

            imageView.setLayoutParams(marginLayoutParams);
        }
    }

    private void inflateView(Fragment fragment, ImageUrlBuilder.Type imageType) {
        final List<Image> imageList = this.mImageList;
        // The count is read from the new list before the old views are torn down.
        final int imageCount = imageList.size();
        /**이미지를 다 날린다*/
        releaseImage();
        /**List를 날린다*/
        final List<ImageViewEx> imageViewList = this.mImageViewList;
        // Images are released before the list is cleared because releaseImage walks
        // mImageViewList; clearing first would leave the old loads unreleased.
        imageViewList.clear();
        /**Layout을 삭제한다*/
        removeAllViews();

        /**이미지 개수가 0이면*/
        if (imageCount == 0) {
            return;
        }

        /**이미지 개수가 1이면*/
        if (imageCount == 1) {
            /**단일 레이아웃을 inflate한다*/
            inflateSingleImageView();
            final int thumbnailSize = getThumbnailSize();
            downloadImage(fragment, imageList.get(0), imageViewList.get(0), imageType, thumbnailSize);
        } else {
            /**그리드 레이아웃을 inflate한다*/
            inflateImageView();
            final int thumbnailSize = getThumbnailSize();

            // Exactly four cells are filled; the normalized list holds at least four entries
            // whenever it holds more than one, and entries after the fourth are not shown.
            for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
                ImageViewEx imageView = imageViewList.get(i);
                Image image = imageList.get(i);
                downloadImage(fragment, image, imageView, imageType, thumbnailSize);
            }
        }
    }

    /**
     * Releases the load for each current view but keeps the views themselves in place.
     */
    public void releaseImage() {
        final List<ImageViewEx> imageViewList = this.mImageViewList;
        for (ImageViewEx imageViewEx : imageViewList) {
            ImageHelper.release(imageViewEx);
        }
    }

    @Deprecated
    public void setLayoutSize(int size) {
        setLayoutSize(size, size);
    }

    /**
     * size drives thumbnail sizes and clipping, while measureSize sets the view's own width and
     * height. The clip is recomputed from the current measured size before the layout request, and
     * onLayout and onSizeChanged recompute it later.
     */
    public void setLayoutSize(int size, int measureSize) {
        mLayoutSize = size;
        ViewUtils.setSize(this, measureSize, measureSize);
        handleLayoutInLayoutSize(getMeasuredWidth(), getMeasuredHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        requestLayout();
        invalidate();
    }

    /**
     * Examples with mLayoutSize 200: one image gives 200, four images give 100, and an empty list
     * gives 0; an odd size such as 201 truncates to 100 per cell.
     */
    public int getThumbnailSize() {
        final List<Image> imageList = this.mImageList;
        final int imageCount = imageList.size();
        if (imageCount <= 0) {
            return 0;
        }

        if (imageCount == MIN_IMAGE_COUNT) {
            return mLayoutSize;
        } else {
            return mLayoutSize / 2;
        }
    }

    public void setDefaultImageResId(@DrawableRes int resId) {
        mDefaultImageResId = resId;
    }

    public void applyImage(Fragment fragment, List<Image> imageList, ImageUrlBuilder.Type imageType) {
        final List<Image> mImageList = this.mImageList;
        // prevCount is the normalized size from the previous call, so it is compared with a
        // normalized newCount below.
        final int prevCount = mImageList.size();

        int newCount;
        if (imageList == null || imageList.isEmpty()) {
            // Null or empty is counted as one placeholder Image, so the single layout is still
            // shown.
            newCount = 1;
        } else {
            newCount = imageList.size();
        }

        mImageList.clear();
        if (imageList != null && !imageList.isEmpty()) {
            mImageList.addAll(imageList);
        } else {
            Image image = new Image();
            mImageList.add(image);
        }

        // Two images [a, b] become [a, b, b, a], and three images [a, b, c] become [a, b, c, a],
        // so the grid always has four entries.
        if (newCount == 2) {
            mImageList.add(mImageList.get(1));
            mImageList.add(mImageList.get(0));
            newCount = mImageList.size();
        } else if (newCount == 3) {
            mImageList.add(mImageList.get(0));
            newCount = mImageList.size();
        }

        // Re-inflation happens only when the normalized count changes. Going from two images
        // (normalized to 4) to four images reuses the grid, while going from one image to three
        // switches from the single layout to the grid.
        if (prevCount != newCount) {
            inflateView(fragment, imageType);
        } else {
            download(fragment, imageType);
        }
    }

    public void applyImage(Fragment fragment, List<Image> imageList) {
        applyImage(fragment, imageList, ImageUrlBuilder.Type.SQUARE);
    }

    /**
     * Reuses the current views, which match the list size because applyImage calls this only when
     * the normalized count is unchanged.
     */
    private void download(Fragment fragment, ImageUrlBuilder.Type imageType) {
        final List<Image> mImageList = this.mImageList;
        final int imageCount = mImageList.size();
        if (imageCount <= 0) {
            releaseImage();
            return;
        }

        final List<ImageViewEx> imageViewList = this.mImageViewList;
        if (imageCount == MIN_IMAGE_COUNT) {
            ImageViewEx imageView = imageViewList.get(0);
            downloadImage(fragment, mImageList.get(0), imageView, imageType, getThumbnailSize());
        } else {
            for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
                ImageViewEx imageView = imageViewList.get(i);
                downloadImage(fragment, mImageList.get(i), imageView, imageType, getThumbnailSize());
            }
        }
    }

    private void downloadImage(Fragment fragment, Image image, ImageViewEx imageView, ImageUrlBuilder.Type imageType, int size) {
        // A null entry still goes through ImageHelper.loadImage, with an empty URL instead of a
        // built one.
        String imageUrl = image == null? "" : image.getObsUrl(imageType, size);
        ImageHelper.loadImage(fragment, imageView, imageUrl);
    }

    /**
     * A color of 0 (fully transparent) turns the pressed overlay off.
     */
    public void setPressedColor(@ColorInt int color) {
        mHasPressedColor = (color != 0);
        mPressedColor = color;
    }

    /**
     * As with the pressed color, 0 turns the background fill off.
     */
    public void setDefaultBackgroundColor(@ColorInt int color) {
        mHasDefaultBackgroundColor = (color != 0);
        mDefaultBackgroundColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        
        // MATCH_PARENT and WRAP_CONTENT are negative, so only an exact dimension sets the size.
        // For example, width 120 with height WRAP_CONTENT gives a 120-pixel square.
        final int measureSize = Math.max(layoutParams.width, layoutParams.height);
        if (measureSize > 0) {
            setLayoutSize(measureSize, measureSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses the real bounds from layout so the clip matches the final size.
        handleLayoutInLayoutSize(right - left, bottom - top, getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handleLayoutInLayoutSize(w, h, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private void handleLayoutInLayoutSize(int w, int h, int left, int top, int right, int bottom) {
        // In both cases right and bottom become edge coordinates w-right and h-bottom for clipRect.
        if (mLayoutSize <= 0 || w <= 0 || h <= 0 || (w == mLayoutSize && h == mLayoutSize)) {
            mLeftInLayoutSize = left;
            mTopInLayoutSize = top;
            mRightInLayoutSize = w - right;
            mBottomInLayoutSize = h - bottom;
        } else {
            mLeftInLayoutSize = left;
            mTopInLayoutSize = top;

            mRightInLayoutSize = w - right;
            mBottomInLayoutSize = h - bottom;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count;
        if (mHasDefaultBackgroundColor) {
            // canvas.save() returns a count of at least 1, so -2 safely marks that nothing was
            // saved; without a layout size, the color fills the whole canvas with no clip.
            count = mLayoutSize > 0 ? canvas.save() : -2;
            if (count != -2) {
                canvas.clipRect(mLeftInLayoutSize, mTopInLayoutSize, mRightInLayoutSize, mBottomInLayoutSize);
            }
            canvas.drawColor(mDefaultBackgroundColor);
            if (count != -2) {
                canvas.restoreToCount(count);
            }
        }
        
        // Children are drawn between the background fill and the pressed overlay, so the overlay
        // tints the images.
        super.dispatchDraw(canvas);

        if (mPressed && mHasPressedColor) {
            count = mLayoutSize > 0 ? canvas.save() : -2;
            if (count != -2) {
                canvas.clipRect(mLeftInLayoutSize, mTopInLayoutSize, mRightInLayoutSize, mBottomInLayoutSize);
            }
            canvas.drawColor(mPressedColor);
            if (count != -2) {
                canvas.restoreToCount(count);
            }
        }
    }

    @Override
    public void setPressed(boolean newPressedState) {
        super.setPressed(newPressedState);
        // The view is redrawn only when the pressed state actually changes and an overlay color
        // exists.
        final boolean needsInvalidate = newPressedState != mPressed;
        mPressed = newPressedState;

        if (needsInvalidate && mHasPressedColor) {
            invalidate();
        }
    }

    /**
     * Only views that exist now get the alpha; views created by a later inflation start with their
     * own default.
     */
    public void setAlphaNormal(int alpha) {
        for (ImageViewEx imageView : mImageViewList) {
            imageView.setAlphaNormal(alpha);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // A null scale type falls back to CENTER_INSIDE, the same default the field starts with.
        mScaleType = scaleType == null ? ImageView.ScaleType.CENTER_INSIDE : scaleType;
        setImageViewScaleType();
    }

    private void setImageViewScaleType() {
        for (ImageViewEx imageView : mImageViewList) {
            imageView.setScaleType(mScaleType);
        }
    }

}
