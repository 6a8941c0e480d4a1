/*
 * Binds one track row in a RecyclerView list: title, artist names, album thumbnail, a menu or drag
 * button, a check button and a purchase-info label, all from one inflated layout. The Type chosen
 * at creation sets a group of private flags once in the constructor, and each bind reads those
 * flags to pick the menu icon, the thumbnail source and the dimming rules. onBindView fills text
 * and image. It then calls updateDownloadStatusAndOpacity, which folds the track's visible,
 * deleted, purchased and download state into three booleans that changeOpacity turns into alpha
 * and enabled state. onBindDominantColor recolours text and icons and stores the colour, so
 * NORMAL_DOMINANT_BG_COLOR rows can tint their background from either bind call.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTrackThumbnailLayout<E extends Track> extends RecyclerViewEx.ViewHolderEx<E> {

    /**
     * Alpha used for a dimmed menu in handleBlurredItem; the rest of this class writes the same
     * 0.4 value as a literal.
     */
    public static final float ALPHA_DIMMED = 0.4F;

    /**
     * Each constant maps to flags in the constructor. NORMAL_DOMINANT_BG_COLOR tints the
     * background, and NORMAL_OFFLINE and NORMAL_OFFLINE_RINGTONE load offline images. EVENT hides
     * the menu and shows a price badge, DOWNLOAD_BTN shows a save icon in the menu's place, and
     * WITHOUT_MENU hides the menu. NORMAL sets no flag, and LOCAL only changes the row background.
     */
    public enum Type {
        NORMAL,
        NORMAL_DOMINANT_BG_COLOR,
        NORMAL_OFFLINE,
        NORMAL_OFFLINE_RINGTONE,
        WITHOUT_MENU,
        LOCAL,
        EVENT,
        DOWNLOAD_BTN
    };

    private final Fragment mFragment;

    private final ImageViewEx mCheckBtn;
    private final ImageViewEx mThumbnail;
    private final ImageViewEx mMenu;
    private final TextViewEx mTextMenu;
    private final TextView mTitle;
    private final TextView mArtist;
    private final TextView mPurchaseInfo;
    private final boolean mEnableDrag;
    private final Type mType;

    /**
     * Last colour passed to onBindDominantColor together with a non-null font colour; null until
     * then, and kept across later binds of this holder.
     */
    private Integer mDominantColor;
    
    /**
     * Shortcut for a row of Type NORMAL.
     */
    public static <E extends Track> ItemTrackThumbnailLayout<E> newInstance(Fragment fragment,
                                                                            ViewGroup parent,
                                                                            boolean enableDrag) {
        return newInstance(fragment, parent, enableDrag, Type.NORMAL);
    }
    
    /**
     * Inflates without attaching to parent because RecyclerView adds the view itself; the layout's
     * root view must implement ItemBehavior, since the constructor casts it.
     */
    public static <E extends Track> ItemTrackThumbnailLayout<E> newInstance(Fragment fragment,
                                                                            ViewGroup parent,
                                                                            boolean enableDrag,
                                                                            Type type) {
        return new ItemTrackThumbnailLayout<>(fragment,
                LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_track_thumbnail_layout, parent, false), enableDrag, type);
    }

    /**
     * These flags are set only in the constructor from Type and then read on every bind; the
     * defaults are what NORMAL and LOCAL rows keep.
     */
    private boolean mUseDominantColorOnBg = false;
    private boolean mShouldReplaceMenuWithDownloadBtn = false;
    private boolean mInvisibleMenu = false;
    private boolean mEnablePurchaseMenu = false;
    private boolean mLoadOfflineImage = false;
    private boolean mIsDownloadedMusic = false;
    private boolean mShouldAlwaysBeVisible = false;
    private ViewHelper.PurchaseInfoType mPurchaseInfoType = ViewHelper.PurchaseInfoType.SECOND_DEPTH_ITEM;

    private ItemTrackThumbnailLayout(Fragment fragment, View itemView, boolean enableDrag, Type type) {
        super(itemView, null);
        mFragment = fragment;

        mCheckBtn = (ImageViewEx) itemView.findViewById(R.id.check_btn);
        mThumbnail = (ImageViewEx) itemView.findViewById(R.id.thumbnail);
        mMenu = (ImageViewEx) itemView.findViewById(R.id.item_menu_btn);
        mTextMenu = (TextViewEx) itemView.findViewById(R.id.item_text_menu_btn);
        mTitle = (TextView) itemView.findViewById(R.id.title_text);
        mArtist = (TextView) itemView.findViewById(R.id.artist_text);
        mPurchaseInfo = (TextView) itemView.findViewById(R.id.purchase_info);

        mEnableDrag = enableDrag;
        mType = type;

        // NORMAL and LOCAL have no case here, so they keep the default flags.
        switch (mType) {
            case NORMAL_DOMINANT_BG_COLOR:
                mUseDominantColorOnBg = true;
                break;
            case NORMAL_OFFLINE:
                mIsDownloadedMusic = true;
                mLoadOfflineImage = true;
                break;
            case NORMAL_OFFLINE_RINGTONE:
                mShouldAlwaysBeVisible = true;
                mLoadOfflineImage = true;
                break;
            case EVENT:
                mPurchaseInfoType = ViewHelper.PurchaseInfoType.DISABLED_ITEM;
                mInvisibleMenu = true;
                mEnablePurchaseMenu = true;
                break;
            case DOWNLOAD_BTN:
                mPurchaseInfoType = ViewHelper.PurchaseInfoType.DISABLED_ITEM;
                mShouldReplaceMenuWithDownloadBtn = true;
                mShouldAlwaysBeVisible = true;
                break;
            case WITHOUT_MENU:
                mInvisibleMenu = true;
                break;
        }

        // LOCAL rows get the gray as both background and bottom border; every other type only gets
        // the border colour.
        if (mType == Type.LOCAL) {
            int gray = ResourceHelper.getColor(R.color.v3_com01_05);
            ((ItemBehavior) itemView).setBackgroundColor(0, gray);
            ((ItemBehavior) itemView).setBottomBorderColor(gray);
        } else {
            ((ItemBehavior) itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com01_05));
        }
    }
    
    @Override
    public void onBindView(@Nullable final E item, int position, int itemPosition) {
        // A null item leaves the views as the last bind or recycle left them.
        if (item == null) {
            return;
        }

        // The row's pressed state mirrors the track's selection.
        getItemView().setPressed(item.isSelected());

        // EVENT rows show the price as text on a coin badge; for other types this method never
        // changes the text menu's visibility.
        if (mEnablePurchaseMenu) {
            mTextMenu.setBackgroundResource(R.drawable.ic_coin_badge_01);
            mTextMenu.setText(String.valueOf(item.price));
            mTextMenu.setVisibility(View.VISIBLE);
        }

        // handleViewMode dereferences item and relies on the null check above.
        handleViewMode(item);

        mTitle.setText(item.title);
        mArtist.setText(ModelHelper.getAllArtistName(item.artistList));
        
        String url = null;

        // Offline types ask ImageHelper for the album image; other types use album.image directly,
        // or null when the track has no album.
        Album album = item.album;
        Image image = mLoadOfflineImage ? ImageHelper.getImage(album) : ((album == null) ? null : album.image);

        if (image != null) {
            // Requests an image URL sized to the thumbnail's layout width.
            url = image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnail));
        }
        
        ImageHelper.loadImage(mFragment, mThumbnail, url);

        // Must run after the artist text is set, because for NORMAL_OFFLINE rows it replaces that
        // text with a waiting or downloading message.
        updateDownloadStatusAndOpacity(item);

        // Reapplies a colour stored by an earlier onBindDominantColor, so a tinted background
        // survives when only onBindView runs.
        applyDominantColorOnBg();
    }

    private void handleViewMode(@Nullable E item) {
        // In a view mode other than these three, the check and menu buttons keep their previous
        // state.
        if (getViewMode() == ViewMode.DISPLAY) {
            mCheckBtn.setVisibility(View.GONE);
            mMenu.setVisibility(mInvisibleMenu ? View.GONE : View.VISIBLE);

            // DOWNLOAD_BTN rows show one save icon for downloaded, waiting or downloading tracks
            // and the other save icon for every other status.
            if (mShouldReplaceMenuWithDownloadBtn) {
                switch (item.getDownloadStatus()) {
                    case DOWNLOADED:
                    case WAITING:
                    case DOWNLOADING:
                        mMenu.setImageResource(R.drawable.tool_ic_save_01);
                        break;
                    default:
                        mMenu.setImageResource(R.drawable.tool_ic_save_13);
                        break;
                }
            } else {
                mMenu.setImageResource(R.drawable.ic_menu_normal);
            }
        } else if (getViewMode() == ViewMode.EDIT) {
            mCheckBtn.setVisibility(View.VISIBLE);
            mCheckBtn.setSelected(item.isSelected());

            if (mEnableDrag) {
                mMenu.setImageResource(R.drawable.ic_sort_bar_select);
                mMenu.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the menu's space, so the row layout does not
                // shift in edit mode.
                mMenu.setVisibility(View.INVISIBLE);
            }
        } else if (getViewMode() == ViewMode.CONFIRM) {
            mCheckBtn.setVisibility(View.GONE);
            // CONFIRM mode reuses the menu button as a checkbox that mirrors the selection.
            mMenu.setImageResource(R.drawable.v3_ic_check02_selector);
            mMenu.setVisibility(View.VISIBLE);
            mMenu.setSelected(item.isSelected());
        }
    }

    /**
     * Dims thumbnail, title and artist to 0.4 when isBlurred. For the two offline types the menu
     * follows the track's deleted state instead of isBlurred.
     */
    private void handleBlurredItem(Track item, boolean isBlurred) {
        float alpha = isBlurred ? 0.4F : 1.0F;

        mThumbnail.setAlpha(alpha);
        mTitle.setAlpha(alpha);
        mArtist.setAlpha(alpha);

        if (mType != Type.NORMAL_OFFLINE && mType != Type.NORMAL_OFFLINE_RINGTONE) {
            mMenu.setAlpha(alpha);

            mMenu.setEnabled(!isBlurred);

        } else {
            if (item != null && item.isDeleted()) {
                mMenu.setEnabled(false);
                mMenu.setAlpha(ALPHA_DIMMED);
            } else {
                mMenu.setEnabled(true);
                mMenu.setAlpha(1.0F);
            }
        }
        
    }

    @Override
    public void onBindDominantColor(@Nullable E item,
            @ColorInt @Nullable Integer color,
                                    @Nullable FontColorType fontColor) {
        // The title and purchase info are decorated even when color is null; the recolouring below
        // needs both color and fontColor.
        super.onBindDominantColor(item, color, fontColor);
        
        ViewHelper.decorateTitleAndPurchaseInfo(mPurchaseInfoType, item, mPurchaseInfo, mTitle, color);

        if (color != null && fontColor != null) {
            mTitle.setTextColor(fontColor.textColor);
            mArtist.setTextColor(fontColor.subTextColor);

            DominantHelper.setDominantColor(mCheckBtn, fontColor.textColor);
            DominantHelper.setDominantColor(mMenu, fontColor.textColor);
            DominantHelper.setDominantColor((ItemBehavior) itemView, fontColor.itemUnderlineColor);
            
            mDominantColor = color;
            
            applyDominantColorOnBg();
        }
    }

    /**
     * Tints only NORMAL_DOMINANT_BG_COLOR rows, and only once a colour has been stored.
     */
    private void applyDominantColorOnBg() {
        if (mUseDominantColorOnBg && mDominantColor != null) {
            getItemView().setBackgroundColor(mDominantColor);
        }
    }

    @Override
    public void onViewRecycled() {
        // Clears image, text and check state. The purchase label is hidden only if it was visible,
        // and alpha, text colours and mDominantColor stay until the next bind sets them.
        ImageHelper.release(mThumbnail);
        mTitle.setText(null);
        mArtist.setText(null);
        if (mPurchaseInfo.getVisibility() == View.VISIBLE) {
            mPurchaseInfo.setText(null);
            mPurchaseInfo.setVisibility(View.GONE);
        }
        mCheckBtn.setSelected(false);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Builds a new array on each call and includes mTextMenu even when it is not shown.
        return new View[] {
            getItemView(),
            mThumbnail,
            mMenu,
            mTextMenu,
            mCheckBtn
        };
    }

    @Override
    public View getDragView() {
        // The menu button doubles as the drag handle, which EDIT mode shows with the sort icon;
        // null turns dragging off.
        return mEnableDrag ? mMenu : null;
    }

    /**
     * Starts from track.isVisible() for the thumbnail, then applies the offline rules, the deleted
     * rule and the always-visible rule in that order, each later step overriding the earlier ones.
     * Example: for a deleted track in a DOWNLOAD_BTN row, the deleted rule sets all three flags
     * false. The always-visible rule then resets them to canDownload(), canDownload() and true, so
     * the menu stays enabled.
     */
    private void updateDownloadStatusAndOpacity(@Nullable Track track) {

        if (track == null) {
            return;
        }

        boolean isThumbnailImageActivatedState = track.isVisible();
        boolean isSettingsButtonActivatedState = false;
        boolean isSettingsButtonClickableState = false;

        // isOfflineSong인 경우 isPurchased 에 따라 변경
        if (mIsDownloadedMusic) {
            boolean isDownloading = false;
            // ERROR and WAITING set the waiting text and fall through into default, so both button
            // flags become true. DELETED leaves both false. DOWNLOADING sits after default but is
            // still matched by its own case.
            switch(track.getDownloadStatus()) {
                case DELETED:
                    isSettingsButtonActivatedState = false;
                    isSettingsButtonClickableState = false;
                    break;
                case ERROR:
                case WAITING:
                    mArtist.setText(ResourceHelper.getString(R.string.offline_music_waiting));
                default:
                    isSettingsButtonActivatedState = true;
                    isSettingsButtonClickableState = true;
                    break;
                case DOWNLOADING:
                    isDownloading = true;
                    isSettingsButtonActivatedState = true;
                    isSettingsButtonClickableState = true;
                    mArtist.setTextColor(ResourceHelper.getColor(R.color.default_green));
                    mArtist.setText(ResourceHelper.getString(R.string.offline_music_downloading));
                    break;
            }

            // Every status except DOWNLOADING resets the artist colour to grey; DOWNLOADING keeps
            // the green it just set.
            if (!isDownloading) {
                mArtist.setTextColor(ResourceHelper.getColor(R.color.v3_com01_40));
            }

            // Without an active ticket, offline tracks that were not purchased get a dimmed
            // thumbnail.
            if (!UserManager.getInstance().isAvailableActiveTicket() && !track.isPurchased()) {
                isThumbnailImageActivatedState = false;
            }

        } else {
            // Rows that are not downloaded music keep the menu active and clickable unless a later
            // rule changes this.
            isSettingsButtonActivatedState = true;
            isSettingsButtonClickableState = true;
        }

        // isDeleted
        if (track.isDeleted()) {
            isSettingsButtonActivatedState = false;
            isThumbnailImageActivatedState = false;
            isSettingsButtonClickableState = false;
        }

        // Replaces all earlier results for NORMAL_OFFLINE_RINGTONE and DOWNLOAD_BTN rows. Only
        // canDownload() dims them, and their menu stays clickable.
        if (mShouldAlwaysBeVisible) {
            isThumbnailImageActivatedState = track.canDownload();
            isSettingsButtonActivatedState = track.canDownload();
            isSettingsButtonClickableState = true;
        }

        changeOpacity(isThumbnailImageActivatedState, isSettingsButtonActivatedState, isSettingsButtonClickableState);
    }

    /**
     * Uses full alpha for active parts and 0.4 for the rest. An active thumbnail also sets the
     * artist colour, which replaces the green or grey chosen in updateDownloadStatusAndOpacity.
     * The menu is enabled when either flag is true, so a menu that is clickable but not activated
     * shows dimmed but still takes taps.
     */
    private void changeOpacity(boolean isThumbnailImageActivatedState, boolean isSettingsButtonActivatedState, boolean isSettingsButtonClickableState) {

        if (isThumbnailImageActivatedState) {
            mThumbnail.setAlpha(1.0f);
            mTitle.setAlpha(1.0f);
            mArtist.setAlpha(1.0f);

            mArtist.setTextColor(ResourceHelper.getColor(R.color.v3_com05));
        } else {
            mThumbnail.setAlpha(0.4f);
            mTitle.setAlpha(0.4f);
            mArtist.setAlpha(0.4f);
        }

        if (isSettingsButtonActivatedState) {
            mMenu.setAlpha(1.0f);
        } else {
            mMenu.setAlpha(0.4f);
        }

        mMenu.setEnabled(isSettingsButtonActivatedState || isSettingsButtonClickableState);
    }
}
