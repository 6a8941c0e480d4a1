/*
 * Builds a search header that inflates its own layout and keeps references to the input text, the
 * filter button and a top banner. The layout sizes itself to a fixed height, plus the banner's
 * height while the banner is shown. One click listener is passed to the input field, the filter
 * button and the banner, so the listener must tell them apart by view. updateBanner chooses
 * whether the banner shows from the user's ticket and free-trial state, resizes the layout and
 * reports whether visibility changed, and getBannerType reads back the shown type. The Decorator
 * text, color and button setters and the layer offset callback are all left empty.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorConstraintLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.TopBannerLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class SearchDecoratorLayout extends ItemBehaviorConstraintLayout implements LayerViewLayout.OnOffsetChangedListener, Decorator {

    private TopBannerLayout mBannerLayout;
    private TextViewEx mInputTextView;
    private ImageViewEx mFilterBtn;
    /**
     * Holds what inflate returns with attachToRoot set to true, which is this layout itself, so
     * every height set through it resizes the whole decorator.
     */
    private View mParentView;

    public SearchDecoratorLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchDecoratorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchDecoratorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Every constructor calls init, so the child references are set before any other method
        // can run.
        mParentView = LayoutInflater.from(context).inflate(R.layout.v3_decorator_search_genre_layout, this, true);
        mBannerLayout = (TopBannerLayout) findViewById(R.id.banner_layout);
        // Base height with no banner; updateBanner reads the same dimension again and adds the
        // banner height to it, so both places must stay in step.
        int height = ResourceHelper.getDimen(R.dimen.v3_search_genre_decorator_height);
        ViewUtils.setHeight(mParentView, height, ViewGroup.LayoutParams.MATCH_PARENT);
        mInputTextView = (TextViewEx) findViewById(R.id.input_text);
        mFilterBtn = (ImageViewEx) findViewById(R.id.filter_btn);
    }

    /**
     * A single listener serves all three targets; the banner receives it through its own
     * applyOnClickListener rather than setOnClickListener.
     */
    public void applyOnClickListener(OnClickListener onClickListener) {
        mInputTextView.setOnClickListener(onClickListener);
        mFilterBtn.setOnClickListener(onClickListener);
        mBannerLayout.applyOnClickListener(onClickListener);
    }

    @Override
    public void setDominantColor(@Nullable Integer startColor, @Nullable FontColorType fontColorType) {
        // no operation
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // no operation
    }

    @Override
    public void setDescription(@Nullable CharSequence description) {
        // no operation
    }

    /**
     * The selected state marks whether a filter is active; the null check only matters if the
     * inflated layout has no filter_btn view.
     */
    public void enableFilter(boolean isEnable) {
        if(mFilterBtn != null) {
            mFilterBtn.setSelected(isEnable);
        }
    }

    @Override
    public void setButtonText(@Nullable CharSequence text) {
        // no operation
    }

    @Override
    public void setSubDescription(@Nullable CharSequence description) {
        // no operation
    }

    @Override
    public void setSubButtonText(@Nullable CharSequence text) {
        // no operation
    }

    @Override
    public void setButtonSelected(boolean isSelect) {
        // no operation
    }

    @Override
    public void setSubButtonSelected(boolean isSelect) {
        // no operation
    }

    @Override
    public void setButtonBackground(int resId) {
        // no operation
    }

    @Override
    public void setButtonVisibility(int visibility) {
        // no operation
    }

    @Override
    public void setButtonCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // no operation
    }

    @Override
    public void setButtonEnabled(boolean isEnable) {
        // no operation
    }

    /**
     * Returns true only when the banner's visibility actually flips. For example, with a base
     * height of 100 and banner layout-params height 40, showing the banner sets the height to 140,
     * and hiding it sets the height back to 100.
     */
    public boolean updateBanner() {
        boolean isChanged = true;
        int bannerHeight = 0;
        int height = ResourceHelper.getDimen(R.dimen.v3_search_genre_decorator_height);

        UserManager userManager = UserManager.getInstance();
        // The banner shows only when the user has no active ticket and a free trial can still be
        // bought.
        if(!userManager.isAvailableActiveTicket() && userManager.isFreeTrialPurchasable()) {
            // Banner already visible: the height is still set again below, but no change is
            // reported.
            if(mBannerLayout.getVisibility() == View.VISIBLE) {
                isChanged = false;
            }

            // The type is set to RFT on every call, even when the banner was already visible.
            mBannerLayout.setType(TopBannerLayout.Type.RFT);
            bannerHeight = ViewUtils.getLayoutParamsHeight(mBannerLayout);
            mBannerLayout.setVisibility(View.VISIBLE);
        } else {
            // In this branch bannerHeight stays 0, so the layout returns to the base height.
            if(mBannerLayout.getVisibility() == View.GONE) {
                isChanged = false;
            }
            mBannerLayout.setVisibility(View.GONE);
        }

        height += bannerHeight;
        ViewUtils.setHeight(mParentView, height, ViewGroup.LayoutParams.MATCH_PARENT);
        return isChanged;
    }

    /**
     * Returns null whenever the banner is not VISIBLE, so GONE and INVISIBLE both count as no
     * banner.
     */
    public TopBannerLayout.Type getBannerType() {
        TopBannerLayout.Type type = null;
        if(mBannerLayout.getVisibility() == View.VISIBLE) {
            type = mBannerLayout.getType();
        }
        return type;
    }

    @Override
    public void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight) {
        // no operation
    }
}
