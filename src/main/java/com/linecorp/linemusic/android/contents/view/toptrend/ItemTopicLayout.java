/*
 * Binds one topic entry in a horizontal row of cards. newInstance inflates the item layout, and
 * the private constructor finds the thumbnail and the two text views, then fixes their width to
 * the adapter's album item size. onBindView loads the topic image at a URL chosen for the
 * thumbnail's width and fills in the title and description text. A null topic or a recycle clears
 * the same three views, so a reused holder never keeps the previous topic's image or text.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.model.top.TopTopic;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTopicLayout extends RecyclerViewEx.ViewHolderEx<TopTopic> {

    private final Fragment mFragment;
    private final ImageViewEx mImageView;
    private final TextView mTitleView;
    private final TextView mArtistView;

    /**
     * Inflating with attachToRoot false leaves it to the recycler view to add the item to parent.
     */
    public static ItemTopicLayout newInstance(final Fragment fragment, final ViewGroup parent) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_home_toptopic_layout, parent, false);
        return new ItemTopicLayout(view, fragment);
    }

    private ItemTopicLayout(final View view, final Fragment fragment) {
        super(view, null);

        this.mFragment = fragment;
        this.mImageView = view.findViewById(R.id.thumbnail_image);
        this.mTitleView = view.findViewById(R.id.title_text);
        this.mArtistView = view.findViewById(R.id.artist_text);

        // Index 0 of ALBUM_ITEM_SIZE is the width for both the thumbnail and the card, so the card
        // is exactly as wide as its image. The card's height follows its content.
        ViewUtils.setSize(this.mImageView, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0], AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[1]);
        ViewUtils.setSize(view, AbstractRecyclerViewTopTrendHorizontalAdapter.ALBUM_ITEM_SIZE[0], ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindView(@Nullable TopTopic topic, int position, int itemPosition) {
        // A null topic is handled like a recycle: the image is released and both texts are
        // cleared.
        if (topic == null) {
            onViewRecycled();
            return;
        }

        // image loading
        ImageHelper.release(mImageView);
        // The previous image is released before the new load starts. The width read here comes
        // from the layout params the constructor set, and the URL stays null when the topic has no
        // image.
        int width = ViewUtils.getLayoutParamsWidth(mImageView);
        String imageUrl = topic.image == null ? null : topic.image.getObsUrl(width);
        ImageHelper.loadImage(mFragment, mImageView, imageUrl);

        // text
        mTitleView.setText(topic.title);
        mArtistView.setText(topic.description);
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
        mTitleView.setText(null);
        mArtistView.setText(null);
    }

    @Override
    public @Nullable View[] getClickableViews() {
        return new View[] {
                itemView
        };
    }

}
