/*
 * Draws one cell of a two-column grid used to edit the taste artist list. The Type fixed at
 * construction sets up the cell once. ADD shows a static add icon with a border and no delete
 * button, CHECK hides the delete button and shows a check mark on selected artists, and DELETE
 * keeps the delete button. The constructor makes the image square from the screen width and sets
 * the vertical padding. onBindView sets the horizontal padding by column and stores the position
 * as a view tag. For every type except ADD it also loads the artist image, and in CHECK mode it
 * adds a top margin.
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
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemMyTasteArtistEditLayout extends RecyclerViewEx.ViewHolderEx<MyTasteArtist> {

    public enum Type { DELETE, ADD, CHECK }

    /**
     * Used both to split the screen width and to pick the column from itemPosition.
     */
    private static final int COLUMN_COUNT = 2;

    private final Fragment mFragment;

    private final View mContentLayout;
    private final ImageViewEx mImageView;
    private final ImageViewEx mDeleteButton;
    private final ImageViewEx mCheckButton;
    private final TextView mTitleText;
    private final int mSideMargin;
    private final int mMiddleMargin;

    private final Type mType;

    public static ItemMyTasteArtistEditLayout newInstance(Fragment fragment,
                                                          ViewGroup viewGroup,
                                                          Type type,
                                                          boolean opacity) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.v3_item_my_taste_artist_edit_coverart_layout, viewGroup, false);
        return new ItemMyTasteArtistEditLayout(fragment, view, type, opacity);
    }

    public ItemMyTasteArtistEditLayout(Fragment fragment,
                                       View contentLayout,
                                       Type type,
                                       boolean opacity) {
        super(contentLayout, null);

        mFragment = fragment;
        mType = type;

        mContentLayout = contentLayout;
        mImageView = (ImageViewEx) contentLayout.findViewById(R.id.cover_image);
        mDeleteButton = (ImageViewEx) contentLayout.findViewById(R.id.delete_btn);
        mCheckButton = (ImageViewEx) contentLayout.findViewById(R.id.check_btn);
        mTitleText = (TextView) contentLayout.findViewById(R.id.title_text);

        mSideMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_artist_side_margin);
        mMiddleMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_artist_middle_margin);

        // Half the screen width minus both paddings of the cell. For example, a width of 1080 with
        // a side margin of 48 and a middle margin of 24 gives 540 - 72 = 468 pixels on each side.
        int imageSize = DisplayUtils.getCurrentWidth() / COLUMN_COUNT - (mSideMargin + mMiddleMargin);
        ViewUtils.setSize(mImageView, imageSize, imageSize);

        int topPadding = 0;
        // With opacity set, the bottom padding equals the side margin. Otherwise it is twice the
        // middle margin.
        int bottomPadding = opacity ? mSideMargin : mMiddleMargin * 2;
        ViewUtils.setTopBottomPadding(mContentLayout, topPadding, bottomPadding);

        // The add icon is set only here. onBindView never loads an image for ADD, so the icon is
        // never replaced.
        if (mType == Type.ADD) {
            mImageView.setImageResource(R.drawable.icon_mytaste_addartist);
            mImageView.setSkinOverImage(0);
            mImageView.setBorderColor(ResourceHelper.getColor(R.color.v3_com06),
                    ResourceHelper.getDimen(R.dimen.v3_my_taste_artist_add_border_size));
            mTitleText.setTextColor(ResourceHelper.getColor(R.color.v3_color44));
            mDeleteButton.setVisibility(View.GONE);

        } else if (mType == Type.CHECK) {
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindView(@Nullable MyTasteArtist model, int position, int itemPosition) {
        View itemView = getItemView();
        // The adapter position is stored under tag_position on the item view for code that later
        // reads the view.
        itemView.setTag(R.id.tag_position, position);

        // Left or right padding is chosen from itemPosition, the cell's index within its own
        // section, not from position. An even itemPosition puts the wide margin on the left.
        if (itemPosition % COLUMN_COUNT == 0) {
            ViewUtils.setLeftRightPadding(mContentLayout, mSideMargin, mMiddleMargin);

        } else {
            ViewUtils.setLeftRightPadding(mContentLayout, mMiddleMargin, mSideMargin);
        }

        if (mType != Type.ADD) {
            // The width is read back from the layout params set in the constructor, so the
            // requested image fits the square cell.
            int imageSize = ViewUtils.getLayoutParamsWidth(mImageView);
            Image image = model.image;
            // A missing image gives a null URL, and the load is still called rather than skipped.
            String url = (image == null) ? null : image.getObsUrl(imageSize);
            ImageHelper.loadImage(mFragment, mImageView, url);

            if (mType == Type.CHECK) {
                // The check mark is hidden explicitly when an artist is not selected, because
                // reused holders may still show it.
                mCheckButton.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);

                // In CHECK mode a top margin is added only on the section's first row, where
                // itemPosition is below two.
                int topMargin = itemPosition < COLUMN_COUNT ? mSideMargin : 0;
                ViewUtils.setTopMargin(mContentLayout, topMargin);
            }
        }

        // The name is set for every type, including ADD.
        mTitleText.setText(model.name);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The delete button is listed for every type, including ADD and CHECK, where it is hidden.
        return new View[]{
                mDeleteButton,
                getItemView()
        };
    }
}
