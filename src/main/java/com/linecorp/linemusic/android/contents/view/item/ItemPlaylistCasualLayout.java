/*
 * Builds and binds a list row for a playlist, with three equal square thumbnails, a title, an
 * optional description and an info line whose fields depend on the Type fixed at creation.
 * newInstance inflates the row and, on request, inflates a separator stub and constrains it below
 * the bottom spacer across the parent's width. The constructor then looks up the views and sizes
 * the thumbnails. onBindView fills the views from a Playlist, or clears them through
 * onViewRecycled when the data is null. onViewRecycled releases the thumbnail images and empties
 * the texts, and the whole row is the one clickable view.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ConstraintSetEx;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemPlaylistCasualLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    /**
     * Selects which playlist fields bindField writes into the info line; since mType is final, a
     * holder keeps one Type for its lifetime.
     */
    public enum Type {
        WITH_CREATED_TIME,
        WITH_UPDATED_TIME,
        WITH_OWNER,
        MY,
        WITH_OWNER_PUBLISHED_TIME
    }

    public static ItemPlaylistCasualLayout newInstance(Fragment fragment, ViewGroup viewGroup, Type type, boolean needLeftRightInset) {
        final View layout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_playlist_casual_layout, viewGroup, false);

        if (needLeftRightInset) {
            // The stub is inflated before the constraint set is built, so that the separate_line
            // id exists in the layout when its connections are applied.
            ViewUtils.inflateViewStub(layout, R.id.separate_line, R.id.viewstub_separate_line);

            ConstraintSetEx cs = new ConstraintSetEx();
            ConstraintLayout cl = (ConstraintLayout) layout;
            cs.safeClone(cl);

            // Tying both the left and right sides to the parent, together with the 0 width set
            // below, lets ConstraintLayout stretch the line between the two edges.
            cs.connect(R.id.separate_line, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            cs.connect(R.id.separate_line, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs.connect(R.id.separate_line, ConstraintSet.TOP, R.id.item_bottom_space, ConstraintSet.BOTTOM);

            cs.applyTo(cl);

            // Width 0 makes the size follow the constraints; the height comes from the separator
            // dimension resource.
            ViewUtils.setSize(layout.findViewById(R.id.separate_line), 0, ResourceHelper.getDimen(R.dimen.v3_separate_size));
        }

        return new ItemPlaylistCasualLayout(layout, fragment, type);
    }

    private ItemPlaylistCasualLayout(View itemView, Fragment fragment, Type type) {
        super(itemView, null);

        mFragment = fragment;
        mType = type;
        mImages = new ImageViewEx[]{
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_1),
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_2),
                (ImageViewEx) itemView.findViewById(R.id.thumbnail_3)
        };
        mTitle = (TextView) itemView.findViewById(R.id.title_text);
        mDescription = (TextView) itemView.findViewById(R.id.description_text);
        mInfo = (TextView) itemView.findViewById(R.id.info_text);

        ((ItemBehavior) itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));

        switchLayout(mType);
    }

    private void switchLayout(final Type type) {
        // Each thumbnail is a square one third of the current display width, for example 1080 / 3
        // = 360 px; integer division drops the remainder, so a width of 1000 gives 333.
        final int THUMBNAIL_1X1_SIZE = DisplayUtils.getCurrentWidth() / 3;

        for (ImageViewEx image : mImages) {
            ViewUtils.setSize(image, THUMBNAIL_1X1_SIZE, THUMBNAIL_1X1_SIZE);
        }
    }

    @Override
    public void onBindView(@Nullable Playlist data, int position, int itemPosition) {
        // A null item clears the row through the recycle path, so text and images from a
        // previously bound playlist do not stay visible.
        if (data == null) {
            onViewRecycled();

            return;
        }

        // Images, title and description are bound first, then the Type-specific info line, then
        // the view-mode step.
        bindModel(data);

        bindField(data, mType);

        bindViewMode(data, getViewMode(), mType);
    }

    private void bindModel(final Playlist playlist) {
        ImageHelper.bindTripleImages(mFragment, mImages, playlist.thumbnailList);

        mTitle.setText(playlist.getTitle());

        String desc = playlist.getDescription();

        // TextUtils.isEmpty treats both null and "" as empty. GONE removes the description from
        // the layout, and clearing its text keeps an old value from showing if the view is made
        // visible again.
        if (TextUtils.isEmpty(desc)) {
            ViewUtils.setVisibility(mDescription, View.GONE);

            mDescription.setText(null);
        } else {
            ViewUtils.setVisibility(mDescription, View.VISIBLE);

            mDescription.setText(desc);
        }
    }

    private void bindField(final Playlist playlist, final Type type) {
        // Every case puts a green track count first. MY then adds the subscriber count for a
        // public playlist or the private status otherwise, so the same holder can show either,
        // depending on each playlist.
        switch (type) {
            case WITH_CREATED_TIME:
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.CREATED_DATETIME);

                break;

            case WITH_UPDATED_TIME:
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.UPDATED_DATETIME);

                break;

            case WITH_OWNER:
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.OWNER);

                break;

            case WITH_OWNER_PUBLISHED_TIME:
                ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR
                        , ViewHelper.PlaylistField.OWNER, ViewHelper.PlaylistField.PUBLISHED_DATETIME);

                break;

            case MY:
                if (playlist.isPublic()) {
                    ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.SUBSCRIBER_COUNT);
                } else {
                    ViewHelper.setPlaylistFields(mInfo, playlist, ViewHelper.PlaylistField.TRACK_COUNT_GREEN_COLOR, ViewHelper.PlaylistField.PRIVATE_STATUS);
                }

                break;
        }
    }

    private void bindViewMode(final Playlist playlist, final ViewMode viewMode, final Type type) {
        switch (viewMode) {
            case DISPLAY:

                break;

            case EDIT:

                break;
        }
    }

    @Override
    public void onViewRecycled() {
        // Releases the images before clearing the texts. The description's visibility is not reset
        // here, because the next bindModel sets it again.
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
        // Only the row itself is clickable; this holder has no separate buttons.
        return new View[] { getItemView() };
    }

    @Override
    public View getDragView() {
        return null;// Not Support
    }

    private final Fragment          mFragment;
    private final Type              mType;
    private final ImageViewEx[]     mImages;
    private final TextView          mTitle;
    private final TextView          mDescription;
    private final TextView          mInfo;
}
