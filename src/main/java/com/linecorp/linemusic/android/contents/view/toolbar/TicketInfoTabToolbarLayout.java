/*
 * A fixed toolbar for ticket info. It inflates a layout with a left image button, a title, a right
 * text button and a ticket info block below them. setHeightByContents switches between the tab
 * height and the taller ticket-info height, and shows or hides the ticket block to match. onLayout
 * records the view bounds, and dispatchDraw uses them to paint a thin line across the bottom edge
 * over the children. Calls to set the colour or the transient effect are ignored.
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
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorFrameLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * 이용권 정보
 */
public class TicketInfoTabToolbarLayout extends LinearLayout implements Toolbar {

    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    private final ImageViewEx mLeftButton;
    private final TextView mTitleText;
    private final TextView mRightText;

    private final ItemBehaviorLinearLayout mTicketInfoViewGroup;
    private final TextView mTicketText;
    private final TextView mTicketDescriptionText;
    private final TextView mTicketSubDescriptionText;
    private final TextView mTicketCancelButton;

    /**
     * Thickness and colour of the bottom line painted in dispatchDraw, resolved once when the
     * instance is created.
     */
    private final int mLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
    private final int mLineColor = ResourceHelper.getColor(R.color.v3_com01_20);

    /**
     * Set in onLayout and read by dispatchDraw; before the first layout they are zero, so the line
     * strip is empty.
     */
    private int mWidth;
    private int mHeight;
    private int mBottomLineTop;

    public TicketInfoTabToolbarLayout(final Context context) {
        super(context);
        setOrientation(VERTICAL);

        // Inflated with attachToRoot true, so the children join this layout and the lookups below
        // search them.
        final View view = LayoutInflater.from(context).inflate(R.layout.v3_toolbar_ticketinfo_layout, this, true);
        final ItemBehaviorFrameLayout toolbarView = (ItemBehaviorFrameLayout) view.findViewById(R.id.toolbar_view);

        toolbarView.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com01_05));

        mLeftButton = (ImageViewEx) view.findViewById(R.id.toolbar_left_image_btn);
        mTitleText = (TextView) view.findViewById(R.id.toolbar_title);
        mRightText = (TextView) view.findViewById(R.id.toolbar_right_text_btn);

        mTicketInfoViewGroup = (ItemBehaviorLinearLayout) view.findViewById(R.id.ticketinfo_layout);
        mTicketInfoViewGroup.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));

        mTicketText = (TextView) view.findViewById(R.id.ticketinfo_title);
        mTicketDescriptionText = (TextView) view.findViewById(R.id.ticketinfo_description);
        mTicketSubDescriptionText = (TextView) view.findViewById(R.id.ticketinfo_sub_description);
        mTicketCancelButton = (TextView) view.findViewById(R.id.ticketinfo_cancel_button);

        // set default height
        setHeightByContents(false);
    }

    @Override
    public void setDominantColor(@ColorInt @Nullable final Integer color, @Nullable final FontColorType fontColorType) {
        // nothing
    }

    @Override
    public void setType(@NonNull final Type type) {
        // The arrangement is fixed by the inflated layout, so the listed types throw; any other
        // type falls through and changes nothing.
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
        }
    }

    @Nullable
    @Override
    public View getView(@NonNull final Target target) {
        // Only these three targets are available; any other target throws rather than returning
        // null, so callers must not ask for it.
        switch (target) {
            case LEFT_BUTTON:
                return mLeftButton;

            case TITLE:
                return mTitleText;

            case RIGHT_TEXT:
                return mRightText;

            default:
                throw new IllegalArgumentException("dose not support target");
        }
    }

    @Override
    public void setTitle(@Nullable final CharSequence title) {
        // The guard only matters if the inflated layout has no toolbar_title view.
        if (mTitleText == null) {
            return;
        }

        mTitleText.setText(title);
    }

    @Override
    public void setTransientEffectEnabled(final boolean enabled) {
        // nothing
    }

    /**
     * 컨텐츠에 맞는 높이로 동적으로 변경
     */
    public void setHeightByContents(boolean ticketInfo) {
        // True picks the ticket-info height and false picks the tab height; the constructor passes
        // false, so the toolbar starts collapsed with the ticket block gone.
        ViewUtils.setHeight(this,
                (ticketInfo
                        ? ResourceHelper.getDimen(R.dimen.v3_toolbar_ticketinfo_height)
                        : ResourceHelper.getDimen(R.dimen.v3_toolbar_tab_height)),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Visibility follows the same flag, so the extra height always has the ticket block to
        // fill it.
        if (ticketInfo) {
            mTicketInfoViewGroup.setVisibility(VISIBLE);
        } else {
            mTicketInfoViewGroup.setVisibility(GONE);
        }
    }

    /**
     * 이용권 컨텐츠 변경
     */
    public void setTicketInfo(CharSequence text, CharSequence description, CharSequence subDescription) {
        mTicketText.setText(text);
        mTicketDescriptionText.setText(description);
        mTicketSubDescriptionText.setText(subDescription);
    }

    /**
     * 해지 컨텐츠 변경
     */
    public void setCancelButton(CharSequence text, OnClickListener listener) {
        // Made visible on every call, so it appears even when it was hidden before.
        mTicketCancelButton.setVisibility(VISIBLE);

        mTicketCancelButton.setText(text);
        mTicketCancelButton.setOnClickListener(listener);
    }

    /**
     * 해지 컨텐트 숨기기
     */
    public void hideCancelButton() {
        // Reuses setCancelButton to clear the text and the listener, then hides the button again,
        // since that call made it visible.
        setCancelButton(null, null);

        mTicketCancelButton.setVisibility(GONE);
    }

    @Override
    public void applyOnClickListener(final OnClickListener listener) {
        // Both buttons share one listener, which must tell them apart by the view it receives; the
        // title gets no listener.
        mLeftButton.setOnClickListener(listener);
        mRightText.setOnClickListener(listener);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // For example, a height of 100 and a line height of 2 put the line strip from 98 to 100.
        mWidth = r - l;
        mHeight = b - t;
        mBottomLineTop = mHeight - mLineHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Runs after the children are drawn, so the line sits on top of them. saveLayer clips to
        // the bottom strip, so drawColor fills only that strip. restoreToCount(sc) then pops both
        // the save and the layer.
        final int sc = canvas.save();
        canvas.saveLayer(0, mBottomLineTop, mWidth, mHeight, null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawColor(mLineColor);
        canvas.restoreToCount(sc);
    }

    /**
     * Left empty so that pressing the toolbar does not pass the pressed state on to its children.
     */
    @Override
    protected void dispatchSetPressed(final boolean pressed) {
        // do nothing
    }

}
