/*
 * Shows a single description line in the taste artist list. The text does not come from the bound
 * model's own fields but from the SeparateTagModel stored in its tag. newInstance chooses between
 * a plain layout and one with a background, based on the opacity flag. The row reports no
 * clickable views.
 */
package com.linecorp.linemusic.android.contents.view.mytaste;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;

public class ItemMyTasteArtistDescriptionLayout extends RecyclerViewEx.ViewHolderEx {

    public TextViewEx descriptionText;

    public static ItemMyTasteArtistDescriptionLayout newInstance(ViewGroup viewGroup, boolean opacity) {
        int layoutId = R.layout.v3_item_my_taste_artist_description_layout;
        // When opacity is true, the layout variant with a background replaces the plain one.
        if (opacity) {
            layoutId = R.layout.v3_item_my_taste_artist_description_with_bg_layout;
        }
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(layoutId, viewGroup, false);
        return new ItemMyTasteArtistDescriptionLayout(view);
    }

    public ItemMyTasteArtistDescriptionLayout(View itemView) {
        super(itemView, null);
        descriptionText = (TextViewEx) itemView.findViewById(R.id.description_text);
    }

    @Override
    public void onBindView(@Nullable BaseModel baseModel, int position, int itemPosition) {
        // The tag must be a SeparateTagModel or the cast throws. A null tag returns early and
        // keeps whatever text the reused view last had.
        SeparateTagModel model = (SeparateTagModel) baseModel.tag;
        if (model == null) {
            return;
        }

        descriptionText.setText(model.label);
    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Returning null means no view in this row handles clicks.
        return null;
    }
}
