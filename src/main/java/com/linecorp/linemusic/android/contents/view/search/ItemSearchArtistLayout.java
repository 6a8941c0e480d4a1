/*
 * Shows one artist row in search results from either an Artist or a SearchResultTop model. The
 * Type given to the factory is fixed for the row's life. The constructor uses it to show or hide
 * the count line and the menu arrow and to set the right padding, and binding uses it to choose
 * between a track count and a follower count. Binding collects the image, name and count text,
 * then writes them in one pass; recycling releases the image.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.search.SearchResultTop;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ItemSearchArtistLayout extends RecyclerViewEx.ViewHolderEx {
    /**
     * Row variants: for an Artist, NORMAL shows the follower count and both SONG_COUNT variants
     * show the track count; TITLE_ONLY hides the count line.
     */
    public enum Type {
        NORMAL,
        NORMAL_SONG_COUNT,
        NORMAL_SONG_COUNT_WITH_ARROW,
        TITLE_ONLY
    }

    private final Type mType;
    private final int mThumbnailSize;

    private final VariousImageLayout thumbnailImage;
    private final TextViewEx titleInfo;
    private final TextViewEx followCountText;
    private final ImageView mMenuButton;
    private Fragment mFragment;

    public static ItemSearchArtistLayout newInstance(Fragment fragment, ViewGroup parent, Type type) {
        Context context = fragment.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_artist_layout, parent, false);

        return new ItemSearchArtistLayout(fragment, view, type);
    }

    public ItemSearchArtistLayout(Fragment fragment, View view, Type type) {
        super(view, null);
        mFragment = fragment;

        mThumbnailSize = ResourceHelper.getDimen(R.dimen.v3_search_thumbnail_size);

        thumbnailImage = (VariousImageLayout) view.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(mThumbnailSize);

        titleInfo = (TextViewEx) view.findViewById(R.id.title_text);
        followCountText = (TextViewEx) view.findViewById(R.id.follow_count);
        // Only the visibility depends on TITLE_ONLY; binding still sets the count text, which
        // stays hidden.
        followCountText.setVisibility(type == Type.TITLE_ONLY ? View.GONE : View.VISIBLE);

        mMenuButton = (ImageView) view.findViewById(R.id.item_menu_btn);
        // Only the arrow variant shows the menu button.
        mMenuButton.setVisibility(type == Type.NORMAL_SONG_COUNT_WITH_ARROW ? View.VISIBLE : View.GONE);

        // The arrow variant drops the right padding to 0, while every other type uses the artist
        // right-padding dimension.
        ViewUtils.setRightPadding(view, type == Type.NORMAL_SONG_COUNT_WITH_ARROW ? 0 : ResourceHelper.getDimen(R.dimen.v3_item_artist_right_padding));

        mType = type;

        ItemBehavior behavior = (ItemBehavior) view;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable BaseModel model, int position, int itemPosition) {
        getItemView().setTag(R.id.tag_position, position);

        // A model of neither type leaves these null, giving a null image list and blank title and
        // count.
        String title = null, countText = null;
        List<Image> imageList = null ;

        if (model instanceof Artist) {
            final Artist artist = (Artist)model;
            imageList = Arrays.asList(artist.image);
            title = artist.name;
            // For an Artist, NORMAL_SONG_COUNT and NORMAL_SONG_COUNT_WITH_ARROW format trackCount;
            // NORMAL and TITLE_ONLY format followerCount.
            countText = mType == Type.NORMAL_SONG_COUNT || mType == Type.NORMAL_SONG_COUNT_WITH_ARROW ? ResourceHelper.getFormattedTrackCount(artist.trackCount) : ResourceHelper.getFormattedArtistFollowCount(artist.followerCount);
        } else if (model instanceof SearchResultTop) {
            final SearchResultTop artistTop = (SearchResultTop)model;
            imageList = Arrays.asList(artistTop.image);
            title = artistTop.name;
            // A SearchResultTop shows the follower count whatever the row type, even for the
            // song-count variants.
            countText = ResourceHelper.getFormattedArtistFollowCount(artistTop.followerCount);
        }

        thumbnailImage.applyImage(mFragment, imageList);
        titleInfo.setText(title);
        followCountText.setText(countText);
    }

    @Override
    public void onViewRecycled() {
        // Releases the image loaded during binding before the row is reused.
        thumbnailImage.releaseImage();
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{getItemView()};
    }
}
