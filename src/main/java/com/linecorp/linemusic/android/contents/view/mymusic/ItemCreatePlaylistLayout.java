/*
 * Binds the row that carries a create-playlist label in a recycler list. newInstance inflates the
 * row layout and the constructor keeps its text view. onBindView stamps the adapter position on
 * that view and shows the label from the model's SeparateTagModel tag, and that text view is the
 * only clickable view reported.
 */
package com.linecorp.linemusic.android.contents.view.mymusic;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;

public class ItemCreatePlaylistLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    private final TextViewEx creationText;

    public static ItemCreatePlaylistLayout newInstance(final Fragment fragment, ViewGroup parent) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_my_playlist_creation_layout, parent, false);
        return new ItemCreatePlaylistLayout(view);
    }

    public ItemCreatePlaylistLayout(View itemView) {
        super(itemView);
        this.creationText = (TextViewEx) itemView.findViewById(R.id.my_playlist_creation_text);
    }

    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
        // Stores the bound position on the clickable view under tag_position so it can be read
        // back from the view later.
        creationText.setTag(R.id.tag_position, position);
        // The model's tag must hold a SeparateTagModel, and any other type fails this cast with a
        // ClassCastException.
        SeparateTagModel tagModel = (SeparateTagModel) model.tag;
        creationText.setText(tagModel.label);
    }

    @Override
    public void onViewRecycled() {
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        return new View[]{creationText};
    }

    public Fragment getFragment() {
        return null;
    }
}
