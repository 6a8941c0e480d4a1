/*
 * Shows one playlist row in search results from either a Playlist or a SearchResultTop model. The
 * factory inflates the layout and passes the owning fragment, which the row keeps for image
 * loading. Binding gathers the title, owner name, subscriber count and images into local
 * variables, then writes them to the views in one pass. Only the owner line can be hidden.
 * Recycling releases the image, and the whole row is the only click target.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.search.SearchResultTop;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ItemSearchPlaylistLayout extends RecyclerViewEx.ViewHolderEx {
    private final int mThumbnailSize;

    private final VariousImageLayout thumbnailImage;
    private final TextViewEx titleInfo;
    private final TextViewEx ownerNameText;
    private final TextViewEx subsCountText;
    private final Fragment mFragment;

    public static ItemSearchPlaylistLayout newInstance(Fragment fragment, ViewGroup parent) {
        Context context = fragment.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_playlist_layout, parent, false);

        return new ItemSearchPlaylistLayout(fragment, view);
    }


    public ItemSearchPlaylistLayout(Fragment fragment, View view) {
        super(view, null);
        mFragment = fragment;

        // The thumbnail size comes from a dimension resource and is applied to the image layout
        // once.
        mThumbnailSize = ResourceHelper.getDimen(R.dimen.v3_search_thumbnail_size);

        thumbnailImage = (VariousImageLayout) view.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(mThumbnailSize);

        titleInfo = (TextViewEx) view.findViewById(R.id.title_text);
        ownerNameText = (TextViewEx) view.findViewById(R.id.owner_name);
        subsCountText = (TextViewEx) view.findViewById(R.id.subs_count);

        // The inflated root must implement ItemBehavior, or this cast throws.
        ItemBehavior behavior = (ItemBehavior) view;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable BaseModel model, int position, int itemPosition) {
        getItemView().setTag(R.id.tag_position, position);

        // A model of neither type leaves these null, so applyImage gets a null list and the owner
        // line is hidden.
        String title = null, ownerName = null, subsCountStr = null;
        List<Image> imageList = null ;

        if (model instanceof Playlist) {
            final Playlist playlist = (Playlist)model;
            // For a Playlist, ModelHelper builds the image list rather than a single image field.
            imageList = ModelHelper.getPlaylistImage(playlist);
            title = playlist.getTitle();
            // A null owner leaves ownerName null, which hides the owner line below.
            if (playlist.owner != null)
                ownerName = playlist.owner.getNameWithBy();
            // The subscriber count is formatted by MessageUtils.numberFormat, and its view stays
            // visible even when the owner line is hidden.
            subsCountStr = MessageUtils.numberFormat(playlist.subscriberCount);
        } else if (model instanceof SearchResultTop) {
            final SearchResultTop playlistTop = (SearchResultTop)model;
            List<Image> thumbnailList = playlistTop.thumbnailList;

            // Prefers the thumbnail list when it has at least one entry; a null or empty list
            // falls back to the single image.
            if (thumbnailList != null && !thumbnailList.isEmpty()) {
                imageList = thumbnailList;
            } else {
                imageList = Arrays.asList(playlistTop.image);
            }

            title = playlistTop.getTitle();
            if (playlistTop.owner != null)
                ownerName = playlistTop.owner.getNameWithBy();
            subsCountStr = MessageUtils.numberFormat(playlistTop.subscriberCount);
        }

        thumbnailImage.applyImage(mFragment, imageList);
        titleInfo.setText(title);
        // A null or empty owner name sets GONE, so the line takes no space.
        ownerNameText.setVisibility(TextUtils.isEmpty(ownerName) ? View.GONE : View.VISIBLE);
        ownerNameText.setText(ownerName);
        subsCountText.setText(subsCountStr);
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
