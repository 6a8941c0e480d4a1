/*
 * Shows a disc heading row inside a track list, for any Track subtype, by putting the bound item's
 * title into one text view. When dominant colours are supplied, the text takes the sub-text colour
 * and the row's border colour becomes transparent. Recycling clears the text.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.model.track.Track;

public class ItemAlbumDiscLayout<E extends Track> extends RecyclerViewEx.ViewHolderEx<E> {
    private final @NonNull TextView disc;

    @NonNull
    public static <E extends Track> ItemAlbumDiscLayout<E> newInstance(@NonNull Context context, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_item_track_disc_layout, parent, false);
        return new ItemAlbumDiscLayout<E>(view);
    }

    /**
     * Private, so newInstance is the only way to build one.
     */
    private ItemAlbumDiscLayout(@NonNull View itemView) {
        super(itemView, null);

        disc = (TextView) itemView.findViewById(R.id.disc_text);
    }

    @Override
    public void onBindView(@Nullable E data, int position, int itemPosition) {
        if (data == null) {
            return;
        }

        // The disc label comes from the item's title field.
        disc.setText(data.title);

    }

    @Override
    public void onViewRecycled() {
        disc.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                getItemView()
        };
    }

    @Override
    public void onBindDominantColor(@Nullable E data, @ColorInt @Nullable Integer backgroundColor, @Nullable FontColorType fontColorType) {
        super.onBindDominantColor(data, backgroundColor, fontColorType);

        // Colours are applied only when both a background colour and a font colour type are given;
        // the superclass call above runs in every case.
        if(backgroundColor == null || fontColorType == null){
            return;
        }

        DominantHelper.setDominantColor(disc, fontColorType.subTextColor);
        // The item view must implement ItemBehavior for this cast to succeed.
        DominantHelper.setDominantColor((ItemBehavior)itemView, Color.TRANSPARENT);


    }
}
