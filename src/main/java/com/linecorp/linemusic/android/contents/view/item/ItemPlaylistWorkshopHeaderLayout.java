/*
 * Wraps header views that a PlaylistWorkshopFragment already holds as recycler view holders,
 * instead of inflating new ones. newInstance maps each HeaderType to a header index on that
 * fragment and marks the resulting holder as not recyclable. Binding and recycling leave the
 * header view as the fragment set it up. The holder exposes no clickable views and turns off
 * long-press drag.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.playlist.PlaylistWorkshopFragment;
import com.linecorp.linemusic.android.model.Null;

import javax.annotation.Nonnull;

public class ItemPlaylistWorkshopHeaderLayout<E extends Null> extends RecyclerViewEx.ViewHolderEx<E> {

    public enum HeaderType {
        DECORATOR,
        INFO_BAR,
        EMPTY_PAGE
    }

    /**
     * Create a new instance
     *
     * @return New instance, or null if the fragment is not a PlaylistWorkshopFragment
     */
    @Nonnull
    public static  <E extends Null> ItemPlaylistWorkshopHeaderLayout<E> newInstance(final Fragment fragment, final ViewGroup viewGroup, HeaderType headerType) {
        final View layoutView;
        // Any fragment other than a PlaylistWorkshopFragment gets no holder.
        if (fragment instanceof PlaylistWorkshopFragment) {
            PlaylistWorkshopFragment workshopFragment = (PlaylistWorkshopFragment) fragment;
            // DECORATOR, INFO_BAR and EMPTY_PAGE map to header indexes 0, 1 and 2, so this mapping
            // depends on the order in which the fragment keeps its headers.
            switch (headerType) {
                case DECORATOR:
                    layoutView = workshopFragment.getHeaderViewAt(0);
                    break;
                case INFO_BAR:
                    layoutView = workshopFragment.getHeaderViewAt(1);
                    break;
                case EMPTY_PAGE:
                    layoutView = workshopFragment.getHeaderViewAt(2);
                    break;
                default:
                    layoutView = null;
                    break;
            }

            ItemPlaylistWorkshopHeaderLayout itemPlaylistWorkshopHeaderLayout = new ItemPlaylistWorkshopHeaderLayout(fragment, layoutView);

            // Header views are owned by the fragment and are never recycled
            itemPlaylistWorkshopHeaderLayout.setIsRecyclable(false);

            return itemPlaylistWorkshopHeaderLayout;
        } else {
            return null;
        }
    }

    public ItemPlaylistWorkshopHeaderLayout(Fragment fragment, final View itemView) {
        super(itemView, null);
    }

    @Override
    public void onBindView(@Nullable E data, int position, int itemPosition) {

    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Returning null registers no click targets for header rows.
        return null;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press drag is turned off, so a header row cannot be picked up while the list is
        // being reordered.
        return false;
    }

}
