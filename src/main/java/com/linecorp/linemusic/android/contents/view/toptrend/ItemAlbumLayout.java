/*
 * Binds an Album to a fixed-width horizontal list card showing a thumbnail, title, artist names,
 * an optional rank with a movement icon and an optional date line. The Type given at construction
 * fixes which optional views stay visible for the holder's lifetime. onBindView fills the views,
 * and both a null album and onViewRecycled clear them.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemAlbumLayout extends RecyclerViewEx.ViewHolderEx<Album> {

    /**
     * Visibility is decided once per holder, so a holder built for one type cannot be rebound as
     * another.
     */
    public enum Type {
        /** 랭킹 숫자, up/down 화살표 안보임 */
        NORMAL(false, false),

        /** 랭킹 숫자, up/down 화살표 보임 */
        RANKING(true, false),

        /** 챌린지 날짜 노출 */
        MISSION_STAMP(false, true);

        final boolean rankVisible;
        final boolean descriptionVisible;

        Type(boolean rankVisible, boolean descriptionVisible) {
            this.rankVisible = rankVisible;
            this.descriptionVisible = descriptionVisible;
        }
    }

    /**
     * Inflates without attaching to the parent, leaving the RecyclerView to add the view itself.
     */
    public static ItemAlbumLayout newInstance(final Fragment fragment, final ViewGroup parent, Type type) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_item_home_renewal_album_layout, parent, false);
        return new ItemAlbumLayout(view, fragment, type);
    }

    private final Fragment mFragment;
    private final ImageViewEx mImageView;
    private final TextView mTitleView;
    private final TextView mArtistView;
    private final TextView mDescriptionView;
    private final TextView mRankText;
    private final ImageView mRankIconImg;
    private final View mRankGuideView;

    public ItemAlbumLayout(View view, Fragment fragment, Type type) {
        super(view, null);

        mFragment = fragment;

        // Initialize views
        mImageView = view.findViewById(R.id.thumbnail_image);
        mTitleView = view.findViewById(R.id.title_text);
        mArtistView = view.findViewById(R.id.artist_text);
        mDescriptionView = view.findViewById(R.id.description_text);
        mRankText = view.findViewById(R.id.rank_text);
        mRankIconImg = view.findViewById(R.id.rank_img);
        mRankGuideView = view.findViewById(R.id.rank_guide_view);

        // 랭킹 처리
        if (type.rankVisible) {
            mRankText.setVisibility(View.VISIBLE);
            mRankIconImg.setVisibility(View.VISIBLE);
            mRankGuideView.setVisibility(View.VISIBLE);
        } else {
            mRankText.setVisibility(View.GONE);
            mRankIconImg.setVisibility(View.GONE);
            mRankGuideView.setVisibility(View.GONE);
        }

        // Description 처리
        if (type.descriptionVisible) {
            mDescriptionView.setVisibility(View.VISIBLE);
        } else {
            mDescriptionView.setVisibility(View.GONE);
        }

        // The thumbnail takes both dimensions from ALBUM_ITEM_SIZE, and the card takes only its
        // width, so every card in the row is as wide as its image.
        ViewUtils.setSize(mImageView, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0], AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[1]);
        ViewUtils.setSize(view, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0], -2);
    }

    @Override
    public void onBindView(@Nullable Album album, int position, int itemPosition) {
        // A null album clears the holder instead of leaving the previous album's content visible.
        if (album == null) {
            onViewRecycled();
            return;
        }

        updateRankInfo(album, position);

        // The image URL is requested for the thumbnail's layout width, set in the constructor. An
        // empty URL releases the view so a reused holder does not show an older album's image.
        final int imageWidth = ViewUtils.getLayoutParamsWidth(mImageView);
        String imageObsUrl = album.image == null ? null : album.image.getObsUrl(imageWidth);
        if (TextUtils.isEmpty(imageObsUrl)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, imageObsUrl);
        }

        mTitleView.setText(album.title);
        mArtistView.setText(ModelHelper.getAllArtistName(album.artistList));

        // Runs for every Type. For NORMAL and RANKING the text is set on a hidden view.
        updateDescription(album);
    }

    /**
     * The rank is the bound position plus one. For position 2, rank 3: prevRank 5 shows the up
     * icon, prevRank 1 the down icon, prevRank 3 the static icon, and prevRank -2 the new icon.
     */
    private void updateRankInfo(@Nullable Album album, int position) {
        if (mRankText == null || mRankIconImg == null) {
            return;
        }

        final int rank = position + 1;
        mRankText.setText(String.valueOf(rank));

        final int resId;
        if (album.prevRank == -2) {
            resId = R.drawable.ranking_ic_new;
        } else {
            if (album.prevRank > rank) {
                resId = R.drawable.ranking_ic_up;
            } else if (album.prevRank < rank) {
                resId = R.drawable.ranking_ic_down;
            } else {
                resId = R.drawable.ranking_ic_static;
            }
        }
        mRankIconImg.setImageResource(resId);
    }

    private void updateDescription(Album album) {
        if (mDescriptionView == null) {
            return;
        }

        // Formats the album's endDate into the stamp_date string resource.
        final String text = ResourceHelper.getString(R.string.stamp_date, album.endDate);
        mDescriptionView.setText(text);
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
        mTitleView.setText(null);
        mArtistView.setText(null);

        if (mRankText != null) {
            mRankText.setText(null);
        }

        if (mRankIconImg != null) {
            mRankIconImg.setImageDrawable(null);
        }

        if (mDescriptionView != null) {
            mDescriptionView.setText(null);
        }
    }

    /**
     * The whole card is the only clickable view.
     */
    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{itemView};
    }
}
