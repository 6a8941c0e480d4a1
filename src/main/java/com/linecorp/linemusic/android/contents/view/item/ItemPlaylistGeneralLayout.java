/*
 * Builds and binds a playlist row with a 1x1 or 2x2 thumbnail grid, a title, description and info
 * lines, and edit-mode controls (a check button and a reorder handle). newInstance inflates the
 * layout and can add an arrow at the right edge from a view stub; the constructor looks up the
 * views and keeps the Type and drag flag. onBindView picks the image source and grid size, writes
 * description and info according to the Type, then shows or hides the edit controls based on the
 * current ViewMode. onBindDominantColor recolors the texts and arrow, and onViewRecycled releases
 * the images and clears the texts. mEnableDrag decides both the handle's edit-mode visibility and
 * whether getDragView returns it.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ConstraintSetEx;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class ItemPlaylistGeneralLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    // View Type
    public enum Type {
        /**
         * Each value fixes which fields go into the description and info views; the two OFFLINE
         * values also switch the image source used in bindModel.
         */
        WITH_OWNER,
        WITH_SCORE,
        WITHOUT_DESCRIPTION_WITH_SCORE,
        WITH_TRACK_COUNT_OWNER,
        WITHOUT_DESCRIPTION_WITH_OWNER_SCORE,
        WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE,
        WITHOUT_DESCRIPTION_WITH_OWNER_OFFLINE,
        WITHOUT_DESCRIPTION_WITH_OWNER,
        MY_HYBRID
    }

    public static ItemPlaylistGeneralLayout newInstance(Fragment fragment, ViewGroup viewGroup, Type type) {
        // Default form: no arrow, and drag enabled.
        return newInstance(fragment, viewGroup, type, false, true);
    }

    public static ItemPlaylistGeneralLayout newInstance(Fragment fragment, ViewGroup viewGroup, Type type, boolean hasArrow, boolean enableDrag) {
        final View layout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_playlist_general_layout, viewGroup, false);

        if (hasArrow) {
            // The arrow stub is inflated before the constraints are built, so that R.id.arrow
            // exists when the connections are applied.
            ViewUtils.inflateViewStub(layout, R.id.arrow, R.id.viewstub_arrow);

            ConstraintSetEx cs = new ConstraintSetEx();
            ConstraintLayout cl = (ConstraintLayout) layout;
            cs.safeClone(cl);

            // The arrow sits between the content group's right side and the parent's right edge.
            // Tying its top and bottom to the parent centers it vertically.
            cs.connect(R.id.arrow, ConstraintSet.LEFT, R.id.content_viewgroup, ConstraintSet.RIGHT);
            cs.connect(R.id.arrow, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs.connect(R.id.arrow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(R.id.arrow, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            cs.applyTo(cl);
        }

        return new ItemPlaylistGeneralLayout(layout, fragment, type, enableDrag);
    }

    private ItemPlaylistGeneralLayout(View itemView, Fragment fragment, Type type, boolean enableDrag) {
        super(itemView, null);

        mFragment = fragment;
        mType = type;
        mEnableDrag = enableDrag;
        mImages = new ImageViewEx[] {
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_1),
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_2),
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_3),
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_4)
        };
        mTitle = (TextView) itemView.findViewById(R.id.title_text);
        mDescription = (TextView) itemView.findViewById(R.id.description_text);
        mInfo = (TextView) itemView.findViewById(R.id.info_text);
        mCheckButton = itemView.findViewById(R.id.check_btn);
        mReorderHandle = itemView.findViewById(R.id.reorder_handle);
        // Null when no arrow stub was inflated, which is why bindViewMode and onBindDominantColor
        // check it before use.
        mArrow = (ImageView) itemView.findViewById(R.id.arrow);

        ((ItemBehavior) itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable Playlist data, int position, int itemPosition) {
        if (data == null) {
            onViewRecycled();

            return;
        }

        bindModel(data);

        bindField(data);

        bindViewMode(data, getViewMode());
    }

    private void bindModel(Playlist playlist) {
        // The two OFFLINE types take their images from ImageHelper.getImageList(playlist); every
        // other type uses the playlist's thumbnailList.
        final List imageList =
                mType == Type.WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE ||
                mType == Type.WITHOUT_DESCRIPTION_WITH_OWNER_OFFLINE
                ? ImageHelper.getImageList(playlist) : playlist.thumbnailList;
        // A null list counts as zero images, which selects the single 1x1 layout.
        final int imageNum = imageList == null ? 0 : imageList.size();

        switchImageLayout(imageNum);

        ImageHelper.bindQuadImages(mFragment, mImages, imageList);

        mTitle.setText(playlist.getTitle());
    }

    private void switchImageLayout(final int imageNum) {
        // With two or more images, all four views are shown and the first takes the 2x2 size; with
        // 0 or 1, the first takes the 1x1 size and the other three are removed. Because rows are
        // reused, each branch undoes what the other one set: a 1-image bind after a 3-image bind
        // hides views 1 to 3, and a later 2-image bind shows them again.
        if (imageNum > 1) {
            for(ImageViewEx image : mImages) {
                ViewUtils.setVisibility(image, View.VISIBLE);
            }

            ViewUtils.setSize(mImages[0], m2x2Size, m2x2Size);
        } else {
            ViewUtils.setSize(mImages[0], m1x1Size, m1x1Size);
            ViewUtils.setVisibility(mImages[1], View.GONE);
            ViewUtils.setVisibility(mImages[2], View.GONE);
            ViewUtils.setVisibility(mImages[3], View.GONE);
        }
    }

    private void bindField(Playlist playlist) {
        // Because mType is final, a holder whose type sets mInfo to GONE keeps it hidden on every
        // bind; no other case here makes it visible again.
        switch (mType) {
            case WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.OWNER);
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT);
                break;
            case WITHOUT_DESCRIPTION_WITH_OWNER_OFFLINE:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.OWNER);
                ViewUtils.setVisibility(mInfo, View.GONE);
                break;
            case WITHOUT_DESCRIPTION_WITH_OWNER:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.OWNER);
                ViewUtils.setVisibility(mInfo, View.GONE);
                break;
            case WITH_OWNER:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.DESCRIPTION_WITH_VIEW_VISIBILITY);
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.OWNER);
                break;
            case WITH_SCORE:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.DESCRIPTION_WITH_VIEW_VISIBILITY);
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.SUBSCRIBER_COUNT);
                break;
            case WITHOUT_DESCRIPTION_WITH_SCORE:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.SUBSCRIBER_COUNT);
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.HIDE);
                break;
            case WITH_TRACK_COUNT_OWNER:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.DESCRIPTION_WITH_VIEW_VISIBILITY);
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.OWNER);
                break;
            case WITHOUT_DESCRIPTION_WITH_OWNER_SCORE:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.OWNER);
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.SUBSCRIBER_COUNT);
                break;
            case  MY_HYBRID:
                ViewHelper.setPlaylistFields(mDescription, playlist, ViewHelper.PlaylistField.DESCRIPTION_WITH_VIEW_VISIBILITY);

                // For a public playlist, the subscriber count follows the green track count; for a
                // private one, the private status takes its place.
                if (playlist.isPublic()) {
                    ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.SUBSCRIBER_COUNT);
                } else {
                    ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.PRIVATE_STATUS);
                }

                break;
        }
    }

    private void bindViewMode(Playlist playlist, ViewMode viewMode) {
        // DISPLAY hides both edit controls and shows the arrow if there is one. EDIT shows the
        // check button, hides the arrow, and sets the handle to INVISIBLE rather than GONE when
        // drag is off, so the handle keeps its space in the layout.
        switch (viewMode) {
            case DISPLAY:
                ViewUtils.setVisibility(mCheckButton, View.GONE);
                ViewUtils.setVisibility(mReorderHandle, View.GONE);

                if (mArrow != null) {
                    ViewUtils.setVisibility(mArrow, View.VISIBLE);
                }
                break;
            case EDIT:
                ViewUtils.setVisibility(mCheckButton, View.VISIBLE);
                ViewUtils.setVisibility(mReorderHandle, mEnableDrag ? View.VISIBLE : View.INVISIBLE);

                if (mArrow != null) {
                    ViewUtils.setVisibility(mArrow, View.GONE);
                }

                // The check state is read from the model on every bind, so a reused row shows the
                // selection of the playlist it now holds.
                mCheckButton.setSelected(playlist.isSelected());
                break;
        }
    }

    @Override
    public void onBindDominantColor(@Nullable Playlist data, @ColorInt @Nullable Integer dominantColor, @Nullable FontColorType colorType) {
        // The superclass runs first. If either the color or the color type is missing, the method
        // returns and the views keep their current colors.
        super.onBindDominantColor(data, dominantColor, colorType);

        if (dominantColor == null || colorType == null) {
            return;
        }

        DominantHelper.setDominantColor(mTitle, colorType.textColor);
        DominantHelper.setDominantColor(mDescription, colorType.descTextColor);
        DominantHelper.setDominantColor(mInfo, colorType.subTextColor);

        if (mArrow != null) {
            // The arrow uses the same primary text color as the title.
            DominantHelper.setDominantColor(mArrow, colorType.textColor);
        }
    }

    @Override
    public void onViewRecycled() {
        releaseImages();

        mTitle.setText(null);
        mDescription.setText(null);
        mInfo.setText(null);
    }

    private void releaseImages() {
        for (ImageViewEx image : mImages) {
            ImageHelper.release(image);
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The check button is exposed as clickable alongside the row, so taps on it can be handled
        // separately.
        return new View[] { getItemView(), mCheckButton };
    }

    @Override
    public View getDragView() {
        // With drag disabled, no drag view is returned, which matches the handle being left
        // INVISIBLE in edit mode.
        return mEnableDrag ? mReorderHandle : null;
    }

    private final Fragment                      mFragment;
    private final Type                          mType;
    private final boolean                       mEnableDrag;
    private final ImageViewEx[]                 mImages;
    private final TextView                      mTitle;
    private final TextView                      mDescription;
    private final TextView                      mInfo;
    private final View                          mCheckButton;
    private final View                          mReorderHandle;
    private final ImageView                     mArrow;

    /**
     * Both sizes are read from dimension resources once, when the holder is constructed.
     */
    private final int                           m1x1Size = ResourceHelper.getDimen(R.dimen.v3_item_thumbnail_1x1_size);
    private final int                           m2x2Size = ResourceHelper.getDimen(R.dimen.v3_item_thumbnail_2x2_size);

}
