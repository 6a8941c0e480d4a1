/*
 * Binds a Playlist into a fixed-width card of a horizontal list, with a multi-image thumbnail,
 * title, optional description and an info line of track count and update time. The factory
 * inflates the card, and the constructor sizes the thumbnail area and the card from
 * RECOMMEND_SINGLE_SIZE. onBindView picks how the thumbnail images are requested and scaled from
 * the playlist type and image count. onViewRecycled releases the images and clears the texts, and
 * it also runs when a null playlist is bound.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;

public class ItemRecommendLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {
    private final Fragment mFragment;

    /**
     * Composite thumbnail that takes a whole image list; it is sized once in the constructor.
     */
    private VariousImageLayout mVariousImageLayout;
    private final TextView mTitleText;
    private final TextView mDescriptionText;
    private final TextView mInfoText;

    public static ItemRecommendLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View view = inflater.inflate(R.layout.v3_item_home_recommend_layout, parent, false);

        return new ItemRecommendLayout(view, fragment);
    }

    private ItemRecommendLayout(View view, Fragment fragment) {
        // This holder passes no item-count callback.
        super(view, null);

        mFragment = fragment;

        mVariousImageLayout = (VariousImageLayout) view.findViewById(R.id.thumbnail_image);
        // RECOMMEND_SINGLE_SIZE is used as width at index 0 and height at index 1.
        mVariousImageLayout.setLayoutSize(AbstractRecyclerViewTopTrendHorizontalAdapter.RECOMMEND_SINGLE_SIZE[0],
                AbstractRecyclerViewTopTrendHorizontalAdapter.RECOMMEND_SINGLE_SIZE[1]);

        mTitleText = (TextView) view.findViewById(R.id.title_text);
        mDescriptionText = (TextView) view.findViewById(R.id.description_text);
        mInfoText = (TextView) view.findViewById(R.id.info_text);

        TypedValue tv = new TypedValue();
        fragment.getResources().getValue(R.dimen.v3_revision_scale_ratio, tv, true);

        // The card is as wide as the thumbnail, and its height wraps the texts.
        ViewUtils.setSize(view, AbstractRecyclerViewTopTrendHorizontalAdapter.RECOMMEND_SINGLE_SIZE[0],
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
        if (model == null) {
            onViewRecycled();
            return;
        }

        ArrayList<Image> imageList = model.thumbnailList;
        // A null thumbnail list counts as zero images and so takes the default branch.
        int imageCount = imageList == null ? 0 : imageList.size();

        // Only a special-featured playlist with exactly one image uses the special-playlist URL
        // type with CENTER_CROP, which fills the frame. A special-featured playlist with 2 images,
        // or any other type with 1, uses CENTER_INSIDE, which keeps the whole image visible.
        if (model.getType() == Playlist.Type.SPECIAL_FEATURED && imageCount == 1) {
            mVariousImageLayout.applyImage(mFragment, imageList, ImageUrlBuilder.Type.SPECIAL_PLAYLIST);
            mVariousImageLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mVariousImageLayout.applyImage(mFragment, imageList);
            mVariousImageLayout.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        mTitleText.setText(model.getTitle());

        String description = model.getDescription();

        // A null or empty description hides the view with GONE, so it takes no layout space; the
        // text is cleared too, so nothing stale shows if it becomes visible again.
        if (TextUtils.isEmpty(description)) {
            ViewUtils.setVisibility(mDescriptionText, View.GONE);
            mDescriptionText.setText(null);
        } else {
            ViewUtils.setVisibility(mDescriptionText, View.VISIBLE);
            mDescriptionText.setText(description);
        }

        // Joins the track count and update time into one line with a spaced middle-dot separator.
        ViewHelper.setPlaylistFields(mInfoText, model, " \u30fb ", ViewHelper.PlaylistField.TRACK_COUNT,
                ViewHelper.PlaylistField.UPDATED_DATETIME);
    }

    @Override
    public void onViewRecycled() {
        mVariousImageLayout.releaseImage();

        mTitleText.setText(null);
        mDescriptionText.setText(null);
        mInfoText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] { itemView };
    }
}
