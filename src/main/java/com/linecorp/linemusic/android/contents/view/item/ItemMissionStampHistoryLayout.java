/*
 * Binds a MissionStamp into a row with a thumbnail, a title and a date. The fragment given to the
 * factory is kept and passed to the image loader on each bind. The row's button is the only
 * clickable view, and the root gets a bottom border through ItemBehavior. Recycling releases the
 * image and clears both texts.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemMissionStampHistoryLayout extends RecyclerViewEx.ViewHolderEx<MissionStamp> {
    public static ItemMissionStampHistoryLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_mission_stamp_history_layout, parent, false);
        return new ItemMissionStampHistoryLayout(itemView, fragment);
    }

    private final Fragment mFragment;
    private final ImageViewEx mThumbnailImage;
    private final TextView mTitleText;
    private final TextView mDateText;
    private final TextView mLineButton;

    public ItemMissionStampHistoryLayout(View itemView, Fragment fragment) {
        super(itemView, null);
        mFragment = fragment;

        mThumbnailImage = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mDateText = (TextView) itemView.findViewById(R.id.date_text);
        mLineButton = (TextView) itemView.findViewById(R.id.item_line_btn);
        // The inflated root must implement ItemBehavior or this cast throws ClassCastException.
        ItemBehavior itemBehavior = (ItemBehavior) itemView;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{mLineButton};
    }

    @Override
    public void onBindView(@Nullable MissionStamp model, int position, int positionByViewType) {
        // A null model returns early and leaves the previous image and text in place.
        if(model == null) { return; }

        // The URL is requested at the thumbnail's layout-params width. A stamp without an image
        // passes a null URL to the loader.
        String imageUrl = (model.image == null) ? null : model.image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnailImage));
        ImageHelper.loadImage(mFragment, mThumbnailImage, imageUrl);

        mTitleText.setText(model.stampName);
        // created is shown as the stored string, without date formatting.
        mDateText.setText(model.created);
    }

    @Override
    public void onViewRecycled() {
        // The image is released before the view is reused, so a late load cannot show on another
        // row.
        ImageHelper.release(mThumbnailImage);
        mTitleText.setText(null);
        mDateText.setText(null);
    }
}
