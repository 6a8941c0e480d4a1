/*
 * Binds one Track into a row of a horizontal ranking list, showing its thumbnail, its rank as
 * position + 1, a rank-change icon, title, artists and purchase info. The static factory inflates
 * the row, and the private constructor looks up the child views once and fixes the wrapper's
 * width. onBindView fills the views for each position, and onViewRecycled clears them; a null
 * track is cleared the same way. Vertical margins depend on where the position falls within each
 * run of five rows.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemRankingLayout extends RecyclerViewEx.ViewHolderEx<Track> {
    /**
     * Passed to ImageHelper.loadImage with every thumbnail request.
     */
    private final Fragment mFragment;

    private final ImageViewEx mImageView;
    private final TextView mRankText;
    private final ImageViewEx mRankStatusView;
    private final TextView mTitleView;
    private final TextView mArtistView;
    private final TextView mPurchaseInfo;

    /**
     * The inflated root; onBindView changes its top and bottom margins for each position.
     */
    private final View mContentView;

    public static ItemRankingLayout newInstance(Fragment fragment, ViewGroup parent,
                                                @Nullable OnItemCountCallback onItemCountCallback) {
        // Inflating with attachToRoot false lets the RecyclerView add the view itself, while the
        // parent still supplies the layout params for the root.
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View view = inflater.inflate(R.layout.v3_item_home_ranking_layout, parent, false);

        return new ItemRankingLayout(view, fragment, onItemCountCallback);
    }

    private ItemRankingLayout(View view, Fragment fragment,
                              @Nullable OnItemCountCallback onItemCountCallback) {
        // The optional item-count callback goes to the base holder; onBindView skips all work
        // while getItemCount reports zero or less.
        super(view, onItemCountCallback);

        mFragment = fragment;

        mContentView = view;

        mImageView = (ImageViewEx) view.findViewById(R.id.thumbnail_image);
        mRankText = (TextView) view.findViewById(R.id.rank_text);
        mRankStatusView = (ImageViewEx) view.findViewById(R.id.rank_status);
        mTitleView = (TextView) view.findViewById(R.id.title_text);
        mPurchaseInfo = (TextView) view.findViewById(R.id.purchase_info);
        mArtistView = (TextView) view.findViewById(R.id.artist_text);

        // The wrapper gets a fixed TRACK_ITEM_WIDTH and wraps its content vertically, so every row
        // has the same width.
        View v = view.findViewById(R.id.item_wrap_viewgroup);
        ViewUtils.setSize(v, AbstractRecyclerViewTopTrendHorizontalAdapter.TRACK_ITEM_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindView(@Nullable Track model, int position, int itemPosition) {
        // Both margins start from the same dimension, and at most one of them is zeroed below.
        int marginTop = ResourceHelper.getDimen(R.dimen.m_ranking_track_top_bottom_margin);
        int marginBottom = ResourceHelper.getDimen(R.dimen.m_ranking_track_top_bottom_margin);

        int itemCount = getItemCount();

        if(itemCount <= 0) {
            return;
        }

        // Example: positions 0 and 5 lose the top margin, 4 and 9 lose the bottom margin, and 1 to
        // 3 keep both. No position matches both branches, because two consecutive numbers can't
        // both be multiples of five.
        if(position % 5 == 0) {
            marginTop = 0;
        } else if((position + 1) % 5 == 0) {
            marginBottom = 0;
        }

        // Margins are applied before the null check, so an empty slot still keeps the spacing of
        // its group.
        ViewUtils.setTopBottomMargin(mContentView, marginTop, marginBottom);

        if (model == null) {
            onViewRecycled();
            return;
        }

        String url = null;

        // The thumbnail's layout-params width is used as the requested image size.
        int imageSize = ViewUtils.getLayoutParamsWidth(mImageView);

        if (model.album != null && model.album.image != null) {
            url = model.album.image.getObsUrl(imageSize);
        }

        // With no album, no image or an empty URL, any earlier image is released so a reused
        // holder doesn't keep another track's thumbnail.
        if (TextUtils.isEmpty(url)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, url);
        }

        // rank
        bindRanking(model, position);

        // track
        mTitleView.setText(model.title);

        // artist
        mArtistView.setText(ModelHelper.getAllArtistName(model.artistList));

        // Purchase info
        ViewHelper.decorateTitleAndPurchaseInfo(ViewHelper.PurchaseInfoType.HOME_ITEM,
                model, mPurchaseInfo, mTitleView);
    }

    /**
     * Shows position + 1 as the rank and picks the icon by comparing prevRank with it. A null
     * prevRank means new, a larger one means up, a smaller one means down, and an equal one means
     * static. Example: at position 2 (rank 3), prevRank 5 gives up and prevRank 1 gives down.
     */
    private void bindRanking(Track track, int position) {
        mRankText.setText(String.valueOf(position + 1));

        int iconResourceId;

        if (track.prevRank == null) {
            // new
            iconResourceId = R.drawable.ranking_ic_new;
        } else {
            if (track.prevRank > position + 1) {
                // up
                iconResourceId = R.drawable.ranking_ic_up;
            } else {
                if (track.prevRank < position + 1) {
                    // down
                    iconResourceId = R.drawable.ranking_ic_down;
                } else {
                    // static
                    iconResourceId = R.drawable.ranking_ic_static;
                }
            }
        }

        mRankStatusView.setImageResource(iconResourceId);
    }

    @Override
    public void onViewRecycled() {
        // Also run from onBindView when the model is null.
        ImageHelper.release(mImageView);

        mRankText.setText(null);
        mRankStatusView.setImageDrawable(null);
        mTitleView.setText(null);
        mArtistView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The row and its thumbnail are returned as two separate click targets.
        return new View[]{ itemView, mImageView };
    }
}
