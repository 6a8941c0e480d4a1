/*
 * Shows one mission stamp as a horizontal banner row of full parent width and fixed height, built
 * from an inflated layout with a thumbnail, title, date and arrow text. bindModel fills the image
 * and texts from a MissionStamp, loading the image through the owning fragment. bindDominantColor
 * recolors the background, bottom border and texts, and destroyView releases the image and clears
 * the texts.
 */
package com.linecorp.linemusic.android.contents.view.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MissionStampBannerView extends ItemBehaviorLinearLayout {
    private final Fragment mFragment;

    private final ImageViewEx mThumbnail;
    private final TextView mTitle;
    private final TextView mDate;
    private final TextView mArrow;

    public MissionStampBannerView(Fragment fragment) {
        super(fragment.getContext());
        // Held so that image loads are made through this fragment.
        mFragment = fragment;

        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        // With attachToRoot true the inflated children go into this layout and the returned view
        // is this layout, so the lookups below search its children.
        View view = inflater.inflate(R.layout.v3_common_missionstamp_layout, this, true);

        mThumbnail = (ImageViewEx) view.findViewById(R.id.thumbnail_image);
        mTitle = (TextView) view.findViewById(R.id.title_text);
        mDate = (TextView) view.findViewById(R.id.date_text);
        mArrow = (TextView) view.findViewById(R.id.arrow_text);

        // Fills the parent's width at a fixed height taken from a dimension resource.
        ViewUtils.setSize(
                this,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceHelper.getDimen(R.dimen.v3_mission_stamp_height));
    }

    public void bindModel(@NonNull MissionStamp model) {
        // Without an image, the thumbnail keeps whatever it showed before.
        if(model.image != null) {
            // The URL is chosen for the width set in the thumbnail's layout params.
            String url = model.image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnail));
            ImageHelper.loadImage(mFragment, mThumbnail, url);
        }

        mTitle.setText(model.missionTitle);
        // endDate is formatted into the stamp_date string resource.
        mDate.setText(ResourceHelper.getString(R.string.stamp_date, model.endDate));
    }

    public void bindDominantColor(@Nullable FontColorType fontColorType) {
        // A null type leaves the current colors in place.
        if(fontColorType == null) {
            return;
        }

        setBackgroundColor(fontColorType.itemOverlapColor);
        setBottomBorderColor(fontColorType.underlineColor);

        DominantHelper.setDominantColor(mTitle, fontColorType.textColor);
        DominantHelper.setDominantColor(mDate, fontColorType.subTextColor);
        DominantHelper.setDominantColor(mArrow, fontColorType.subTextColor);
    }

    /**
     * Left empty so that a press on the banner is not passed on to its children.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {}

    /**
     * Frees the thumbnail image and clears title and date; bindModel can fill them again.
     */
    public void destroyView() {
        ImageHelper.release(mThumbnail);
        mTitle.setText(null);
        mDate.setText(null);
    }
}
