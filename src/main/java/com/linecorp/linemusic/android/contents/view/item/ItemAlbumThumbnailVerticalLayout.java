/*
 * Binds an Album into a vertical list row whose texts, menu button, purchase badge and image
 * source depend on a Type fixed at construction. The constructor turns the Type into a purchase
 * badge style, sub-description visibility, a menu icon and two flags, mMenuVisible and
 * mEnableDrag. Each bind writes the texts for its type, loads the cover, and then applies the view
 * mode, which uses those flags to set the check box and menu button visibility. Dominant-colour
 * binding separately decorates the title and purchase badge and recolours the texts, menu and
 * underline. For the draggable type the menu button also serves as the drag handle.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.helper.ViewHelper.PurchaseInfoType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.util.ViewUtils;

import static com.linecorp.linemusic.android.helper.ViewHelper.PurchaseInfoType.DISABLED_ITEM;
import static com.linecorp.linemusic.android.helper.ViewHelper.PurchaseInfoType.SECOND_DEPTH_ITEM;

public class ItemAlbumThumbnailVerticalLayout extends RecyclerViewEx.ViewHolderEx<Album> {
    /**
     * NORMAL shows the release date; NAME shows artists over the date; NAME_ONLY_OFFLINE shows
     * artists only; DESCRIPTION types show artists and the album description; SONG shows the track
     * count; ARTIST_SONG types show artists and track count. The two OFFLINE types take their
     * image from ImageHelper.getImage.
     */
    public enum Type {
        NORMAL,
        NAME,
        NAME_ONLY_OFFLINE,
        DESCRIPTION,
        DESCRIPTION_DRAGGABLE,
        SONG,
        ARTIST_SONG,
        ARTIST_SONG_OFFLINE
    }

    private final @NonNull Fragment mFragment;
    private final @NonNull ImageViewEx mCheckBtn;
    private final @NonNull ImageViewEx mThumbnail;
    private final @NonNull TextView mTitleText;
    private final @NonNull TextView mDescriptionText;
    private final @NonNull TextView mSubDescriptionText;
    private final @NonNull TextView mPurchaseInfo;
    private final @NonNull ImageView mMenuButton;

    /**
     * Set once in the constructor; the switches in onBindView read it on every bind.
     */
    private Type mType;
    /**
     * Chosen in the constructor from the Type and passed to decorateTitleAndPurchaseInfo on each
     * dominant-colour bind.
     */
    private final PurchaseInfoType mPurchaseInfoType;

    /**
     * True only for DESCRIPTION_DRAGGABLE; it makes the menu button the drag view and shows it in
     * the edit modes.
     */
    private boolean mEnableDrag = false;
    /**
     * True for the arrow-menu types: their menu button shows in DISPLAY mode and becomes
     * INVISIBLE, still taking its space, in EDIT and CONFIRM.
     */
    private boolean mMenuVisible;

    public static ItemAlbumThumbnailVerticalLayout newInstance(@NonNull Fragment fragment, @NonNull ViewGroup parent, @NonNull Type type) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_album_thumbnail_vertical_layout, parent, false);
        return new ItemAlbumThumbnailVerticalLayout(view, fragment, type);
    }

    public ItemAlbumThumbnailVerticalLayout(@NonNull View itemView, @NonNull Fragment fragment, @NonNull Type type) {
        super(itemView,null);
        mMenuVisible = false;

        mFragment = fragment;

        mCheckBtn = (ImageViewEx) itemView.findViewById(R.id.check_btn);
        mThumbnail = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mPurchaseInfo = (TextView) itemView.findViewById(R.id.purchase_info);
        mDescriptionText = (TextView) itemView.findViewById(R.id.description_text);
        mSubDescriptionText = (TextView) itemView.findViewById(R.id.sub_description_text);
        mMenuButton = (ImageView) itemView.findViewById(R.id.item_menu_btn);

        mType = type;

        // Every branch assigns the final mPurchaseInfoType exactly once. The sub-description is
        // hidden up front for the types whose bind never fills it.
        switch (mType) {
            case NORMAL:
                mPurchaseInfoType = SECOND_DEPTH_ITEM;
                mSubDescriptionText.setVisibility(View.GONE);
                break;
            case NAME:
            case DESCRIPTION:
                mPurchaseInfoType = SECOND_DEPTH_ITEM;
                break;
            case SONG:
                mPurchaseInfoType = DISABLED_ITEM;
                mSubDescriptionText.setVisibility(View.GONE);
                break;
            case ARTIST_SONG:
            case ARTIST_SONG_OFFLINE:
                mPurchaseInfoType = DISABLED_ITEM;
                mMenuButton.setImageResource(R.drawable.v3_ic_arrow_selector);
                mMenuVisible = true;
                break;
            // Uses a sort-bar icon that stays hidden in DISPLAY mode and becomes the drag handle
            // in the edit modes.
            case DESCRIPTION_DRAGGABLE:
                mPurchaseInfoType = SECOND_DEPTH_ITEM;
                mMenuButton.setImageResource(R.drawable.ic_sort_bar_select);
                mMenuVisible = false;
                mEnableDrag = true;
                break;
            case NAME_ONLY_OFFLINE:
                mPurchaseInfoType = DISABLED_ITEM;
                mSubDescriptionText.setVisibility(View.GONE);
                mMenuButton.setImageResource(R.drawable.v3_ic_arrow_selector);
                mMenuVisible = true;
                break;
            default:
                mPurchaseInfoType = DISABLED_ITEM;
                break;
        }

        // This only turns the button on; for other types it keeps its layout visibility until
        // bindViewMode sets it.
        if(mMenuVisible){
            mMenuButton.setVisibility(View.VISIBLE);
        }

        ((ItemBehavior)itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }



    @Override
    public void onBindView(@Nullable Album data, int position, int itemPosition) {

        // The position tag is set before the null check, so a row with no data still carries its
        // current adapter position.
        getItemView().setTag(R.id.tag_position, position);

        if (data == null) {
            return;
        }

        mTitleText.setText(data.title);

        switch (mType) {
            case DESCRIPTION:
            case DESCRIPTION_DRAGGABLE:
                mDescriptionText.setText(ModelHelper.getAllArtistName(data.artistList));
                String description = data.getDescription();
                mSubDescriptionText.setText(description);
                // The sub-description shows only when the album has a non-empty description.
                mSubDescriptionText.setVisibility(TextUtils.isEmpty(description)?View.GONE:View.VISIBLE);
                break;
            case SONG:
                mDescriptionText.setText(ResourceHelper.getFormattedTrackCount(data.trackCount));
                break;
            case ARTIST_SONG:
            case ARTIST_SONG_OFFLINE:
                mDescriptionText.setText(ModelHelper.getAllArtistName(data.artistList));
                mSubDescriptionText.setText(ResourceHelper.getFormattedTrackCount(data.trackCount));
                break;
            default:
                // Reached by NORMAL, NAME and NAME_ONLY_OFFLINE; an empty release date becomes the
                // no_release_date_album string.
                String releasedDate = data.getReleased();
                if (TextUtils.isEmpty(releasedDate)) {
                    releasedDate = ResourceHelper.getString(R.string.no_release_date_album);
                }

                if (mType == Type.NAME) {
                    mDescriptionText.setText(ModelHelper.getAllArtistName(data.artistList));
                    mSubDescriptionText.setText(releasedDate);
                } else if(mType == Type.NAME_ONLY_OFFLINE){
                    mDescriptionText.setText(ModelHelper.getAllArtistName(data.artistList));
                } else {
                    mDescriptionText.setText(releasedDate);
                }
                break;
        }

        Image image;

        // Only the two offline types read their image through ImageHelper.getImage.
        if (mType == Type.ARTIST_SONG_OFFLINE || mType == Type.NAME_ONLY_OFFLINE) {
            image = ImageHelper.getImage(data);
        } else {
            image = data.image;
        }

        // The URL is sized to the thumbnail's layout-params width; a null image passes a null URL
        // to loadImage.
        String coverUrl = image == null ? null : image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnail));

        ImageHelper.loadImage(mFragment, mThumbnail, coverUrl);

        // The view mode is applied last, after the texts and image, so check box and menu state
        // follow the current mode.
        bindViewMode(data, getViewMode());
    }

    private void bindViewMode(@NonNull Album album, @NonNull ViewMode viewMode) {
        switch (viewMode) {
            case DISPLAY:
                mCheckBtn.setVisibility(View.GONE);
                mMenuButton.setVisibility(mMenuVisible?View.VISIBLE:View.GONE);
                break;
            // In EDIT and CONFIRM the check box shows the album's selection. For example,
            // DESCRIPTION_DRAGGABLE shows its sort handle, ARTIST_SONG makes its arrow INVISIBLE,
            // and NORMAL leaves the menu button as it was.
            case EDIT:
            case CONFIRM:
                mCheckBtn.setVisibility(View.VISIBLE);
                mCheckBtn.setSelected(album.isSelected());

                if(mEnableDrag){
                    mMenuButton.setVisibility(View.VISIBLE);
                } else if(mMenuVisible){
                    mMenuButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onBindDominantColor(@Nullable Album data, @ColorInt @Nullable Integer backgroundColor, @Nullable FontColorType fontColorType) {
        super.onBindDominantColor(data, backgroundColor, fontColorType);

        // Runs before the fontColorType check, so the title and badge are decorated even without a
        // font colour type; the background colour is passed through as given, possibly null.
        ViewHelper.decorateTitleAndPurchaseInfo(mPurchaseInfoType, data, mPurchaseInfo, mTitleText, backgroundColor);

        if (fontColorType == null) {
            return;
        }

        DominantHelper.setDominantColor(mTitleText, fontColorType.textColor);
        DominantHelper.setDominantColor(mDescriptionText, fontColorType.subTextColor);
        DominantHelper.setDominantColor(mSubDescriptionText, fontColorType.subTextColor);
        DominantHelper.setDominantColor(mMenuButton, fontColorType.textColor);

        // The row underline is recoloured through the ItemBehavior root.
        DominantHelper.setDominantColor((ItemBehavior)getItemView(), fontColorType.itemUnderlineColor);
    }

    @Override
    public void onViewRecycled() {
        // Releases the thumbnail load and clears the texts so a reused holder shows nothing from
        // its last album.
        ImageHelper.release(mThumbnail);

        mTitleText.setText(null);
        mDescriptionText.setText(null);
        mSubDescriptionText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The root, thumbnail, menu button and check box are all reported as click targets.
        return new View[] {
                getItemView(),
                mThumbnail,
                mMenuButton,
                mCheckBtn
        };
    }

    @Nullable
    @Override
    public View getDragView() {
        // Only DESCRIPTION_DRAGGABLE rows return a drag handle; all other types return null.
        return mEnableDrag ? mMenuButton : null;
    }

}
