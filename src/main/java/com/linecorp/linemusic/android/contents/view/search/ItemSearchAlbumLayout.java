/*
 * Shows one album row in search results, built from either an Album or a SearchResultTop model.
 * The factory inflates the layout and passes the owning fragment, which the row keeps for image
 * loading. Binding gathers the title, artist names, release date and images from whichever model
 * type arrives into local variables, then writes them all to the views in one pass. Recycling
 * releases the loaded image, and the whole row is the only click target.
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
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.search.SearchResultTop;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ItemSearchAlbumLayout extends RecyclerViewEx.ViewHolderEx {
    private final int mThumbnailSize;

    private final VariousImageLayout thumbnailImage;
    private final TextViewEx titleInfo;
    private final TextViewEx purchaseInfo;
    private final TextViewEx artistNameText;
    private final TextViewEx dateText;
    private final Fragment mFragment;

    public static ItemSearchAlbumLayout newInstance(Fragment fragment, ViewGroup parent) {
        Context context = fragment.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_album_layout, parent, false);

        return new ItemSearchAlbumLayout(fragment, view);
    }


    public ItemSearchAlbumLayout(Fragment fragment, View view) {
        super(view, null);
        mFragment = fragment;

        // The thumbnail size comes from a dimension resource and is applied to the image layout
        // once, not per bind.
        mThumbnailSize = ResourceHelper.getDimen(R.dimen.v3_search_thumbnail_size);

        thumbnailImage = (VariousImageLayout) view.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(mThumbnailSize);

        titleInfo = (TextViewEx) view.findViewById(R.id.title_text);
        purchaseInfo = (TextViewEx) view.findViewById(R.id.purchase_info);
        artistNameText = (TextViewEx) view.findViewById(R.id.artist_name);
        dateText = (TextViewEx) view.findViewById(R.id.date);

        // The inflated root must implement ItemBehavior, or this cast throws.
        ItemBehavior behavior = (ItemBehavior) view;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable BaseModel model, int position, int itemPosition) {
        // Keeps the adapter position on the row view so click handling can find the item from the
        // clicked view.
        getItemView().setTag(R.id.tag_position, position);

        // Starting every value at null means a model of any other type binds as an empty row: a
        // null image list, no title, and the artist and date views hidden.
        String title = null, artistName = null, date = null;
        List<Image> imageList = null ;

        if (model instanceof Album) {
            final Album album = (Album)model;
            imageList = Arrays.asList(album.image);
            title = album.title;
            artistName = ModelHelper.getAllArtistName(album.artistList);
            date = album.getReleased();
        } else if (model instanceof SearchResultTop) {
            final SearchResultTop albumTop = (SearchResultTop)model;
            List<Image> thumbnailList = albumTop.thumbnailList;

            // Prefers the multi-image thumbnail list when it has at least one entry; a null or
            // empty list falls back to the single image field.
            if (thumbnailList != null && !thumbnailList.isEmpty()) {
                imageList = thumbnailList;
            } else {
                imageList = Arrays.asList(albumTop.image);
            }

            title = albumTop.title;
            artistName = ModelHelper.getAllArtistName(albumTop.artistList);
            date = albumTop.getReleased();
        }

        thumbnailImage.applyImage(mFragment, imageList);
        titleInfo.setText(title);
        // Null or empty text sets GONE, so the view takes no space; for example, a blank release
        // date collapses the date line entirely.
        artistNameText.setVisibility(TextUtils.isEmpty(artistName) ? View.GONE : View.VISIBLE);
        artistNameText.setText(artistName);
        dateText.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
        dateText.setText(date);

        // Title and purchase decoration run only when the model also implements PurchasableItem.
        if (model instanceof PurchasableItem) {
            ViewHelper.decorateTitleAndPurchaseInfo(ViewHelper.PurchaseInfoType.SECOND_DEPTH_ITEM, (PurchasableItem)model, purchaseInfo, titleInfo);
        }
    }

    @Override
    public void onViewRecycled() {
        // Releases the image that applyImage loaded before the row is reused for another item.
        thumbnailImage.releaseImage();
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{getItemView()};
    }
}
