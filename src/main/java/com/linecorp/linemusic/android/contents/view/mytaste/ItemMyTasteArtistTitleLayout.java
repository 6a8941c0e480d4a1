/*
 * Shows a section header in the taste artist list, with a title and subtitle taken from the
 * SeparateTagModel held in the bound model's tag instead of from the model's own fields. It has a
 * single layout and reports no clickable views.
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

public class ItemMyTasteArtistTitleLayout extends RecyclerViewEx.ViewHolderEx {

    public TextViewEx titleText;
    public TextViewEx subTitleText;

    public static ItemMyTasteArtistTitleLayout newInstance(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.v3_item_my_taste_artist_title_layout, viewGroup, false);
        return new ItemMyTasteArtistTitleLayout(view);
    }

    public ItemMyTasteArtistTitleLayout(View itemView) {
        super(itemView, null);
        titleText = (TextViewEx) itemView.findViewById(R.id.title_text);
        subTitleText = (TextViewEx) itemView.findViewById(R.id.sub_title_text);
    }

    @Override
    public void onBindView(@Nullable BaseModel baseModel, int position, int itemPosition) {
        // The tag must be a SeparateTagModel or the cast throws. A null tag returns early, so a
        // reused header keeps its previous texts.
        SeparateTagModel model = (SeparateTagModel) baseModel.tag;
        if (model == null) {
            return;
        }

        titleText.setText(model.label);
        // The subtitle is set in the same bind as the title, so both always come from the same
        // tag.
        subTitleText.setText(model.subLabel);
    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Returning null means neither text in the header handles clicks.
        return null;
    }
}
