/*
 * Shows one line of synchronized lyrics as a list row, inflated from its own layout and bound from
 * a SyncLyric model. Each bind sets the text, color and weight together, so a recycled row never
 * keeps the highlight of the lyric it showed before. A null model returns early and leaves the row
 * as it was. The whole row is reported as clickable, and the row has no drag or swipe view.
 */
package com.linecorp.linemusic.android.contents.view.synclyric;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.synclyric.SyncLyric;

@SuppressLint("ViewConstructor")
public class ItemSyncLyricLayout extends RecyclerViewEx.ViewHolderEx<SyncLyric> {

    private TextView mLyric;

    /**
     * Inflates with attachToRoot false: the parent supplies the layout params, and the list
     * attaches the row itself.
     */
    public static ItemSyncLyricLayout newInstance(final Fragment fragment, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        final View view = inflater.inflate(R.layout.v3_player_sync_lyric_text_layout, parent, false);
        return new ItemSyncLyricLayout(view);
    }

    private ItemSyncLyricLayout(@NonNull final View view) {
        super(view, null);
        mLyric = (TextView) view.findViewById(R.id.sync_lyric_text);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindView(@Nullable SyncLyric model, int gruopPosition, int childPosition) {
        if (model == null) {
            return;
        }

        mLyric.setText(model.lyric);

        // A highlighted line gets default_green and bold; any other line goes back to v3_com01 and
        // normal weight, which undoes an earlier highlight on a reused row.
        mLyric.setTextColor(ResourceHelper.getColor(model.isHighlight ? R.color.default_green : R.color.v3_com01));
        mLyric.setTypeface(null, model.isHighlight ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {
                getItemView()
        };
    }

    /**
     * Both this and getSwipeView return null, so the row offers no drag or swipe handle.
     */
    @Nullable
    @Override
    public View getDragView() {
        return null;
    }

    @Nullable
    @Override
    public View getSwipeView() {
        return null;
    }
}
