/*
 * Shows one track from a listened list as a row: the album thumbnail, the title with purchase
 * info, the artists, and a play count that is capped at "9999+". The rows are laid out in blocks
 * of five. The first row of each block loses its top margin and the fifth loses its bottom margin.
 * The optional OnItemCountCallback goes to the base holder, whose getItemCount gates binding. A
 * null item, or an item with no track, clears the row through onViewRecycled.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.listenedtrack.ListenedDisplayType;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemListenedDisplayTrackLayout extends RecyclerViewEx.ViewHolderEx<WrapTrack> {

    private final Fragment mFragment;
    private final View mContentView;

    private final ImageViewEx mImageView;
    private final TextView mTitleView;
    private final TextView mArtistView;
    private final TextView mDescriptionView;
    private final TextView mPurchaseInfo;

    /**
     * Text shown instead of the number once the count reaches MAX_PLAYED_COUNT.
     */
    public static final String STR_OVER_MAX_COUNT = "9999+";
    public static final int MAX_PLAYED_COUNT = 9999;

    private ListenedDisplayType mType;

    /**
     * Inflates the friends-choice item layout without attaching it to the parent.
     */
    public static ItemListenedDisplayTrackLayout newInstance(Fragment fragment, ViewGroup parent, ListenedDisplayType type, @Nullable OnItemCountCallback callback) {
        final View root = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_home_friendschoice_layout, parent, false /* attachToParent */);
        return new ItemListenedDisplayTrackLayout(root, fragment, type, callback);
    }

    public ItemListenedDisplayTrackLayout(View root, Fragment fragment, ListenedDisplayType type, @Nullable OnItemCountCallback callback) {
        super(root, callback);

        mFragment = fragment;
        mType = type;

        mContentView = root;

        mImageView = (ImageViewEx) root.findViewById(R.id.thumbnail_image);

        mTitleView = (TextView) root.findViewById(R.id.title_text);
        mPurchaseInfo = (TextView) root.findViewById(R.id.purchase_info);
        mArtistView = (TextView) root.findViewById(R.id.artist_text);
        mDescriptionView = (TextView) root.findViewById(R.id.description_text);

        // The wrapper view gets the fixed TRACK_ITEM_WIDTH, and its height follows its content.
        ViewUtils.setSize(root.findViewById(R.id.item_wrap_viewgroup),
                AbstractRecyclerViewTopTrendHorizontalAdapter.TRACK_ITEM_WIDTH,
                LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onBindView(@Nullable WrapTrack item, int position, int itemPosition) {
        // Both margins start from the same dimension, and at most one of them is zeroed below.
        int topMargin = ResourceHelper.getDimen(R.dimen.m_ranking_track_top_bottom_margin);
        int bottomMargin = ResourceHelper.getDimen(R.dimen.m_ranking_track_top_bottom_margin);
        // With an item count of zero or less, binding stops before margins or content change, so
        // the view keeps what it last showed.
        if (getItemCount() <= 0) return;
        // Positions form blocks of five: for example, 0, 5 and 10 lose the top margin, 4, 9 and 14
        // lose the bottom margin, and 7 keeps both.
        if(position % 5 == 0) {
            topMargin = 0;
        } else if ((position + 1) % 5 == 0) {
            bottomMargin = 0;
        }

        // Margins are applied before the null check, so even a cleared row keeps its place in the
        // block.
        ViewUtils.setTopBottomMargin(mContentView, topMargin, bottomMargin);

        if (item==null || item.track == null) {
            onViewRecycled();
            return;
        }


        final Track track = item.track;
        final int imageWidthSize = ViewUtils.getLayoutParamsWidth(mImageView);
        String url = null;
        // The album may be null here, and then no URL is built and the thumbnail is released.
        if (track.album != null) {
            url = track.album.image == null ? null : track.album.image.getObsUrl(imageWidthSize);
        }

        if (TextUtils.isEmpty(url)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, url);
        }

        mTitleView.setText(track.title);
        mArtistView.setText(ModelHelper.getAllArtistName(track.artistList));

        String descText;
        // For example, 42 shows "42" and 9998 shows "9998", while 9999 or more shows "9999+".
        if (item.listenedCount < MAX_PLAYED_COUNT) {
            descText = String.valueOf(item.listenedCount);
        } else {
            descText = STR_OVER_MAX_COUNT;
        }

        mDescriptionView.setText(descText);

        ViewHelper.PurchaseInfoType purchaseInfoType = ViewHelper.PurchaseInfoType.HOME_ITEM;

        // The title and purchase info are decorated together in the HOME_ITEM style after the
        // plain title is set.
        ViewHelper.decorateTitleAndPurchaseInfo(purchaseInfoType, track, mPurchaseInfo, mTitleView);

    }

    @Override
    public void onViewRecycled() {
        // Releases the thumbnail and blanks the title, artist and count texts.
        ImageHelper.release(mImageView);

        mTitleView.setText(null);
        mArtistView.setText(null);
        mDescriptionView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Both the row and the thumbnail are reported as clickable, so a handler can tell a tap on
        // the image from one on the row.
        return new View[]{itemView, mImageView};
    }

}
