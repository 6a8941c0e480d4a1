/*
 * Renders the "create playlist" entry of a playlist list as an icon plus a text label. The
 * constructor looks up both views and sets the row's bottom border color. onBindView stores the
 * position and applies the label carried in the playlist's tag. Nothing is held beyond the view
 * references.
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
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;

public class ItemCreateItemPlaylistLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {
    private final View icon;
    private final TextViewEx creationText;

    public static ItemCreateItemPlaylistLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_playlist_create_item_layout, parent, false);
        return new ItemCreateItemPlaylistLayout(itemView);
    }

    public ItemCreateItemPlaylistLayout(View itemView) {
        super(itemView, null);

        icon = itemView.findViewById(R.id.my_playlist_creation_icon);
        creationText = (TextViewEx)itemView.findViewById(R.id.my_playlist_creation_text);

        // The inflated root must implement ItemBehavior, or this cast throws when the holder is
        // built.
        ItemBehavior itemBehavior = (ItemBehavior)getItemView();
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
        // The position is written on every bind, even with a null model, so the tag always matches
        // the row the text view now shows.
        creationText.setTag(R.id.tag_position, position);
        // The label changes only when the tag is a SeparateTagModel. Otherwise the text keeps
        // whatever it showed before, either the layout default or an earlier row's label.
        if (null != model && model.tag instanceof SeparateTagModel) {
            SeparateTagModel tagModel = (SeparateTagModel)model.tag;
            creationText.setText(tagModel.label);
        }
    }

    /**
     * Left empty, so the label and position tag survive recycling until the next bind overwrites
     * them.
     */
    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                itemView,
                icon, creationText
        };
    }
}
