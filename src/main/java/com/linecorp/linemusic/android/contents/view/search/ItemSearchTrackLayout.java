/*
 * Shows a search result row for a track, with a thumbnail, title, optional purchase details,
 * artist names and a menu button. onBindView accepts either a Track or a SearchResultTop and takes
 * the album image, title and artist list from whichever it gets. It then passes the purchase
 * details to ViewHelper when the model is also a PurchasableItem. The Type given at construction
 * decides once whether the menu button shows, since binding never changes its visibility.
 * Recycling releases only the thumbnail image, and the text is overwritten on the next bind.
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
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.search.SearchResultTop;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ItemSearchTrackLayout extends RecyclerViewEx.ViewHolderEx {
    /**
     * NORMAL keeps the menu button; WITH_OUT_MENU removes it from the layout for the holder's
     * whole lifetime.
     */
    public enum Type {
        NORMAL,
        WITH_OUT_MENU
    }

    private final Fragment mFragment;

    private final int mThumbnailSize;
    private final VariousImageLayout thumbnailImage;
    private final TextViewEx titleInfo;
    private final TextViewEx purchaseInfo;
    private final TextViewEx artistNameText;
    private final ImageView menuButton;

    public static ItemSearchTrackLayout newInstance(Fragment fragment, ViewGroup parent, Type type) {
        Context context = fragment.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_track_layout, parent, false);
        return new ItemSearchTrackLayout(fragment, view, type);
    }

    public ItemSearchTrackLayout(Fragment fragment, View view, Type type) {
        super(view, null);

        mFragment = fragment;
        // The thumbnail size comes from a dimension resource and is applied to the image layout at
        // once, before any image is bound.
        mThumbnailSize = ResourceHelper.getDimen(R.dimen.v3_search_thumbnail_size);

        // Image.
        thumbnailImage = (VariousImageLayout) view.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(mThumbnailSize);

        // Text.
        titleInfo = (TextViewEx) view.findViewById(R.id.title_text);
        purchaseInfo = (TextViewEx) view.findViewById(R.id.purchase_info);
        artistNameText = (TextViewEx) view.findViewById(R.id.artist_name);

        // Menu button.
        menuButton = (ImageView) view.findViewById(R.id.item_menu_btn);

        ItemBehavior itemBehavior = (ItemBehavior) view;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));

        if (type == Type.WITH_OUT_MENU) {
            menuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindView(@Nullable BaseModel model, int listPosition, int itemPosition) {
        // Both the row and the menu button carry the list position under tag_position, so the
        // position can be read from whichever of the two views is clicked.
        getItemView().setTag(R.id.tag_position, listPosition);
        menuButton.setTag(R.id.tag_position, listPosition);

        // Any other model type leaves the title, artist name and images null, which clears the
        // title, hides the artist line and gives applyImage a null list.
        String title = null;
        String artistName = null;
        List<Image> images = null;
        if (model instanceof Track) {
            Track track = (Track) model;
            Album album = track.album;
            if (album != null) {
                // Both branches build a list holding the one album image; if the album is missing,
                // the list stays null.
                images = Arrays.asList(album.image);
            }

            title = track.title;
            artistName = ModelHelper.getAllArtistName(track.artistList);
        } else if (model instanceof SearchResultTop) {
            SearchResultTop music = (SearchResultTop) model;
            Album album = music.album;
            if (album != null) {
                images = Collections.singletonList(album.image);
            }

            title = music.getTitle();
            artistName = ModelHelper.getAllArtistName(music.artistList);
        }

        // Image.
        thumbnailImage.applyImage(mFragment, images);

        // Text.
        titleInfo.setText(title);
        // Visibility is set on every bind, so a reused row that last had no artist shows the line
        // again when a name is present.
        artistNameText.setVisibility(TextUtils.isEmpty(artistName) ? View.GONE : View.VISIBLE);
        artistNameText.setText(artistName);

        if (model instanceof PurchasableItem) {
            PurchasableItem purchaseInfoModel = (PurchasableItem) model;
            ViewHelper.decorateTitleAndPurchaseInfo(
                    ViewHelper.PurchaseInfoType.SECOND_DEPTH_ITEM,
                    purchaseInfoModel,
                    purchaseInfo,
                    titleInfo);
        }
    }

    @Override
    public void onViewRecycled() {
        // Image.
        thumbnailImage.releaseImage();
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Reports three click targets, the row, the thumbnail and the menu button, even when the
        // menu button is hidden.
        return new View[] { getItemView(), thumbnailImage, menuButton };
    }
}
