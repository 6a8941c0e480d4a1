/*
 * Stacks a GeneralToolbarLayout above a TabLayout in a vertical LinearLayout and exposes them
 * through Toolbar.Tab. Title, type, color, click and layer-offset calls go unchanged to the inner
 * toolbar. Tab mode and tab visibility act on the TabLayout, and visibility also switches this
 * view between tab height and plain toolbar height. It records its size in onLayout and paints its
 * own bottom line in dispatchDraw. Selectable and non-selectable modes swap the inner toolbar's
 * line color.
 */
package com.linecorp.linemusic.android.contents.view.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class GeneralTabToolbarLayout extends LinearLayout implements Toolbar.Tab, LayerViewLayout.OnOffsetChangedListener {

    private final GeneralToolbarLayout mGeneralToolbarLayout;
    private final TabLayout mTabLayout;

    // ---------------------------------------------------------------------------------------//
    //
    // bottom line
    //
    // ---------------------------------------------------------------------------------------//
    private int mWidth;
    private int mHeight;
    private int mBottomLineTop;
    /**
     * This view's own bottom line, separate from the lineColor handed to the inner toolbar.
     */
    private final int mLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
    private final int mLineColor = ResourceHelper.getColor(R.color.v3_com01_20);

    public GeneralTabToolbarLayout(Context context) {
        // Uses the standard tab layout and gives the inner toolbar the com01_05 line color, the
        // same color onNonSelectableMode restores.
        this(
                context,
                R.layout.v3_toolbar_general_tab_layout,
                ResourceHelper.getColor(R.color.v3_com01_05));
    }

    /**
     * layoutResId must contain a GeneralToolbarLayout with id general_tool_bar and a TabLayout
     * with id tab_layout, because both are cast and used right away.
     */
    public GeneralTabToolbarLayout(Context context,
                                   @LayoutRes int layoutResId,
                                   @ColorInt int lineColor) {
        super(context);

        setOrientation(VERTICAL);

        // Inflate view
        final View view = LayoutInflater.from(context).inflate(
                layoutResId, this, true);

        // Toolbar
        mGeneralToolbarLayout = (GeneralToolbarLayout) view.findViewById(R.id.general_tool_bar);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        // Default
        setTabMode(Mode.FIXED);

        // The initial height assumes the tabs are visible; setTabVisibility changes it later.
        ViewUtils.setHeight(this, ResourceHelper.getDimen(R.dimen.v3_toolbar_tab_height), ViewGroup.LayoutParams.MATCH_PARENT);
        mGeneralToolbarLayout.setLineColor(lineColor);
        // The inner toolbar's own click handling is removed so that taps on it reach this view's
        // empty listener.
        mGeneralToolbarLayout.setOnClickListener(null);
        mGeneralToolbarLayout.setClickable(false);

        // swallow clicks on the toolbar area
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    // ---------------------------------------------------------------------------------------//
    //
    // Toolbar.Tab Interface
    //
    // ---------------------------------------------------------------------------------------//
    @Override
    public void setTabMode(@NonNull Mode mode) {
        // Modes other than FIXED and SCROLLABLE leave the tab mode as it is.
        switch (mode) {
            case FIXED:
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;

            case SCROLLABLE:
                mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                break;

            default:
                break;
        }
    }

    // ---------------------------------------------------------------------------------------//
    //
    // Toolbar Interface
    //
    // ---------------------------------------------------------------------------------------//
    @Override
    public void setDominantColor(@ColorInt @Nullable Integer rgb,
                                 @Nullable FontColorType fontColorType) {
        mGeneralToolbarLayout.setDominantColor(rgb, fontColorType);
    }

    @Override
    public void setType(@NonNull Type type) {
        mGeneralToolbarLayout.setType(type);
    }

    @Override
    @Nullable
    public View getView(@NonNull Target target) {
        return mGeneralToolbarLayout.getView(target);
    }

    @Override
    public void setTitle(CharSequence title) {
        mGeneralToolbarLayout.setTitle(title);
    }

    @Override
    public void applyOnClickListener(View.OnClickListener listener) {
        mGeneralToolbarLayout.applyOnClickListener(listener);
    }

    @Override
    public void setTransientEffectEnabled(boolean enabled) {
        mGeneralToolbarLayout.setTransientEffectEnabled(enabled);
    }

    // ---------------------------------------------------------------------------------------//
    //
    // LayerViewLayout.OnOffsetChangedListener Interface
    //
    // ---------------------------------------------------------------------------------------//
    @Override
    public void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight) {
        // Offsets are passed on unchanged so the inner toolbar reacts to layer scrolling by
        // itself.
        mGeneralToolbarLayout.onLayerOffsetChanged(fromUser, layerHeight, layerHeights, topMargin, layerMinHeight);
    }

    @Override
    public void setTabVisibility(int visibility) {
        // Any value other than VISIBLE, including INVISIBLE, selects the shorter toolbar height,
        // so hidden tabs take no space.
        mTabLayout.setVisibility(visibility);

        // tab visibility 값에 따라 height 를 변경해 준다.
        ViewUtils.setHeight(this,
                visibility == View.VISIBLE ?
                        ResourceHelper.getDimen(R.dimen.v3_toolbar_tab_height) :
                        ResourceHelper.getDimen(R.dimen.v3_toolbar_height),
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Local size is kept for dispatchDraw; the line starts one line height above the bottom.
        mWidth = r - l;
        mHeight = b - t;
        mBottomLineTop = mHeight - mLineHeight;
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Drawn after the children so the line stays on top.
        super.dispatchDraw(canvas);

        int sc = canvas.save();
        int flags = Canvas.ALL_SAVE_FLAG;
        // The layer is limited to the bottom strip, so drawColor only colors that strip once
        // restoreToCount composites it.
        canvas.saveLayer(0, mBottomLineTop, mWidth, mHeight, null, flags);
        canvas.drawColor(mLineColor);
        canvas.restoreToCount(sc);
    }

    @Override
    public void onSelectableMode() {
        // Uses the same color as this view's own bottom line.
        mGeneralToolbarLayout.setLineColor(ResourceHelper.getColor(R.color.v3_com01_20));
    }

    @Override
    public void onNonSelectableMode() {
        // Goes back to the line color that the default constructor sets.
        mGeneralToolbarLayout.setLineColor(ResourceHelper.getColor(R.color.v3_com01_05));
    }
}
