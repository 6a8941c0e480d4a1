/*
 * Builds a toolbar with a top row (left button, title, shop button) and a coin-info row that
 * setHeightByContents shows or hides while resizing the whole view. The constructor inflates the
 * layout into this LinearLayout, caches the child views and starts in the compact state.
 * setCoinInfo fills the coin row. applyOnClickListener sends clicks from both buttons to one
 * listener. onLayout records the current size so that dispatchDraw can paint a thin line along the
 * bottom edge over the children, and some Toolbar types and targets are rejected with an
 * exception.
 */
package com.linecorp.linemusic.android.contents.view.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorFrameLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class CoinInfoTabToolbarLayout extends LinearLayout implements Toolbar {
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    // Toolbar
    private final ImageViewEx mLeftButton;
    private final TextView mTitleText;
    private final TextViewEx mShopButton;

    // coin info
    private final ItemBehaviorLinearLayout mCoinInfoViewGroup;
    private final TextViewEx mCoinBalance;
    private final TextViewEx mDescAmount;
    private final TextViewEx mDescExpiredDate;

    // ---------------------------------------------------------------------------------------//
    //
    // bottom line
    //
    // ---------------------------------------------------------------------------------------//
    private int mWidth;
    private int mHeight;
    private int mBottomLineTop;
    /**
     * Thickness of the bottom line, read once per instance; onLayout subtracts it from the height
     * to find where the line starts.
     */
    private final int mLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
    private final int mLineColor = ResourceHelper.getColor(R.color.v3_com01_20);

    public CoinInfoTabToolbarLayout(Context context) {
        super(context);

        // Children inflated into this view stack top to bottom.
        setOrientation(VERTICAL);

        // Inflate view
        View view = LayoutInflater.from(context).inflate(
                R.layout.v3_toolbar_coininfo_layout,
                this, true);

        // Toolbar
        final ItemBehaviorFrameLayout toolBarLayout =
                (ItemBehaviorFrameLayout) view.findViewById(R.id.toolbar_view);
        toolBarLayout.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com01_05));
        mLeftButton = (ImageViewEx) view.findViewById(R.id.toolbar_left_image_btn);
        mTitleText = (TextView) view.findViewById(R.id.toolbar_title);
        mShopButton = (TextViewEx) view.findViewById(R.id.toolbar_coin_shop_button);

        // coinInfoBar
        mCoinInfoViewGroup = (ItemBehaviorLinearLayout) view.findViewById(
                R.id.coininfo_layout);
        mCoinInfoViewGroup.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
        mCoinBalance = (TextViewEx) view.findViewById(R.id.coin_balance);
        mDescAmount = (TextViewEx) view.findViewById(R.id.coin_balance_desc_amount);
        mDescExpiredDate = (TextViewEx) view.findViewById(R.id.coin_balance_desc_expired_date);

        // default options
        mShopButton.setVisibility(View.VISIBLE);

        // 툴바의 높이를 지정 height = true => 높이 size 가 높음.
        setHeightByContents(false);
    }

    /**
     * Left empty so a pressed state on this container is not passed down to the buttons and title,
     * which keep their own pressed feedback.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // ignore.
    }

    // ---------------------------------------------------------------------------------------//
    //
    // Toolbar Interface
    //
    // ---------------------------------------------------------------------------------------//
    @Override
    public void setDominantColor(@ColorInt @Nullable Integer rgb,
                                 @Nullable FontColorType fontColorType) {
        // dominant color 를 지정하지 않는다.
    }

    @Override
    public void setType(@NonNull Type type) {
        // The listed types throw IllegalArgumentException; every other type is accepted and
        // changes nothing, because this layout has a fixed arrangement.
        switch (type) {
            case NONE_TITLE_NONE:
            case NONE_TITLE_TEXT:
            case NONE_TITLE_IMAGE:
            case NONE_TITLE_EIMAGE:
            case TEXT_NONE_IMAGE:
            case IMAGE_TITLE_IMAGE:
            case NONE_TITLE_IMAGE_EIMAGE:
            case TEXT_IMAGE_TITLE_IMAGE:
            case TEXT_IMAGE_TITLE_IMAGE_TEXT:
            case TEXT_IMAGE_TITLE_EIMAGE_IMAGE:
                throw new IllegalArgumentException("dose not support type");

            default:
        }
    }

    @Override
    @Nullable
    public View getView(@NonNull Target target) {
        // Only the left button and title are exposed; the shop button cannot be fetched here.
        switch (target) {
            case LEFT_BUTTON:
                return mLeftButton;

            case TITLE:
                return mTitleText;

            // Any other target throws, so callers must ask only for LEFT_BUTTON or TITLE.
            default:
                throw new IllegalArgumentException("dose not support target");
        }
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Guards a layout without a toolbar_title view, where findViewById would have left the
        // field null.
        if (mTitleText == null) {
            return;
        }

        mTitleText.setText(title);
    }

    @Override
    public void setTransientEffectEnabled(boolean enabled) {
        // ignore!
    }

    public void setHeightByContents(boolean height) {

        // Picks the coin-info height for true and the tab height for false; the width is always
        // MATCH_PARENT.
        ViewUtils.setHeight(this, height ? ResourceHelper.getDimen(
                R.dimen.v3_toolbar_coininfo_height) : ResourceHelper.getDimen(
                R.dimen.v3_toolbar_tab_height), ViewGroup.LayoutParams.MATCH_PARENT);

        // Row visibility follows the same flag, so in the compact height the coin row takes no
        // space instead of being clipped.
        if (height) {
            mCoinInfoViewGroup.setVisibility(View.VISIBLE);
        } else {
            mCoinInfoViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The balance is number-formatted on its own; amount and total are each number-formatted and
     * substituted, in that order, into the coin_division template; expiredDate is shown unchanged.
     */
    public void setCoinInfo(int balance, int amount, int total, String expiredDate) {
        mCoinBalance.setText(MessageUtils.numberFormat(balance));
        String s = MessageUtils.format(
                ResourceHelper.getString(R.string.coin_division),
                MessageUtils.numberFormat(amount),
                MessageUtils.numberFormat(total));
        mDescAmount.setText(s);
        mDescExpiredDate.setText(expiredDate);
    }

    @Override
    public void applyOnClickListener(View.OnClickListener listener) {
        // Both buttons share one listener, so the listener has to tell them apart by the clicked
        // view.
        mLeftButton.setOnClickListener(listener);
        mShopButton.setOnClickListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Bounds are converted to local size; for example a height of 100 and a line height of 2
        // put the line from y 98 to 100.
        mWidth = r - l;
        mHeight = b - t;
        mBottomLineTop = mHeight - mLineHeight;
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Children are drawn first so the line sits on top of them.
        super.dispatchDraw(canvas);

        // The save count is taken before saveLayer, so restoreToCount pops both the layer and this
        // save.
        int sc = canvas.save();
        int flags = Canvas.ALL_SAVE_FLAG;
        // The layer is bounded to the bottom strip, so drawColor, which fills everything drawable,
        // only colors that strip when the layer is composited back.
        canvas.saveLayer(0, mBottomLineTop, mWidth, mHeight, null, flags);
        canvas.drawColor(mLineColor);
        canvas.restoreToCount(sc);
    }
}
