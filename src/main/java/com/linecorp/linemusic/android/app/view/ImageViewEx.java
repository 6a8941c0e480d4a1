/*
 * Extends the support-library image view with extra layers around the normal image: a background
 * drawable, a base image, a colour skin and an overlapped image, plus an optional border, rounded
 * clipping and per-state alpha or pressed tint. `initialize` reads the XML attributes once in each
 * constructor. `onLayout`, `onSizeChanged` and `setPressedColor` then recompute layer bounds
 * through `changeDrawableRect`, and `onDraw` paints every layer in a fixed order around
 * `super.onDraw`. Layout callbacks and `requestLayout` re-run `handleRevisionScaleType`, which
 * picks a scale type from the image and view sizes. A shared request counter lets
 * `setImageResource` drop stale background decodes. A start timestamp drives a frame-by-frame
 * fade-in from `onDraw`.
 */
package com.linecorp.linemusic.android.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.Px;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.drawable.CircleDrawable;
import com.linecorp.linemusic.android.app.drawable.SideCropBitmapDrawable;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ImageViewEx 클래스는 기본 ImageView 클래스를 대체하는 목적으로 만든다.<br/>
 * <li>페이드 인 애니메이션 효과 설정 가능</li>
 * <li>테두리 설정 가능</li>
 * <li>상태별 투명도 설정 가능 (일반, 눌림, 비활성)</li>
 **/
public class ImageViewEx extends AppCompatImageView {
    public static final String TAG = "ImageViewEx";

    /** 리소스 ID 가 없음을 나타내는 값입니다. */
    public static final int ID_RES_IGNORE = 0;

    /** XML 에서 색값(Color)을 IGNORE 하도록 0 값을 사용합니다. */
    public static final int COLOR_IGNORE = 0;

    /** 뷰의 너비 길이로 정사각형을 만듭니다. */
    public static final int SQUARE_FIT_WIDTH = 0;

    /** 뷰의 높이 길이로 정사각형을 만듭니다. */
    public static final int SQUARE_FIT_HEIGHT = 1;

    /** 정사각형으로 맞추지 않습니다. */
    public static final int SQUARE_FIT_NONE = -1;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first loads this class. `setImageResource` uses it to hand bitmaps decoded off-thread back
     * for display.
     */
    public static final Handler HANDLER = new Handler();

    /**
     * Each constant carries the integer code that the XML attribute stores, and `initialize` turns
     * that code back into a constant through `valueOf(int)`.
     */
    public enum OverlappedPosition {
        /** Overlapped 이미지를 영역 전체에 맞춥니다. */
        FILL(0),

        /** ImageView의 영역에 Overlapped 이미지를 가운데 맞춤합니다. */
        CENTER(1),

        /** Overlapped 이미지를 LTR 좌하단 맞춤합니다. */
        LEFT_BOTTOM(2),

        /** Overlapped 이미지 크기를 뷰의 패딩만큼 제외하고 맞춤합니다. */
        FILL_EXCLUDE_PADDING(3);

        int type;
        OverlappedPosition(int type) { this.type = type; }

        /**
         * Filled once in the static block below, mapping each code to its constant so the lookup
         * needs no scan of `values()`.
         */
        private static final SparseArray<OverlappedPosition> LOOKUP =
                new SparseArray<>();

        static { for (OverlappedPosition e : values()) LOOKUP.append(e.type, e); }

        /**
         * Overloads rather than replaces the enum's `valueOf(String)`. A code with no constant,
         * such as 7, yields null.
         */
        public static OverlappedPosition valueOf(int type) {
            final OverlappedPosition result = LOOKUP.get(type);

            return result == null ? null : result;
        }
    };

    /* :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: */

    private static final int ALPHA_UNKNOWN = -1;
    /**
     * Any alpha of 255 or more is stored as `ALPHA_UNKNOWN` by `initialize` and the setters, so
     * `onDraw` skips the extra alpha layer for a fully opaque state.
     */
    private static final int ALPHA_MAX = 255;

    /**
     * Area tinted with `mPressedColor` while pressed: the drawing rect inset by the view padding.
     * `changeDrawableRect` builds it, and `setPressedColor` clears it when the tint is removed.
     */
    private Rect mPressedRect;
    /**
     * When null, `onDraw` draws no border; `setBorderColor` creates it lazily and nulls it for a
     * non-positive stroke.
     */
    private Paint mBorderPaint;

    /**
     * The three alphas and the pressed colour are read in this priority by `onDraw`: disabled,
     * pressed, normal, then pressed tint. `ALPHA_UNKNOWN` turns a state's layer off.
     */
    private int mAlphaNormal    = ALPHA_UNKNOWN;
    private int mAlphaPressed   = ALPHA_UNKNOWN;
    private int mAlphaDisabled  = ALPHA_UNKNOWN;
    private int mPressedColor   = COLOR_IGNORE;

    /** 페이드 인 애니메이션 효과가 활성화 또는 비활성화 되었는지 나타냅니다. */
    @Deprecated
    private boolean mAnimationFadeIn    = false;
    /**
     * Filled from the platform's short animation time in `initialize`. It is the divisor for the
     * fade alpha in `updateFadeInDrawable`.
     */
    @Deprecated
    private int mFadeInDuration         = 0;
    /**
     * Uptime in milliseconds when the fade began. 0 means no fade is running; `onDraw` checks this
     * to decide whether to advance the fade.
     */
    @Deprecated
    private long mStartFadeInTimeMillis = 0;

    /** ImageView 위젯이 선택 가능한지 나타냅니다. (default: false) */
    private boolean mSelectable;

    /** ImageView 위젯이 눌림 처리 되었는지 나타냅니다. (selectable 격발됨) */
    private boolean mPressed;

    /** 중첩 이미지의 패딩 값 */
    private int mOverlappedPadding;

    /** 중첩 이미지의 위치 타입 */
    private OverlappedPosition mOverlappedPosition = OverlappedPosition.FILL;

    private boolean mCircleImageEnabled = false;
    /**
     * Bumped by every `setImageResource` and `setImageDrawable`. An asynchronous decode applies
     * its bitmap only if the counter still equals the value it captured.
     */
    private int mImageRequest;
    private Drawable mOverlappedDrawable = null;
    private Drawable mBackgroundDrawable = null;
    private Drawable mBaseImageDrawable = null;
    private Drawable mSkinOnImageDrawable = null;

    /**
     * One of the `SQUARE_FIT_*` constants, consumed by `onMeasure`.
     */
    private int mSquareImageType = SQUARE_FIT_NONE;

    /**
     * Any value above 0 makes image setters wrap bitmap drawables in `SideCropBitmapDrawable`.
     */
    private float mSideCropPercent;

    /**
     * Reused on each bounds update to avoid allocation. It holds the last drawing rect, which
     * `onDraw` also uses as the border outline.
     */
    private final Rect mDrawingRect = new Rect();

    /**
     * Rebuilt from the current width and height on every layout and size change. It is only used
     * when the radius is non-negative.
     */
    private Path mRoundRectClipPath;

    /**
     * Corner radius in pixels. A negative value, the default from `initialize`, disables rounded
     * clipping entirely, while 0 still clips to a plain rectangle.
     */
    private int mRoundRectDimension;

    private final int DEFAULT_ROUND_RECT_VALUE = -1;

    /** true 일 경우, 스케일 타입을 겉 크기에 맞게 바꾸어 적용합니다. */
    private boolean mRevisionScaleType;

    /** ImageViewEx 위젯이 스케일 타입을 바꾸는 임계점을 나타냅니다. */
    private float mFitRatio;

    /** 페이드 인 이벤트 리스너 */
    private OnFadeInListener mOnFadeInListener;

    /**
     * Computed once per instance and printed by the identity debug overlay next to the context's
     * hash.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    /**
     * Debug paints, each created lazily on the first draw of its overlay and then reused.
     */
    private Paint mIdentityPaint,
            mLayoutPaint,
            mMetadataPaint;

    /** true 일 경우, 이미지 매트릭스를 상단 기준으로 크롭합니다. */
    private boolean isMatrixTopCrop;

    /**
     * Each constructor runs `initialize` before `workaround`, so attribute-driven state exists
     * before the background is reapplied.
     */
    public ImageViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(attrs);
        workaround();
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(attrs);
        workaround();
    }

    public ImageViewEx(Context context) {
        super(context);

        initialize(null);
        workaround();
    }

    /**
     * {@link AttributeSet} 을 통해 전달된 XML 공통 속성을 해석합니다.
     */
    @SuppressLint("NewApi")
    protected void initialize(AttributeSet attrs) {
        // Read before the null check so views built in code, with no attributes, still get a fade
        // duration.
        mFadeInDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime
        );

        if (attrs == null) {
            return;
        }

        // The numeric indices below select entries of the `imageviewex` styleable in declaration
        // order. The meaning of each is fixed by that resource, not by this code.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.imageviewex);

        mSelectable = a.getBoolean(18, false);

        // Clickability and feedback are switched on or off together with the selectable flag.
        initSelectable(mSelectable);

        mBackgroundDrawable = a.getDrawable(4);
        mBaseImageDrawable = a.getDrawable(5);

        int roundColor = a.getColor(7, COLOR_IGNORE);
        int roundPadding = a.getDimensionPixelSize(8, 0);

        // A border is created only for a positive width; a colour alone with width 0 leaves the
        // border off.
        if (roundPadding > 0) {
            setBorderColor(roundColor, roundPadding);
        }

        // Falls back to -1 when the attribute is absent, which `isValidRoundRectDimension` treats
        // as no rounded clip.
        mRoundRectDimension = a.getDimensionPixelSize(
                17, DEFAULT_ROUND_RECT_VALUE
        );

        mAlphaNormal = a.getInteger(1, ALPHA_UNKNOWN);

        // The same clamp as the setters: for example, an XML value of 255 becomes `ALPHA_UNKNOWN`,
        // meaning no alpha layer.
        if (mAlphaNormal >= ALPHA_MAX) {
            mAlphaNormal = ALPHA_UNKNOWN;
        }

        mAlphaPressed = a.getInteger(2, ALPHA_UNKNOWN);

        if (mAlphaPressed >= ALPHA_MAX) {
            mAlphaPressed = ALPHA_UNKNOWN;
        }

        mAlphaDisabled = a.getInteger(0, ALPHA_UNKNOWN);

        if (mAlphaDisabled >= ALPHA_MAX) {
            mAlphaDisabled = ALPHA_UNKNOWN;
        }

        mPressedColor = a.getColor(15, COLOR_IGNORE);

        if (mPressedColor == COLOR_IGNORE) {
            mPressedColor = COLOR_IGNORE;
        }

        // deprecated animation
        mAnimationFadeIn = false;

        mCircleImageEnabled = a.getBoolean(
                9, false
        );

        mOverlappedDrawable = a.getDrawable(14);
        mOverlappedPadding = a.getDimensionPixelSize(12, 0);
        // Unknown codes come back as null from `valueOf(int)`, and the result is stored as is.
        mOverlappedPosition = OverlappedPosition.valueOf(a.getInt(13, 0));

        int skinOnImageInteger = a.getColor(20, COLOR_IGNORE);

        // A non-zero colour becomes a `ColorDrawable`. Its bounds are only set later by
        // `changeDrawableRect`, so it is empty until the first layout.
        if (skinOnImageInteger != COLOR_IGNORE) {
            mSkinOnImageDrawable = new ColorDrawable(skinOnImageInteger);
        }

        mSideCropPercent = a.getFloat(19, 0.0f);

        mRevisionScaleType = a.getBoolean(
                16, false
        );

        mFitRatio = a.getFloat(
                11, 0.0f
        );

        mSquareImageType = a.getInt(21, SQUARE_FIT_NONE);

        isMatrixTopCrop = a.getBoolean(22, false);

        // Must come after the last read, since a recycled `TypedArray` can no longer be queried.
        a.recycle();
    }

    /**
     * 현재 배경 Drawable 을 다시 지정하고, 배경이 없으면 투명색을 지정합니다.
     */
    private void workaround() {
        // Re-sets the existing background, or installs a transparent colour when there is none, so
        // the view always ends up with a background drawable.
        Drawable background = getBackground();

        if (background == null) {
            setBackgroundColor(COLOR_IGNORE);
        } else {
            // `setBackground` exists only from API 16, and older devices use the deprecated
            // equivalent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(background);
            } else {
                setBackgroundDrawable(background);
            }
        }
    }

    /**
     * 페이드인 애니메이션 효과의 이벤트 리스너를 지정합니다.
     * @param l 페이드인 이벤트를 송수신하는 리스너
     */
    public void setOnFadeInListener(OnFadeInListener l) {
        mOnFadeInListener = l;
    }

    /**
     * ImageView 위젯에 선택 가능한 옵션을 적용합니다. {@link #initSelectable(boolean)} 을 참고하세요.
     * @param selectable 선택 가능한 처리 옵션 (true | false)
     */
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;

        initSelectable(mSelectable);
    }

    /**
     * 현재 ImageView 위젯에 눌림 이벤트를 활성화 또는 비활성화 합니다.
     * {@link #setClickable(boolean)} {@link #setSelectable(boolean)}
     * @param en 눌림 처리 활성화 여부 (true | false)
     */
    private void initSelectable(boolean en) {
        // Clickable, sound effects and haptic feedback are toggled as one switch.
        setClickable(en);
        setSoundEffectsEnabled(en);
        setHapticFeedbackEnabled(en);
    }

    /**
     * Returns where an image of the given size lands inside a view for the current scale type.
     * Inside this class it only positions the base image. Only `CENTER_CROP` and `CENTER_INSIDE`
     * are computed; any other type gets the whole view rect, ignoring padding.
     */
    protected Rect getScaleRect(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        Rect result = null;

        ScaleType scaleType = getScaleType();

        switch (scaleType) {
        case CENTER_CROP:
        {
            float paddingLeft = 0.0f, paddingTop = 0.0f, scaleRatio = 1.0f;

            // Compares aspect ratios by cross-multiplying, avoiding division. If true, the image
            // is relatively wider, so its height is fitted and it overflows horizontally. Example:
            // 200x100 image in a 100x100 view gives scale 1.0 and paddingLeft -50. The `+0.5` cast
            // truncates toward zero, so left is -49 and right 151.
            if (imageWidth * viewHeight > viewWidth * imageHeight) {
                scaleRatio = (float) viewHeight / (float) imageHeight;
                paddingLeft = (viewWidth * 0.5f) - ((imageWidth * scaleRatio) * 0.5f);
            } else {
                scaleRatio = (float) viewWidth / (float) imageWidth;
                paddingTop = (viewHeight * 0.5f) - ((imageHeight * scaleRatio) * 0.5f);
            }

            int left    = (int) (paddingLeft + 0.5f);
            int top     = (int) (paddingTop + 0.5f);
            int right   = (int) (left + imageWidth * scaleRatio + 0.5f);
            int bottom  = (int) (top + imageHeight * scaleRatio + 0.5f);

            result = new Rect(left, top, right, bottom);
        }
        break;
        case CENTER_INSIDE:
        {
            int left, top, right, bottom;

            // An image that already fits is only centred, never enlarged. Example: 50x40 in
            // 100x100 gives (25,30,75,70).
            if (imageWidth <= viewWidth && imageHeight <= viewHeight) {
                left    = (int) (((viewWidth - imageWidth) * 0.5f) + 0.5f);
                top     = (int) (((viewHeight - imageHeight) * 0.5f) + 0.5f);
                right   = (int) (left + imageWidth + 0.5f);
                bottom  = (int) (top + imageHeight + 0.5f);
            } else {
                // Otherwise it shrinks by the tighter axis. Example: 400x200 in 100x100 gives
                // scale min(0.25, 0.5) = 0.25, dx 0, dy 25, so the rect is (0,25,100,75).
                float scale = Math.min(
                        (float) viewWidth / (float) imageWidth,
                        (float) viewHeight / (float) imageHeight
                );

                float dx = (viewWidth - imageWidth * scale) * 0.5f;
                float dy = (viewHeight - imageHeight * scale) * 0.5f;
                left = (int) (dx + 0.5f);
                top = (int) (dy + 0.5f);
                right = (int) (left + imageWidth * scale + 0.5f);
                bottom = (int) (top + imageHeight * scale + 0.5f);
            }

            result = new Rect(left, top, right, bottom);
        }
        break;
        default:
        {
            result = new Rect(0, 0, viewWidth, viewHeight);
        }
        }

        return result;
    }

    /**
     * ImageView 위젯의 테두리 페인트 속성을 설정합니다.
     * @param color     색상 값
     * @param strokeWidth  테두리 굵기
     */
    @SuppressWarnings("deprecation")
    public void setBorderColor(@ColorInt int color, @Px int strokeWidth) {
        // A width of zero or less removes the border; otherwise the paint is reused and only its
        // colour and width change.
        if (strokeWidth <= 0) {
            mBorderPaint = null;
        } else {
            if (mBorderPaint == null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);

                mBorderPaint = paint;
            }

            mBorderPaint.setColor(color);
            mBorderPaint.setStrokeWidth(strokeWidth);
        }

        // With no image set, nothing is redrawn now, and the new border shows on the next draw.
        if (getDrawable() == null) {
            return;
        }

        invalidate();
        requestLayout();
    }

    /**
     * Values of 255 or more switch the normal-state layer off. No redraw is requested, so the
     * change appears on the next draw.
     */
    public void setAlphaNormal(int alpha) {
        if (alpha >= ALPHA_MAX) {
            mAlphaNormal = ALPHA_UNKNOWN;

            return;
        }

        mAlphaNormal = alpha;
    }

    public void setAlphaPressed(int alpha) {
        if (alpha >= ALPHA_MAX) {
            mAlphaPressed = ALPHA_UNKNOWN;

            return;
        }

        mAlphaPressed = alpha;
    }

    public void setAlphaDisabled(int alpha) {
        if (alpha >= ALPHA_MAX) {
            mAlphaDisabled = ALPHA_UNKNOWN;

            return;
        }

        mAlphaDisabled = alpha;
    }

    /**
     * Colour 0 doubles as "no tint", so transparent black cannot be used as a pressed colour. Any
     * other colour rebuilds `mPressedRect` from the current drawing rect through
     * `changeDrawableRect`.
     */
    public void setPressedColor(int color) {
        if (color == COLOR_IGNORE) {
            mPressedColor = COLOR_IGNORE;
            mPressedRect = null;

            return;
        }

        mPressedColor = color;

        changeDrawableRect();
    }

    @Deprecated
    public void setAnimationFadeIn(boolean resume) {
        mAnimationFadeIn = resume;
    }

    /**
     * Only affects images set afterwards; the current image is not rewrapped.
     */
    public void setCircleImageEnabled(boolean enabled) {
        mCircleImageEnabled = enabled;
    }

    /**
     * 이미지뷰에 중첩 이미지를 설정합니다.
     * @param resId 중첩시킬 이미지의 리소스 ID
     */
    public void setOverlappedSrc(int resId) {
        // Resource id 0 clears the overlapped image; any other id is resolved and handled by
        // `setOverlappedDrawable`.
        if (resId == ID_RES_IGNORE) {
            mOverlappedDrawable = null;

            invalidate();

            return;
        }

        setOverlappedDrawable(ViewUtils.getDrawable(resId));
    }

    /**
     * 이미지뷰에 중첩 이미지를 설정합니다.
     * @param drawable 중첩시킬 이미지의 Drawable 개체
     */
    public void setOverlappedDrawable(Drawable drawable) {
        // Bounds come from the view's current drawing rect, so before the first layout they may be
        // empty until `changeDrawableRect` runs.
        mOverlappedDrawable = drawable;

        if (mOverlappedDrawable == null) {
            invalidate();

            return;
        }

        Rect bounds = new Rect();

        getDrawingRect(bounds);

        setOverlappedDrawableBounds(bounds);

        invalidateDrawable(mOverlappedDrawable);
    }

    /**
     * Only stores the position; existing bounds are not recomputed until the next
     * `changeDrawableRect`.
     */
    public void setOverlappedPosition(OverlappedPosition overlappedPosition) {
        mOverlappedPosition = overlappedPosition;
    }

    /**
     * A nine-patch is stretched over the whole rect, and any non-bitmap drawable also fills it.
     * Only a `BitmapDrawable` is placed by `mOverlappedPosition` at its own pixel size.
     */
    private void setOverlappedDrawableBounds(Rect rect) {
        if (mOverlappedDrawable instanceof NinePatchDrawable) {
            mOverlappedDrawable.setBounds(rect);
        } else if (mOverlappedDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mOverlappedDrawable).getBitmap();
            Rect result;

            final int left, top;

            switch (mOverlappedPosition) {
            case CENTER:
                // Example: rect (0,0,100,100) and a 40x20 bitmap gives left 50-20=30 and top
                // 50-10=40, so (30,40,70,60).
                left = rect.centerX() - bitmap.getWidth() / 2;
                top = rect.centerY() - bitmap.getHeight() / 2;
                result = new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
                break;
            case LEFT_BOTTOM:
                // The left edge is the padding alone, not offset by `rect.left`. With padding 8, a
                // 40x20 bitmap and bottom 100, the result is (8,72,48,92).
                left = mOverlappedPadding;
                top = rect.bottom - (bitmap.getHeight() + mOverlappedPadding);
                result = new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
                break;
            case FILL_EXCLUDE_PADDING:
                result = new Rect(
                        rect.left + getPaddingLeft(),
                        rect.top + getPaddingTop(),
                        rect.right - getPaddingRight(),
                        rect.bottom - getPaddingBottom());
                break;
            default:
                result = rect;
                break;
            }

            mOverlappedDrawable.setBounds(result);
        } else {
            mOverlappedDrawable.setBounds(rect);
        }
    }

    /**
     * Colour 0 removes the skin layer. Otherwise a new colour layer covers the current drawing
     * rect and is drawn above the main image.
     */
    public void setSkinOverImage(int color) {
        if (color == COLOR_IGNORE) {
            mSkinOnImageDrawable = null;

            invalidate();

            return;
        }

        mSkinOnImageDrawable = new ColorDrawable(color);

        Rect rect = new Rect();

        getDrawingRect(rect);

        mSkinOnImageDrawable.setBounds(rect);

        invalidateDrawable(mSkinOnImageDrawable);
    }

    /**
     * Resource id 0 clears the background layer; any other id replaces it, sized to the current
     * drawing rect.
     */
    public void setBackgroundSrc(int resId) {
        if (resId == ID_RES_IGNORE) {
            mBackgroundDrawable = null;

            invalidate();

            return;
        }

        mBackgroundDrawable = ViewUtils.getDrawable(resId);

        Rect rect = new Rect();

        getDrawingRect(rect);

        mBackgroundDrawable.setBounds(rect);

        invalidateDrawable(mBackgroundDrawable);
    }

    /**
     * A null result from the resource lookup is treated like id 0, clearing the base image.
     */
    public void setBaseImageDrawable(int resId) {
        if (resId == ID_RES_IGNORE) {
            mBaseImageDrawable = null;

            invalidate();

            return;
        }

        Drawable drawable = ViewUtils.getDrawable(resId);

        if (drawable == null) {
            mBaseImageDrawable = null;

            invalidate();

            return;
        }

        mBaseImageDrawable = drawable;

        updateBaseImageDrawableBounds();
        invalidateBaseImageDrawable();
    }

    /**
     * Nine-patches and drawables without a positive intrinsic size fill the drawing rect. Others
     * are placed by `getScaleRect` using the current view size, which is 0x0 before the first
     * layout.
     */
    private void updateBaseImageDrawableBounds() {
        if (mBaseImageDrawable == null) {
            return;
        }

        Rect mUnionRect = null;

        int imageWidth = mBaseImageDrawable.getIntrinsicWidth();
        int imageHeight = mBaseImageDrawable.getIntrinsicHeight();

        if (!(mBaseImageDrawable instanceof NinePatchDrawable) &&
                imageWidth > 0 && imageHeight > 0) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            mUnionRect = getScaleRect(
                    imageWidth, imageHeight,
                    viewWidth, viewHeight
            );
        } else {
            mUnionRect = new Rect();

            getDrawingRect(mUnionRect);
        }

        mBaseImageDrawable.setBounds(mUnionRect);
    }

    private void invalidateBaseImageDrawable() {
        if (mBaseImageDrawable == null) {
            return;
        }

        invalidateDrawable(mBaseImageDrawable);
    }

    /**
     * Rewraps the current image through `super.setImageDrawable`, skipping this class's override,
     * so the request counter is not bumped and circle wrapping is not applied. A percent of 0 or
     * less leaves the current drawable unchanged.
     */
    public void setSideCropPercent(float sideCropPercent) {
        mSideCropPercent = sideCropPercent;

        if (sideCropPercent > 0.0f) {
            super.setImageDrawable(getSideCropBitmapDrawable(getDrawable()));
        }
    }

    /**
     * A null or non-bitmap drawable is returned unchanged. A bitmap is rewrapped with the current
     * crop percent.
     */
    protected Drawable getSideCropBitmapDrawable(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }

        BitmapDrawable dr = (BitmapDrawable) drawable;
        Bitmap bm = dr.getBitmap();
        SideCropBitmapDrawable result = new SideCropBitmapDrawable(getResources(), bm);

        result.setSideCropPercent(mSideCropPercent);

        return result;
    }

    /*
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     * [New Enhanced Methods]
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     */
    /**
     * ImageViewEx 위젯이 스케일 타입을 자동 조정할지와 그 임계점을 지정합니다.<br/>
     * 임계점이 0 이하라면 CENTER_INSIDE 로 표시됩니다.
     * @param enabled 자동 조정 여부
     * @param ratio 스케일 타입을 바꾸는 임계 비율
     */
    public void setRevisionScaleType(boolean enabled, float ratio) {
        // Skipping unchanged values avoids a needless layout pass and scale re-evaluation.
        if (mRevisionScaleType == enabled && mFitRatio == ratio) {
            return;
        }

        mRevisionScaleType = enabled;
        mFitRatio = ratio;

        requestLayout();
        invalidate();
    }

    @Override
    public void setImageResource(final int resId) {
        // Captures this call's token; any later image change increments the counter and makes this
        // decode stale.
        final int request = ++mImageRequest;

        if (mCircleImageEnabled) {
            // Circle images are decoded on the serial executor, off the calling thread, and then
            // posted back through `HANDLER`.
            ExecutorPool.TASK_SERIAL.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);

                        // A resource that cannot be decoded leaves the current image untouched.
                        if (bm == null) {
                            return;
                        }

                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: this call captured 3, then `setImageDrawable` ran and
                                // raised the counter to 4, so the late bitmap is discarded.
                                if (request == mImageRequest) {
                                    setImageBitmap(bm);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        // Any failure, including an out-of-memory error during decode, is
                        // swallowed and the current image stays.
                        JavaUtils.eat(t);
                    }
                }
            });
        } else {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            super.setImageBitmap(null);
        } else {
            if (mCircleImageEnabled) {
                setImageDrawable(new CircleDrawable(bitmap, getScaleType()));
            } else {
                super.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Raising the counter here cancels any pending circle decode from `setImageResource`.
        mImageRequest++;

        // Side cropping takes precedence: with both options on, a bitmap is only side-cropped,
        // never made circular.
        if (mSideCropPercent > 0.0f) {
            drawable = getSideCropBitmapDrawable(drawable);
        } else if (mCircleImageEnabled && drawable instanceof BitmapDrawable) {
            BitmapDrawable dr = (BitmapDrawable) drawable;
            Bitmap bm = dr.getBitmap();

            drawable = new CircleDrawable(bm, getScaleType());
        }

        super.setImageDrawable(drawable);

        if (drawable != null) {
            // Fade starts only for a non-null drawable, and only while the per-instance flag is
            // on.
            if (mAnimationFadeIn) {
                startFadeInAnimation();
            }
        }
    }

    /*
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     * [Drawable Methods]
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     */
    private void initializeRoundRectClipPath() {
        // A negative radius leaves the path unset; `onDraw` performs the same check before
        // clipping.
        if (!isValidRoundRectDimension()) {
            return;
        }

        RectF rc = new RectF(0.0f, 0.0f, getWidth(), getHeight());

        mRoundRectClipPath = new Path();
        mRoundRectClipPath.addRoundRect(
                rc, mRoundRectDimension, mRoundRectDimension,
                Path.Direction.CW
        );
    }

    private boolean isValidRoundRectDimension() {
        return mRoundRectDimension >= 0;
    }

    /**
     * Shared bounds refresh used on layout, size change and pressed-colour change. Overlay layers
     * get the drawing rect, the pressed tint gets it inset by padding, and the base image gets its
     * scaled rect.
     */
    private void changeDrawableRect() {
        Rect rc = mDrawingRect;

        rc.setEmpty();

        getDrawingRect(rc);

        if (mOverlappedDrawable != null) {
            setOverlappedDrawableBounds(rc);
        }

        if (mSkinOnImageDrawable != null) {
            mSkinOnImageDrawable.setBounds(rc);
        }

        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(rc);
        }

        if (mPressedColor != COLOR_IGNORE) {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();

            if (mPressedRect == null) {
                mPressedRect = new Rect();
            }

            mPressedRect.set(
                    rc.left + paddingLeft,
                    rc.top + paddingTop,
                    rc.right - paddingRight,
                    rc.bottom - paddingBottom
            );
        }

        updateBaseImageDrawableBounds();
        invalidateBaseImageDrawable();
    }

    private void handleRevisionScaleType() {
        // Revision is off or the view already crops to fill, so the current scale type is kept and
        // only the layout debug tag is cleared.
        if (!mRevisionScaleType || getScaleType() == ScaleType.CENTER_CROP) {
            if (Environments.L_I) {
                setTag(R.id.tag_imageview_layout, null);
            }

            return;
        }

        ScaleType type = null;

        // Written as a negated comparison so that a NaN ratio, as well as 0 or a negative ratio,
        // falls back to `CENTER_INSIDE`.
        if (!(mFitRatio > 0.0f)) {
            type = ScaleType.CENTER_INSIDE;

            if (Environments.L_I) {
                setTag(R.id.tag_imageview_layout, "ER");
            }
        } else {
            Drawable drawable = getDrawable();

            if (drawable == null) {
                // With no image there is nothing to measure, so the view shows `CENTER_INSIDE` and
                // returns early.
                setScaleType(ScaleType.CENTER_INSIDE);

                if (Environments.L_I) {
                    setTag(R.id.tag_imageview_layout, null);
                }

                return;
            }

            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int viewArea = viewWidth * viewHeight;
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int drawableArea = drawableWidth * drawableHeight;

            // Only areas are compared, so shapes may differ. For example, a 100x100 view and a
            // 50x200 drawable both have area 10000 and get `CENTER`.
            if (viewArea == drawableArea) {
                type = ScaleType.CENTER;

                if (Environments.L_I) {
                    setTag(R.id.tag_imageview_layout, "OK");
                }
            } else if (viewArea < drawableArea) {
                // The image is larger than the view. Example: view 100x100, drawable 200x100,
                // mFitRatio 0.4 gives shape ratio 100/200 = 0.5 ≥ 0.4, so `MATRIX` fills by the
                // short side. A square drawable has ratio 1.0 and gets `CENTER_INSIDE`.
                int max = Math.max(drawableWidth, drawableHeight);
                int min = Math.min(drawableWidth, drawableHeight);

                float ratio = min == max ? 1.0f : (float) min / (float) max;

                boolean matrixEnabled = ratio != 1.0f && ratio >= mFitRatio;

                if (matrixEnabled) {
                    type = ScaleType.MATRIX;

                    handleFitMatrix(drawableWidth, drawableHeight, viewWidth, viewHeight);
                } else {
                    type = ScaleType.CENTER_INSIDE;
                }

                if (Environments.L_I) {
                    setTag(
                            R.id.tag_imageview_layout,
                            (matrixEnabled ? "DM" : "DI") +
                            MessageUtils.format("/{0,number,#.###}", ratio)
                    );
                }
            } else {
                // The image is smaller than the view and is enlarged only if it covers at least
                // mFitRatio of the view's area. Example: view area 10000, ratio 0.5 and an 80x60
                // drawable (4800) gives `CENTER`. A 90x60 drawable (5400) qualifies, and with
                // shape ratio 0.667 ≥ 0.5 it gets `MATRIX`.
                boolean fitMatrix
                        = viewArea * mFitRatio <= drawableArea;

                if (fitMatrix) {
                    int max = Math.max(drawableWidth, drawableHeight);
                    int min = Math.min(drawableWidth, drawableHeight);

                    float ratio = min == max ? 1.0f : (float) min / (float) max;
                        boolean matrixEnabled = ratio != 1.0f && ratio >= mFitRatio;

                    if (matrixEnabled) {
                        type = ScaleType.MATRIX;

                        handleFitMatrix(drawableWidth, drawableHeight, viewWidth, viewHeight);
                    } else {
                        type = ScaleType.FIT_CENTER;
                    }

                    if (Environments.L_I) {
                        setTag(
                                R.id.tag_imageview_layout,
                                (matrixEnabled ? "VM" : "VF") +
                                MessageUtils.format("/{0,number,#.###}", ratio)
                        );
                    }
                } else {
                    type = ScaleType.CENTER;

                    if (Environments.L_I) {
                        setTag(R.id.tag_imageview_layout, "NA");
                    }
                }
            }
        }

        // The chosen type is applied in one place at the end; the early-return branches above set
        // their own.
        setScaleType(type);
    }

    /**
     * Scales so the drawable's shorter side exactly fills the matching view side, then centres the
     * longer side, cropping its overflow. Example: 200x100 into 100x100 gives scale 1.0 and a
     * horizontal shift of (100-200)/2 = -50. Likewise 100x300 into 150x150 gives scale 1.5 and a
     * vertical shift of -150.
     */
    private void handleFitMatrix(
            int drawableWidth, int drawableHeight,
            int viewWidth, int viewHeight) {
        Matrix matrix = getImageMatrix();
        boolean isWide = drawableWidth > drawableHeight;

        float ratio = (float) (isWide ? viewHeight : viewWidth) /
                (float) (isWide ? drawableHeight: drawableWidth);

        matrix.setScale(ratio, ratio);

        // A square drawable needs no shift, because scaling alone makes it fill both sides.
        if (drawableWidth != drawableHeight) {
            if (drawableWidth > drawableHeight) {
                float shiftW = (viewWidth - (drawableWidth * ratio)) * 0.5f;
                float shiftH = 0;
                matrix.postTranslate(shiftW, shiftH);
            } else {
                float shiftW = 0;
                float shiftH = (viewHeight - (drawableHeight * ratio)) * 0.5f;
                matrix.postTranslate(shiftW, shiftH);
            }
        }

        setImageMatrix(matrix);
    }

    /**
     * Only selectable views track press from the drawable state. `mPressed` is rebuilt from
     * scratch and a redraw is requested only when it flips.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        if (!mSelectable) {
            return;
        }

        boolean pressed = mPressed;
        mPressed = false;

        int[] states = getDrawableState();

        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                mPressed = true;
            }
        }

        if (pressed != mPressed) {
            invalidate();
        }
    }

    /**
     * Unlike `drawableStateChanged`, this updates `mPressed` whether or not the view is
     * selectable.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        boolean changed = false;

        if (mPressed != pressed) {
            changed = true;
        }

        mPressed = pressed;

        if (changed) {
            invalidate();
        }
    }

    /**
     * Every layout request also re-applies top cropping and scale revision, so image changes that
     * request layout get a fresh scale decision.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();

        if(isMatrixTopCrop) {
            handleTopCropMatrix();
        }

        handleRevisionScaleType();
    }

    /**
     * For a square mode, the chosen dimension's spec is passed for both axes. If the measured
     * sizes still differ, the result is then forced square. Example: `SQUARE_FIT_WIDTH` measured
     * as 300x200 becomes 300x300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (mSquareImageType) {
        case SQUARE_FIT_WIDTH:
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            break;
        case SQUARE_FIT_HEIGHT:
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            break;
        default:
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            break;
        }

        if (mSquareImageType == SQUARE_FIT_NONE) {
            return;
        }

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        if (measuredWidth == measuredHeight) {
            return ;
        }

        switch (mSquareImageType) {
        case SQUARE_FIT_WIDTH:
            setMeasuredDimension(measuredWidth, measuredWidth);
            break;
        case SQUARE_FIT_HEIGHT:
            setMeasuredDimension(measuredHeight, measuredHeight);
            break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds and the clip path are refreshed before scale revision, which reads the new width
        // and height.
        changeDrawableRect();
        initializeRoundRectClipPath();

        // 레이아웃 크기가 변경되었을 때에만 ImageView 를 리바이징합니다.
        if (changed) {
            // `changed` is also true when only the position moves, not just the size.
            handleRevisionScaleType();
        }

        // 상단 기준 크롭 설정이 켜져있을 경우
        if(isMatrixTopCrop) {
            handleTopCropMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes refresh bounds and clip path and always re-run scale revision.
        super.onSizeChanged(w, h, oldw, oldh);

        changeDrawableRect();
        initializeRoundRectClipPath();

        handleRevisionScaleType();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the extra layers here lets the `invalidateDrawable` calls made on them trigger
        // redraws.
        if (who == mBackgroundDrawable ||
                who == mBaseImageDrawable ||
                who == mSkinOnImageDrawable ||
                who == mOverlappedDrawable) {
            return true;
        }

        return super.verifyDrawable(who);
    }

    /**
     * 이미지 매트릭스 스케일을 상단 기준 크롭으로 조정합니다.
     */
    private void handleTopCropMatrix() {
        // Scales like a centre crop but applies no translation, so the image stays anchored at the
        // top-left and any overflow is cut on the right or bottom. Example: 100x200 into 100x100
        // gives scale 1.0, showing the top 100 rows.
        Drawable drawable = getDrawable();

        if(drawable == null) {
            return;
        }

        Matrix matrix = getImageMatrix();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();
        float ratio;

        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            ratio = (float) viewHeight / (float) drawableHeight;
        } else {
            ratio = (float) viewWidth / (float) drawableWidth;
        }

        matrix.setScale(ratio, ratio);

        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isValidRoundRectDimension()) {
            // Clipping is applied first, so every layer, including the background and base image,
            // is rounded.
            canvas.clipPath(mRoundRectClipPath);
        }

        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.draw(canvas);
        }

        if (mBaseImageDrawable != null) {
            mBaseImageDrawable.draw(canvas);
        }

        // Only one branch runs, checked in this order. The fade only advances in the final branch,
        // so a set normal alpha, for example 128, keeps an unpressed view from ever fading.
        if (!isEnabled() && mAlphaDisabled != ALPHA_UNKNOWN) {
            // The layer alpha only affects `super.onDraw`, meaning the main image. The background
            // and base layers drawn above stay fully opaque.
            int save = canvas.saveLayerAlpha(
                    0.0f, 0.0f,
                    canvas.getWidth(), canvas.getHeight(),
                    mAlphaDisabled,
                    Canvas.ALL_SAVE_FLAG
            );

            super.onDraw(canvas);

            canvas.restoreToCount(save);
        } else if (mPressed && mAlphaPressed != ALPHA_UNKNOWN) {
            int save = canvas.saveLayerAlpha(
                    0.0f, 0.0f,
                    canvas.getWidth(), canvas.getHeight(),
                    mAlphaPressed,
                    Canvas.ALL_SAVE_FLAG
            );

            super.onDraw(canvas);

            canvas.restoreToCount(save);
        } else if (!mPressed && mAlphaNormal != ALPHA_UNKNOWN) {
            int save = canvas.saveLayerAlpha(
                    0.0f, 0.0f,
                    canvas.getWidth(), canvas.getHeight(),
                    mAlphaNormal,
                    Canvas.ALL_SAVE_FLAG
            );

            super.onDraw(canvas);

            canvas.restoreToCount(save);
        } else if (mPressed && mPressedColor != COLOR_IGNORE) {
            // The tint is drawn over the finished image and limited to the padded pressed rect.
            super.onDraw(canvas);

            Rect rc = mPressedRect;
            int save = canvas.saveLayer(
                    rc.left, rc.top,
                    rc.right, rc.bottom,
                    null, Canvas.ALL_SAVE_FLAG);

            canvas.drawColor(mPressedColor);
            canvas.restoreToCount(save);
        } else {
            if (mStartFadeInTimeMillis != 0) {
                updateFadeInDrawable();
            }

            super.onDraw(canvas);
        }

        // Layer order on top of the main image: skin colour, then the overlapped image, then the
        // border, then any debug overlays.
        if (mSkinOnImageDrawable != null) {
            mSkinOnImageDrawable.draw(canvas);
        }

        if (mOverlappedDrawable != null) {
            mOverlappedDrawable.draw(canvas);
        }

        if (mBorderPaint != null) {
            // The border strokes the unpadded drawing rect from the last bounds refresh.
            canvas.drawRect(mDrawingRect, mBorderPaint);
        }

        if (Environments.I_I) {
            drawIdentityDisplay(canvas);
        }

        if (Environments.L_I) {
            drawLayoutDisplay(canvas);
        }

        if (Environments.M_I) {
            drawMetadataDisplay(canvas);
        }
    }

    /**
     * 페이드 인 애니메이션 효과를 업데이트합니다.<br/>
     * 경과 시간에 따라 현재 드로어블의 알파값을 달리하여
     * 페이드 인 애니메이션 효과를 만듭니다.
     */
    @SuppressWarnings("deprecation")
    public void updateFadeInDrawable() {
        // Alpha grows linearly with elapsed time. Example: with a 200 ms duration and 50 ms
        // elapsed, (50/200)*255 = 63.75, cast to 63.
        long currentTimeMillis = SystemClock.uptimeMillis();
        Drawable drawable = getDrawable();

        // A missing or recycled bitmap aborts the fade by zeroing the start time, so `onDraw`
        // stops calling this.
        if (drawable == null) {
            mStartFadeInTimeMillis = 0;

            invalidate();

            return;
        }

        if (drawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

            if (bm == null || bm.isRecycled()) {
                mStartFadeInTimeMillis = 0;

                invalidate();

                return;
            }
        }

        if (currentTimeMillis > mStartFadeInTimeMillis + mFadeInDuration) {
            // When the fade completes, the base image is dropped and the main image is left at
            // full alpha.
            mBaseImageDrawable = null;
            mStartFadeInTimeMillis = 0;

            drawable.setAlpha(ALPHA_MAX);

            // Uses the superclass setter so re-applying the drawable neither bumps the request
            // counter nor rewraps it.
            super.setImageDrawable(drawable);

            if (mOnFadeInListener != null) {
                mOnFadeInListener.onFinish();
            }

            invalidate();

            return;
        }

        int alpha = (int) (((float)(
                currentTimeMillis - mStartFadeInTimeMillis) /
                (float) mFadeInDuration) * ALPHA_MAX);;

        drawable.setAlpha(alpha);

        super.setImageDrawable(drawable);

        if (mOnFadeInListener != null) {
            mOnFadeInListener.onUpdate(alpha);
        }

        // Each step requests another frame, and the next `onDraw` calls back here until the
        // duration has passed.
        invalidate();
    }

    /**
     * Process-wide switch checked by every instance before a fade starts; false makes
     * `startFadeInAnimation` do nothing.
     */
    public static final AtomicBoolean ENABLE_ANIMATION_FADEIN = new AtomicBoolean(true);

    @SuppressLint("NewApi")
    public void startFadeInAnimation() {
        if (!ENABLE_ANIMATION_FADEIN.get()) {
            return;
        }

        // A non-zero start time is what makes `onDraw` run `updateFadeInDrawable` on the next
        // frame.
        mStartFadeInTimeMillis = SystemClock.uptimeMillis();

        if (mOnFadeInListener != null) {
            mOnFadeInListener.onStart();
        }

        invalidate();
    }

    /*
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     * [Identity Display]
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     */
    private static final float sDebugStrokeSize = 2.0f;
    /**
     * Computed once at class load from the display density.
     */
    private static final float sDebugTextSize = 7.0f * DisplayUtils.getDensity();

    /**
     * 현재 인스턴스와 Context 객체의 해쉬코드를 표시합니다.
     */
    private void drawIdentityDisplay(Canvas canvas) {
        if (mIdentityPaint == null) {
            Paint paint = new Paint();

            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextSize(sDebugTextSize);
            paint.setTypeface(
                    Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            mIdentityPaint = paint;
        }

        int save = canvas.save();

        String identity = MessageUtils.format("i:{0}@c:{1}",
                IDENTITY_HASHCODE, JavaUtils.getIdentityHashCode(getContext()));
        Paint paint = mIdentityPaint;

        // The baseline sits one text height plus a small margin from the top, so the text is fully
        // inside the view.
        canvas.drawText(identity,
                sDebugStrokeSize, sDebugStrokeSize + paint.getTextSize(), paint);

        canvas.restoreToCount(save);
    }

    /*
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     * [Layout Display]
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     */
    /**
     * 현재 뷰의 크기와 레이아웃 태그를 문자열로 표시합니다.
     * @param canvas 캔버스
     */
    private void drawLayoutDisplay(Canvas canvas) {
        if (mLayoutPaint == null) {
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextSize(sDebugTextSize);
            paint.setTypeface(
                    Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            mLayoutPaint = paint;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int save = canvas.save();
        Paint paint = mLayoutPaint;

        // A translucent fill over the whole view marks its bounds, then the size text is drawn
        // near the bottom-left.
        paint.setColor(0x2500FF00);

        canvas.drawRect(0.0f, 0.0f, viewWidth, viewHeight, paint);

        String layoutText = MessageUtils.format("{0}x{1}", viewWidth, viewHeight);

        paint.setColor(Color.GREEN);

        canvas.drawText(layoutText, sDebugStrokeSize,
                viewHeight - sDebugStrokeSize, paint);

        // This tag is written by `handleRevisionScaleType` to record which scale branch it took;
        // it is shown only when it is a string.
        Object tag = getTag(R.id.tag_imageview_layout);

        if (tag instanceof String) {
            String tagText = "[" + tag + "]";
            float textWidth = paint.measureText(tagText);
            float textHeight = paint.getTextSize();
            int tagSave = canvas.save();

            // Clipping to a box just around the tag text limits the dark fill to a label behind
            // it.
            canvas.clipRect(0.0f, 0.0f, sDebugStrokeSize * 2
                    + textWidth, sDebugStrokeSize * 2 + textHeight);
            canvas.drawColor(0xAA000000);

            paint.setColor(Color.WHITE);

            canvas.drawText(tagText, sDebugStrokeSize, textHeight, paint);
            canvas.restoreToCount(tagSave);
        }

        canvas.restoreToCount(save);
    }

    /*
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     * [Metadata Display]
     * ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     */
    /**
     * 이미지의 원본 크기와 메타데이터 태그를 표시합니다.
     */
    private void drawMetadataDisplay(Canvas canvas) {
        if (mMetadataPaint == null) {
            Paint paint = new Paint();

            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextSize(sDebugTextSize);
            paint.setTypeface(
                    Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            mMetadataPaint = paint;
        }

        String metadata = "n/a";

        // Any non-string value in this tag is ignored and the text falls back to "n/a".
        Object tag = getTag(R.id.tag_imageview_metadata);

        if (tag instanceof String) {
            metadata = (String) getTag(R.id.tag_imageview_metadata);
        }

        int save = canvas.save();
        Paint paint = mMetadataPaint;
        Drawable drawable = getDrawable();

        if (drawable != null) {
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();

            // The image's intrinsic size is drawn one text line above the bottom, clear of the
            // layout overlay's size text.
            canvas.drawText(MessageUtils.format("{0}x{1}", imageWidth, imageHeight), sDebugStrokeSize,
                    getHeight() - sDebugStrokeSize - paint.getTextSize(), paint);
        }

        // Drawn on the second text line from the top, below the identity text.
        canvas.drawText(metadata, sDebugStrokeSize, paint.getTextSize() * 2, paint);
        canvas.restoreToCount(save);
    }

    /* :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: */

    public interface OnFadeInListener {
        /**
         * `onStart` fires from `startFadeInAnimation`, `onUpdate` fires with each computed alpha,
         * and `onFinish` fires once the duration has passed.
         */
        public void onStart();
        public void onUpdate(int alpha);
        public void onFinish();
    }
}
