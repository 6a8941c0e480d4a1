/*
 * A RecyclerView row of coin-shop explanatory text, with two underlined text views that are
 * reported as clickable. The constructor underlines them by adding Paint.UNDERLINE_TEXT_FLAG to
 * their existing paint flags, so any other flags are kept. onBindView sets the description only
 * when the model's tag is a String; any other tag leaves the current text in place.
 */
package com.linecorp.linemusic.android.contents.view.coin;

import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.BaseModel;

public class ItemCoinDescriptionLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {
    private TextView mDescription;
    private TextView mCommercial;
    private TextView mLaw;

    /**
     * The fragment only supplies the context for inflation and is not kept.
     */
    public static ItemCoinDescriptionLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.v3_item_coin_shop_description_layout, parent, false);
        return new ItemCoinDescriptionLayout(itemView);
    }

    public ItemCoinDescriptionLayout(View itemView) {
        super(itemView, null);

        mDescription = (TextView) itemView.findViewById(R.id.shop_coin_desc);

        mCommercial = (TextView) itemView.findViewById(R.id.shop_coin_desc_commercial);
        mCommercial.setPaintFlags(mCommercial.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mLaw = (TextView) itemView.findViewById(R.id.shop_coin_desc_law);
        mLaw.setPaintFlags(mLaw.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onBindView(@Nullable T model, int position, int viewType) {
        // The tag is read without a check, so a null model throws NullPointerException here.
        Object desc = model.tag;

        if (desc instanceof String) {
            mDescription.setText((String)desc);
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {mCommercial, mLaw};
    }

    @Override
    public void onViewRecycled() {

    }
}
