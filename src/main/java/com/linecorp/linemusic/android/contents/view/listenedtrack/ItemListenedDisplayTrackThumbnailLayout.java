/*
 * Binds one listened-track row to a thumbnail card showing album art, title, artist names, a
 * listen-count label and purchase info. newInstance inflates the row layout and hands it to the
 * constructor, which looks up every child view once. onBindView then fills those views for each
 * adapter position, and onViewRecycled clears them. The same path clears a row bound with a null
 * model. The ListenedDisplayType given at creation picks which string resource frames the listen
 * count. The fragment is kept only so image loads run under it.
 */
package com.linecorp.linemusic.android.contents.view.listenedtrack;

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
import com.linecorp.linemusic.android.contents.listenedtrack.ListenedDisplayType;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.top.ListenedTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemListenedDisplayTrackThumbnailLayout extends RecyclerViewEx.ViewHolderEx<ListenedTrack> {
    /**
     * Chooses the label resource used for the listen count in every bind of this holder.
     */
    private final ListenedDisplayType mType;
    private final Fragment mFragment;

    private final ImageViewEx mImageView;
    private final TextView mTitleView;
    private final TextView mArtistView;
    private final TextView mDescriptionView;
    private final TextView mPurchaseInfo;
    private final ImageViewEx mMenuView;

    public static ItemListenedDisplayTrackThumbnailLayout newInstance(
            Fragment fragment, ViewGroup parent, ListenedDisplayType type) {

        // Inflated with attachToRoot false so the RecyclerView, not this call, adds the row to the
        // parent.
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_friendschoice_trackthumbnail_layout, parent, false);
        return new ItemListenedDisplayTrackThumbnailLayout(fragment, itemView, type);
    }

    public ItemListenedDisplayTrackThumbnailLayout(Fragment fragment, View itemView, ListenedDisplayType type) {
        super(itemView, null);
        mFragment = fragment;
        mType = type;

        mImageView = (ImageViewEx)itemView.findViewById(R.id.thumbnail_image);
        mTitleView = (TextView)itemView.findViewById(R.id.title_text);
        mPurchaseInfo = (TextView)itemView.findViewById(R.id.purchase_info);
        mArtistView = (TextView)itemView.findViewById(R.id.artist_text);
        mDescriptionView = (TextView)itemView.findViewById(R.id.description_text);
        mMenuView = (ImageViewEx)itemView.findViewById(R.id.item_menu_btn);
    }

    @Override
    public void onBindView(@Nullable ListenedTrack model, int position, int itemPosition) {
        // A null model resets the row through the recycle path, so a placeholder slot shows no
        // stale content.
        if (model == null) {
            onViewRecycled();
            return;
        }

        Track track = model.track;
        // The thumbnail's layout width is passed to getObsUrl so the requested image matches the
        // view size.
        int width = ViewUtils.getLayoutParamsWidth(mImageView);
        String url = null;
        // The URL stays null when the track has no album or the album has no image, which sends
        // the row to the release branch below.
        if (track.album != null && track.album.image != null) {
            url = track.album.image.getObsUrl(width);
        }
        // Releasing on a null or empty URL keeps a reused holder from showing the previous row's
        // art.
        if (TextUtils.isEmpty(url)) {
            ImageHelper.release(mImageView);
        } else {
            ImageHelper.loadImage(mFragment, mImageView, url);
        }
        mTitleView.setText(track.title);
        mArtistView.setText(ModelHelper.getAllArtistName(track.artistList));
        // The count is turned into a string and given as the format argument of the type's label
        // resource. For example, listenedCount 12 is passed as "12".
        String dateStr = ResourceHelper.getString(mType.getListenedLabelRes(), String.valueOf(model.listenedCount));
        mDescriptionView.setText(dateStr);

        ViewHelper.decorateTitleAndPurchaseInfo(ViewHelper.PurchaseInfoType.SECOND_DEPTH_ITEM, model, mPurchaseInfo, mTitleView);
    }

    /**
     * Clears the image and the three text fields; purchase info is left for the next bind to set.
     */
    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);

        mTitleView.setText(null);
        mArtistView.setText(null);
        mDescriptionView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                getItemView(),
                mImageView,
                mMenuView,
        };
    }
}
