/*
 * Builds a two-line banner in code, fills it from a LineTicketInfo and recolours it from a
 * FontColorType. bindModel and bindDominantColor touch separate properties, so either can run
 * first. destroyView clears only the texts and leaves the colours as they were.
 */
package com.linecorp.linemusic.android.contents.view.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.LineTicketInfo;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * The concert ticket banner of the album and artist screens: the ticket's title on one line, and
 * its venue and dates on the next. It is laid out like {@link MissionStampBannerView}.
 */
public class TicketBannerView extends ItemBehaviorLinearLayout {

    private final TextView mTitle;
    private final TextView mDescription;

    public TicketBannerView(Fragment fragment) {
        super(fragment.getContext());

        // Vertical orientation puts the title above the description; both are left-aligned, and
        // the block is centred vertically within the fixed height.
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.setOrientation(LinearLayout.VERTICAL);
        final int padding = ResourceHelper.getDimen(R.dimen.v3_toolbar_title_default_side_padding);
        this.setPadding(padding, 0, padding, 0);

        mTitle = new TextView(fragment.getContext());
        // One line with an end ellipsis keeps long text from needing more than the banner's fixed
        // height.
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setTextColor(ResourceHelper.getColor(R.color.v3_com01));
        addView(mTitle);

        mDescription = new TextView(fragment.getContext());
        mDescription.setSingleLine(true);
        mDescription.setEllipsize(TextUtils.TruncateAt.END);
        mDescription.setTextColor(ResourceHelper.getColor(R.color.v3_com01_60));
        addView(mDescription);

        // The height reuses the mission stamp banner's dimension, so both banners have the same
        // size.
        ViewUtils.setSize(
                this,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceHelper.getDimen(R.dimen.v3_mission_stamp_height));
    }

    public void bindModel(@NonNull LineTicketInfo model) {
        mTitle.setText(model.title);

        // The description uses whichever parts exist: venue V and date D give "V | D", and a lone
        // venue or lone date is shown alone. When the venue is empty, the date is set even if it
        // is empty too.
        final String date = model.getDate();
        if (TextUtils.isEmpty(model.venue)) {
            mDescription.setText(date);
        } else if (TextUtils.isEmpty(date)) {
            mDescription.setText(model.venue);
        } else {
            mDescription.setText(model.venue + " | " + date);
        }
    }

    public void bindDominantColor(@Nullable FontColorType fontColorType) {
        // Null leaves the current colours unchanged.
        if (fontColorType == null) {
            return;
        }

        setBackgroundColor(fontColorType.itemOverlapColor);
        setBottomBorderColor(fontColorType.underlineColor);

        DominantHelper.setDominantColor(mTitle, fontColorType.textColor);
        DominantHelper.setDominantColor(mDescription, fontColorType.subTextColor);
    }

    /**
     * Left empty so the banner's pressed state is not passed on to its child text views.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {}

    /**
     * Clears the texts; bindModel must be called again before the view is reused.
     */
    public void destroyView() {
        mTitle.setText(null);
        mDescription.setText(null);
    }
}
