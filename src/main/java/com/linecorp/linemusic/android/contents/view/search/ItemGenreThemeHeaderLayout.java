/*
 * Provides a fixed header row for a genre and theme list: the factory inflates the layout, and the
 * constructor sets the title once, so binding has nothing to update.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.genre.Genre;

public class ItemGenreThemeHeaderLayout extends RecyclerViewEx.ViewHolderEx<Genre> {
    private final TextView mTitle;

    public static ItemGenreThemeHeaderLayout newInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_genretheme_header_layout, parent, false);
        return new ItemGenreThemeHeaderLayout(view);
    }

    public ItemGenreThemeHeaderLayout(View view) {
        super(view, null);
        mTitle = (TextView) view.findViewById(R.id.search_history_title);
        // The title is set here rather than per bind because it never depends on the bound Genre.
        mTitle.setText(R.string.genre_top);
    }

    @Override
    public void onBindView(@Nullable Genre genre, int position, int itemPosition) {
        // A null genre goes to onViewRecycled, which does nothing, so binding changes no view in
        // either case.
        if (genre == null) {
            onViewRecycled();
            return;
        }
    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // No click targets are registered for this header.
        return null;
    }
}
