/*
 * Binds one entry of the now-playing queue to a recycler row: the album thumbnail, the title, the
 * joined artist names, and an equalizer marker on the row whose position equals the item's
 * playIndex. The whole row is reported as clickable and as the swipe view, and the sort button as
 * the drag view. The thumbnail is released when the holder is recycled.
 */
package com.linecorp.linemusic.android.contents.view.nowplaying;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.contents.view.common.EqualizerAnimationView;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.track.PlayingTrack;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ItemNowPlayingTrackLayout extends RecyclerViewEx.ViewHolderEx<PlayingTrack> {
    // Members
    private final Fragment mFragment;
    /**
     * The list item height dimension is reused as the thumbnail size, so the thumbnail is sized to
     * the row height.
     */
    protected final int mThumbnailSize;
    private final VariousImageLayout thumbnailImage;
    public final EqualizerAnimationView mEqualizerAnimationView;
    public final View mEqualizerBg;

    private final TextViewEx mTitleInfo;
    private final TextViewEx mArtistNameText;
    private final ImageViewEx mSortBtn;

    // Constructor

    public static ItemNowPlayingTrackLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_now_playing_item_track_layout, parent, false);
        return new ItemNowPlayingTrackLayout(fragment, itemView);
    }

    public ItemNowPlayingTrackLayout(Fragment fragment, View itemView) {
        super(itemView, null);

        mFragment = fragment;

        mThumbnailSize = ResourceHelper.getDimen(R.dimen.v3_now_playing_list_item_height);
        thumbnailImage = itemView.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(mThumbnailSize);
        mEqualizerAnimationView = itemView.findViewById(R.id.equalizer);
        mEqualizerBg = itemView.findViewById(R.id.equalizer_bg);
        mTitleInfo = itemView.findViewById(R.id.title_text);
        mArtistNameText = itemView.findViewById(R.id.artist_name);
        mSortBtn = itemView.findViewById(R.id.sort_btn);

        // The cast is unconditional: the inflated layout's root must implement ItemBehavior, or
        // construction throws ClassCastException.
        ItemBehavior behavior = (ItemBehavior) itemView;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable PlayingTrack item, int position, int itemPosition) {
        // Set position tag
        getItemView().setTag(R.id.tag_position, position);

        // Set artist info
        String title = null;
        String artistName = null;
        List<Image> imageList = null;

        // A null track leaves the title, artist names and image list null, and the row is still
        // bound with those nulls instead of being skipped.
        if (item.track != null) {
            final Track track = item.track;
            imageList = ImageHelper.getImageList(track.album);
            title = track.title;
            artistName = ModelHelper.getAllArtistName(track.artistList);
        }

        // Set thumbnail
        thumbnailImage.applyImage(mFragment, imageList);

        // Set info
        mTitleInfo.setText(title);
        // TextUtils.isEmpty treats null and an empty string alike, so a missing track or an empty
        // artist list hides the artist line.
        mArtistNameText.setVisibility(TextUtils.isEmpty(artistName) ? View.GONE : View.VISIBLE);
        mArtistNameText.setText(artistName);
        // Example: with playIndex 3, only the row at position 3 shows the equalizer and its
        // background. If isPlaying is false, that row still shows the equalizer, only disabled.
        mEqualizerAnimationView.setVisibility(position == item.playIndex ? View.VISIBLE : View.GONE);
        mEqualizerAnimationView.setEnabled(item.isPlaying);
        mEqualizerBg.setVisibility(position == item.playIndex ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewRecycled() {
        // Pairs with applyImage in onBindView so that a recycled holder drops the previous track's
        // thumbnail.
        thumbnailImage.releaseImage();
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{getItemView()};
    }

    @Override
    public View getDragView() {
        // Only the sort button starts a drag, while getSwipeView returns the whole row.
        return mSortBtn;
    }

    @Override
    public View getSwipeView() {
        return getItemView();
    }
}
