/*
 * Draws one cell of a two-column grid of taste artists, with a cover image, a percentage and a
 * name. The constructor sizes the cover as a square from the screen width and sets the vertical
 * padding from the opacity flag. onBindView picks the horizontal padding by column, stores the
 * position as a view tag, loads the cover at the measured width and shows the artist's ratio as a
 * whole percentage. The whole cell is the only clickable view.
 */
package com.linecorp.linemusic.android.contents.view.mytaste;

import android.content.Context;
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
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemMyTasteArtistLayout extends RecyclerViewEx.ViewHolderEx<MyTasteArtist> {

    private static final int COLUMN_COUNT = 2;

    private final Fragment mFragment;

    private final View mContentLayout;
    private final ImageViewEx mImageView;
    private final TextView mPercentageText;
    private final TextView mTitleText;
    private final int mSideMargin;
    private final int mMiddleMargin;

    public static ItemMyTasteArtistLayout newInstance(Fragment fragment,
                                                      ViewGroup viewGroup,
                                                      boolean opacity) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.v3_item_my_taste_artist_coverart_layout, viewGroup, false);
        return new ItemMyTasteArtistLayout(fragment, view, opacity);
    }

    public ItemMyTasteArtistLayout(Fragment fragment,
                                   View contentLayout,
                                   boolean opacity) {
        super(contentLayout, null);

        mFragment = fragment;

        mContentLayout = contentLayout;
        mImageView = (ImageViewEx) contentLayout.findViewById(R.id.cover_image);
        mPercentageText = (TextView) contentLayout.findViewById(R.id.percentage_text);
        mTitleText = (TextView) contentLayout.findViewById(R.id.title_text);

        mSideMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_artist_side_margin);
        mMiddleMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_artist_middle_margin);

        // Same formula as the edit grid cell: half the screen width minus the side and middle
        // margins.
        int imageSize = DisplayUtils.getCurrentWidth() / COLUMN_COUNT - (mSideMargin + mMiddleMargin);
        ViewUtils.setSize(mImageView, imageSize, imageSize);

        int topPadding = 0;
        // With opacity set, the bottom padding equals the side margin. Otherwise it is twice the
        // middle margin.
        int bottomPadding = opacity ? mSideMargin : mMiddleMargin * 2;
        ViewUtils.setTopBottomPadding(mContentLayout, topPadding, bottomPadding);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindView(@Nullable MyTasteArtist model, int position, int itemPosition) {
        View itemView = getItemView();
        itemView.setTag(R.id.tag_position, position);

        // The padding side depends on itemPosition parity, not on position.
        if (itemPosition % COLUMN_COUNT == 0) {
            ViewUtils.setLeftRightPadding(mContentLayout, mSideMargin, mMiddleMargin);

        } else {
            ViewUtils.setLeftRightPadding(mContentLayout, mMiddleMargin, mSideMargin);
        }

        // The square width set in the constructor decides the image size to request.
        int imageSize = ViewUtils.getLayoutParamsWidth(mImageView);
        // model.image must be non-null here, because getObsUrl is called on it directly.
        String url = model.image.getObsUrl(imageSize);
        ImageHelper.loadImage(mFragment, mImageView, url);

        // The int cast cuts off the fraction toward zero, so a ratio of 0.756 gives 75.6 and shows
        // "75". No percent sign is added here.
        String percentage = String.valueOf((int) (model.ratio * 100.0F));
        mPercentageText.setText(percentage);

        mTitleText.setText(model.name);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                getItemView()
        };
    }
}
