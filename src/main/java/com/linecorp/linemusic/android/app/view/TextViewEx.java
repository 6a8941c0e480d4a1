/*
 * Extends the app-compat TextView with selectable press handling, alpha levels for each state, an
 * extra background drawable and a colour overlay, an asset typeface, a border, and a delayed
 * marquee. initialize reads all of these from XML attributes, and the setters change them later.
 * drawableStateChanged tracks the pressed state, and draw uses it to choose an alpha layer:
 * disabled first, then pressed, then selected, then normal. Marquee start is posted to a Handler
 * and sets the view to selected, and the focus-always flag makes the view report focus so that the
 * marquee keeps running.
 */
package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorDelegate;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class TextViewEx extends AppCompatTextView {
    @SuppressWarnings("unused")
    public static final String TAG = "TextViewEx";

    public static final int COLOR_IGNORE = 0;
    public static final int ID_RES_IGNORE = 0;

    /**
     * Delay in milliseconds before a posted MarqueeRunnable starts scrolling.
     */
    private static final int MARQUEE_START_INTERVAL = 1400;

    /**
     * Marks an alpha level that was never set; draw skips the layer for any state whose level is
     * still this value.
     */
    private static final int ALPHA_UNKNOWN = -1;

    private final ItemBehaviorDelegate mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
    private final Rect mRect = new Rect();
    private final Handler mHandler = new Handler();

    private String mTypeface = null;
    private boolean mSelectable = false;
    private boolean mPressed = false;
    private boolean mSelected = false;
    private int mAlphaNormal = ALPHA_UNKNOWN;
    private int mAlphaPressed = ALPHA_UNKNOWN;
    private int mAlphaSelected = ALPHA_UNKNOWN;
    private int mAlphaDisabled = ALPHA_UNKNOWN;
    private int mWidth;
    private int mHeight;
    private Drawable mSkinOnImageDrawable = null;
    private Drawable mBackgroundDrawable = null;

    private MarqueeRunnable mLastRunnable = null;

    private boolean mHasFocusAlways = false;


    public TextViewEx(Context context) {
        super(context);

        initialize(null);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(attrs);
    }

    /**
     * Initial
     *
     * @param attrs
     */
    protected void initialize(final AttributeSet attrs) {
        // Views built in code have no attributes, so every field keeps its default.
        if (attrs == null) {
            return;
        }

        final Context context = getContext();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.textviewex);
        try {
            // The string at this attribute index is used as an asset path; any failure while
            // loading the typeface is swallowed and the default typeface stays.
            mTypeface = a.getString(8);
            if (mTypeface != null) {
                setTypeface(Typeface.createFromAsset(context.getAssets(), mTypeface));
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        // Clickable, sound and haptic feedback follow the selectable flag, and
        // drawableStateChanged only tracks presses when it is true.
        mSelectable = a.getBoolean(6, false);
        initSelectable(mSelectable);

        mBackgroundDrawable = a.getDrawable(4);
        mAlphaNormal = a.getInteger(1, ALPHA_UNKNOWN);
        mAlphaPressed = a.getInteger(2, ALPHA_UNKNOWN);
        mAlphaSelected = a.getInteger(3, ALPHA_UNKNOWN);
        mAlphaDisabled = a.getInteger(0, ALPHA_UNKNOWN);

        // A colour of 0 counts as no overlay, so a fully transparent overlay colour cannot be set
        // this way.
        final int skinOnImageColor = a.getColor(7, COLOR_IGNORE);
        if (skinOnImageColor != COLOR_IGNORE) {
            mSkinOnImageDrawable = new ColorDrawable(skinOnImageColor);
        }

        // The border colour defaults to 0 when the attribute is absent.
        setBottomBorderColor(a.getColor(5, COLOR_IGNORE));
        a.recycle();
    }

    /**
     * Initial Selectable
     *
     * @param selectable
     */
    private void initSelectable(boolean selectable) {
        setClickable(selectable);
        setSoundEffectsEnabled(selectable);
        setHapticFeedbackEnabled(selectable);
    }

    /**
     * Set Selectable
     *
     * @param selectable
     */
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
        initSelectable(mSelectable);
    }

    public void setRightBorderColor(@ColorInt int color) {
        mItemBehaviorDelegate.setRightBorderColor(color);
    }

    public void setBottomBorderColor(@ColorInt int color) {
        mItemBehaviorDelegate.setBottomBorderColor(color);
    }

    public void setAlphaNormal(int alpha) {
        mAlphaNormal = alpha;
    }

    public void setAlphaPressed(int alpha) {
        mAlphaPressed = alpha;
    }

    public void setAlphaSelected(int alpha) {
        mAlphaSelected = alpha;
    }

    public void setAlphaDisabled(int alpha) {
        mAlphaDisabled = alpha;
    }

    /**
     * A colour of 0 removes the overlay; any other colour replaces it with a new ColorDrawable.
     */
    public void setSkinOverImage(int skinColor) {
        if (skinColor == COLOR_IGNORE) {
            mSkinOnImageDrawable = null;
            return;
        }

        mSkinOnImageDrawable = new ColorDrawable(skinColor);

        // Bounds come from getDrawingRect, which includes the scroll offset, so the new drawable
        // is sized at once instead of waiting for the next layout.
        Rect rect = new Rect();
        getDrawingRect(rect);
        mSkinOnImageDrawable.setBounds(rect);
        invalidateDrawable(mSkinOnImageDrawable);
    }

    public void setBackgroundSrc(int resId) {
        if (resId == ID_RES_IGNORE) {
            setBackgroundSrc(null);
        } else {
            setBackgroundSrc(ViewUtils.getDrawable(resId));
        }
    }

    public void setBackgroundSrc(final Drawable drawable) {
        mBackgroundDrawable = drawable;

        if (mBackgroundDrawable != null) {
            Rect rect = new Rect();
            getDrawingRect(rect);
            mBackgroundDrawable.setBounds(rect);
            invalidateDrawable(mBackgroundDrawable);
        }
    }

    public Drawable getBackgroundSrc() {
        return mBackgroundDrawable;
    }

    public void startMarqueeWithDelay(final boolean marqueeRepeat) {
        startMarqueeWithDelay(marqueeRepeat, false);
    }

    public void startMarqueeWithDelay(final boolean marqueeRepeat, final boolean hasFocusAlways) {
        setSingleLine();
        setFocusAlways(false);
        setSelected(false);
        // Any marquee start still pending is cancelled before the new one is posted, so only the
        // last call takes effect; removeCallbacks with a null runnable, as on the first call,
        // removes nothing.
        mHandler.removeCallbacks(mLastRunnable);
        MarqueeRunnable runnable = new MarqueeRunnable(marqueeRepeat, hasFocusAlways);
        mHandler.postDelayed(runnable, MARQUEE_START_INTERVAL);
        mLastRunnable = runnable;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        super.setSelected(selected);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Presses are tracked only while the view is selectable, so draw never uses the pressed
        // alpha otherwise.
        if (mSelectable == false) {
            return;
        }

        final boolean lastPressed = mPressed;
        mPressed = false;
        // mPressed becomes true if state_pressed appears anywhere in the current drawable state.
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_pressed) {
                mPressed = true;
            }
        }

        // Trigger invalidate when  pressed state is changed
        if (lastPressed ^ mPressed) {
            invalidate();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The drawable bounds are refreshed on every layout as well as on each size change,
        // because getDrawingRect also depends on scrolling.
        changeDrawableRect();

        mWidth = r - l;
        mHeight = b - t;

        mRect.setEmpty();
        mRect.set(l, t, r, b);

        mItemBehaviorDelegate.layout(l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        changeDrawableRect();
    }

    protected void changeDrawableRect() {
        // Both extra drawables share the current drawing rectangle, so they cover the whole
        // visible area.
        Rect rect = new Rect();
        getDrawingRect(rect);

        if (mSkinOnImageDrawable != null) {
            mSkinOnImageDrawable.setBounds(rect);
        }

        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(rect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Only one alpha level is used per frame, in this order: disabled, pressed, selected,
        // normal; for example, a pressed and selected view with both levels set uses the pressed
        // level. Each level is a 0 to 255 alpha for a layer the size of the canvas.
        if (isEnabled() == false && mAlphaDisabled != ALPHA_UNKNOWN) {
            int saved = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlphaDisabled, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restoreToCount(saved);
        } else if (mPressed == true && mAlphaPressed != ALPHA_UNKNOWN) {
            int saved = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlphaPressed, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restoreToCount(saved);
        } else if (mSelected == true && mAlphaSelected != ALPHA_UNKNOWN) {
            int saved = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlphaSelected, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restoreToCount(saved);
        } else if (mAlphaNormal != ALPHA_UNKNOWN) {
            int saved = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlphaNormal, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restoreToCount(saved);
        } else {
            super.draw(canvas);
        }

        // The border is drawn outside any alpha layer, so it keeps full opacity in every state.
        mItemBehaviorDelegate.drawBorder(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background drawable is drawn before the text and the overlay after it, so the
        // overlay colour covers the text.
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.draw(canvas);
        }

        super.onDraw(canvas);

        if (mSkinOnImageDrawable != null) {
            mSkinOnImageDrawable.draw(canvas);
        }
    }

    public void setFocusAlways(boolean focusAlways) {
        mHasFocusAlways = focusAlways;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // With focus-always set, a loss of view focus never reaches the superclass; only focus
        // gains are passed on.
        if (mHasFocusAlways == false) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        } else {
            if (focused) {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (mHasFocusAlways == false) {
            super.onWindowFocusChanged(hasWindowFocus);
        } else {
            if (hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
            }
        }
    }

    @Override
    public boolean isFocused() {
        // A true result keeps the marquee running even when the view does not really hold focus.
        if (mHasFocusAlways == false) {
            return super.isFocused();
        } else {
            return true;
        }
    }

    class MarqueeRunnable implements Runnable {

        boolean forever = false;
        boolean hasFocusAlways = false;

        MarqueeRunnable(boolean marqueeForever, boolean focusAlways) {
            forever = marqueeForever;
            hasFocusAlways = focusAlways;
        }

        @Override
        public void run() {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 scrolls forever; 1 scrolls the text once.
            setMarqueeRepeatLimit(forever ? -1 : 1);
            setHorizontallyScrolling(true);
            setFocusAlways(hasFocusAlways);
            // Selecting the view is what starts the marquee; startMarqueeWithDelay cleared both
            // the selected flag and focus-always before posting this runnable.
            setSelected(true);
        }

    }

}
