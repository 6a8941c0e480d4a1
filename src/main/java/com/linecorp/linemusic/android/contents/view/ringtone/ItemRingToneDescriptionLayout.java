/*
 * Builds and binds a list row that shows one text label for a ringtone description. The static
 * factory inflates the row layout and passes it to the constructor, which finds the text view and
 * sets the row's bottom border color. Binding reads the label from the model's tag, and recycling
 * clears the text.
 */
package com.linecorp.linemusic.android.contents.view.ringtone;

import android.content.Context;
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
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;

public class ItemRingToneDescriptionLayout<E extends BaseModel> extends RecyclerViewEx.ViewHolderEx<E> {

    public TextViewEx descriptionText;

    /**
     * Inflates with attachToRoot false so the list, not this call, attaches the row to the parent.
     */
    public static ItemRingToneDescriptionLayout newInstance(Fragment fragment, ViewGroup parent) {
        Context context = fragment.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.v3_item_ringtone_description_layout, parent, false);
        ItemRingToneDescriptionLayout instance = new ItemRingToneDescriptionLayout(view);

        return instance;
    }


    public ItemRingToneDescriptionLayout(View view) {
        super(view, null);

        this.descriptionText = (TextViewEx) view.findViewById(R.id.ringtone_description);

        // The inflated root view must implement ItemBehavior, or this cast throws.
        ItemBehavior behavior = (ItemBehavior) view;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable E e, int position, int itemPosition) {
        // Stores the adapter position on the text view so a click handler can read it back from
        // the view.
        this.descriptionText.setTag(R.id.tag_position, Integer.valueOf(position));

        // The tag must be a SeparateTagModel or null; a null tag returns early and keeps the
        // current text.
        SeparateTagModel model = (SeparateTagModel) e.tag;

        if (model == null) {
            return ;
        }

        this.descriptionText.setText(model.label);
    }

    @Override
    public void onViewRecycled() {
        this.descriptionText.setText(null);
    }


    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }
}
