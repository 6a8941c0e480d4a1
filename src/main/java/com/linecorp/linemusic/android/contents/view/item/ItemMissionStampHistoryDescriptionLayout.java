/*
 * Shows a fixed description row whose text and border never depend on the bound model. The
 * constructor builds the text from resource strings, with one part highlighted in green, and gives
 * the row a bottom border color. Binding and recycling do nothing.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;

public class ItemMissionStampHistoryDescriptionLayout extends RecyclerViewEx.ViewHolderEx<MissionStamp> {
    public static ItemMissionStampHistoryDescriptionLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_mission_stamp_history_description_layout, parent, false);
        return new ItemMissionStampHistoryDescriptionLayout(itemView);
    }

    public ItemMissionStampHistoryDescriptionLayout(View itemView) {
        super(itemView, null);
        TextView descriptionText = (TextView) itemView.findViewById(R.id.description_text);
        descriptionText.setText(TextDecoratorHelper.getHighlight(ResourceHelper.getString(R.string.setting_purchased_songs_stamp),
                ResourceHelper.getString(R.string.setting_purchased_songs_stamp_highlight),
                ResourceHelper.getColor(R.color.default_green)));
        // The inflated root must implement ItemBehavior, as ItemBehaviorRelativeLayout does, or
        // this cast throws ClassCastException.
        ItemBehavior itemBehavior = (ItemBehavior) itemView;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }

    @Override
    public void onBindView(@Nullable MissionStamp model, int position, int positionByViewType) {
    }

    @Override
    public void onViewRecycled() {

    }

}
