/*
 * Draws the header of a taste category screen: a title, a description and a category label. The
 * label can show an open or closed arrow. Offset changes from the enclosing layer view fade the
 * three text views out, using an alpha worked out in getAlphaColor, while any other children stay
 * fully opaque. Clicks landing on the header itself are absorbed, and only the category label
 * passes clicks on to the caller's listener.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;

public class MyTasteCategoryDecoratorLayout extends ItemBehaviorLinearLayout implements LayerViewLayout.OnOffsetChangedListener, Decorator {
    /**
     * This is the starting alpha for the text, out of 255. It is used whenever the offset is still
     * below FADE_EFFECT_TRIGGER.
     */
    final int OPACITY_SEMI_TRANSPARENT = 230;
    /**
     * Each pixel of offset past the trigger takes 0.75 off the alpha.
     */
    final float FADE_IMAGE_FACTOR = 0.75f;
    final int FADE_EFFECT_TRIGGER = 5;

    private TextView mTitle;
    private TextView mDescription;
    private TextView mCategory;

    private int mAlphaColor;
    /**
     * Filled in onLayout; drawChild uses its width and height as the bounds of the fading layer,
     * and onLayerOffsetChanged passes it to invalidate.
     */
    private final Rect mRect = new Rect();

    public MyTasteCategoryDecoratorLayout(Context context) {
        super(context);
        init(context);
    }

    public MyTasteCategoryDecoratorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyTasteCategoryDecoratorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        View parentView = LayoutInflater.from(context).inflate(R.layout.v3_decorator_my_taste_artist_add_layout, this, true);

        // title
        mTitle = (TextView) parentView.findViewById(R.id.title_text);

        // 부타이틀
        mDescription = (TextView) parentView.findViewById(R.id.description_text);

        // 카테고리 텍스트
        mCategory = (TextView) parentView.findViewById(R.id.category_text);

        setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com03));

        // 클릭 처리 차단
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void setButtonText(@Nullable CharSequence text) {

    }

    @Override
    public void setSubButtonText(@Nullable CharSequence text) {
    }

    @Override
    public void setDescription(@Nullable CharSequence text) {
        mDescription.setText(text);
    }

    @Override
    public void setTitle(@Nullable CharSequence text) {
        // The title goes into the category label; mTitle is never given text here and is used only
        // to pick which children fade.
        mCategory.setText(text);
    }

    @Override
    public void setDominantColor(@ColorInt @Nullable Integer dominantColor, @Nullable FontColorType fontColorType) {

    }

    @Override
    public void applyOnClickListener(OnClickListener listener) {
        // Only the category label takes the caller's listener; the header's own empty listener
        // still handles every other tap.
        mCategory.setOnClickListener(listener);
    }

    @Override
    public void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight) {
        // The alpha is driven by how far the layer height is past the content's top margin.
        mAlphaColor = getAlphaColor(layerHeight - topMargin);

        // Invalidating is what makes drawChild run again with the new mAlphaColor.
        invalidate(mRect);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mRect.setEmpty();
        mRect.set(l, t, r, b);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;

        // The three text views are drawn into an offscreen layer that uses mAlphaColor, so each
        // one fades as a whole.
        if (child == mTitle || child == mDescription || child == mCategory) {
            int layer = canvas.save();
            canvas.saveLayerAlpha(0f, 0f, mRect.width(), mRect.height(), mAlphaColor, Canvas.ALL_SAVE_FLAG);
            more = super.drawChild(canvas, child, drawingTime);
            // Restoring to the count saved before saveLayerAlpha removes both the layer and the
            // save in one step, so the canvas state is not left unbalanced.
            canvas.restoreToCount(layer);
        } else {
            more = super.drawChild(canvas, child, drawingTime);

        }

        return more;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setButtonCompoundDrawablesWithIntrinsicBounds(int leftId, int topId, int rightId, int bottomId) {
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
    public void setSubDescription(@Nullable CharSequence text) {
    }

    @Override
    public void setButtonBackground(int resid) {
    }

    public void setOpenable(boolean openable) {
        // A true value shows the open-layer arrow at the right of the label, and a false value
        // shows the close-layer arrow.
        mCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                openable ?
                        R.drawable.bt_mytaste_openlayer : R.drawable.bt_mytaste_closelayer
                , 0);
    }

    /**
     * Turns the offset into an alpha. Below 5 it returns 230. A diff of 100 gives 230 - 75 = 155,
     * a diff of 306 gives 230 - 229 = 1, and from 307 upward the value reaches 0 and is held
     * there.
     */
    private int getAlphaColor(int diff) {
        // 문턱 값 이하인 경우
        if (diff < FADE_EFFECT_TRIGGER) {
            return OPACITY_SEMI_TRANSPARENT;
        }

        // 오프셋 값 초과인 경우
        int color = OPACITY_SEMI_TRANSPARENT - (int) (diff * FADE_IMAGE_FACTOR);
        color = color <= 0 ? 0 : color;

        return color;
    }
}
