/*
 * Binds a LineFriendEx to a row of the family plan member picker, showing a circular thumbnail,
 * the friend's name and a check mark that mirrors the model's selection. The thumbnail uses the
 * same fallback as the member rows: the default non-circular icon when there is no image, the URL
 * is empty or loading fails. The whole row is the only clickable view.
 */
package com.linecorp.linemusic.android.contents.view.familyplan;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFamilyPlanMemberSelectLayout extends RecyclerViewEx.ViewHolderEx<LineFriendEx> {

    private final Fragment mFragment;

    private final ImageViewEx mThumbnailImage;
    private final TextView mName;
    private final ImageView mCheckBtn;

    public static ItemFamilyPlanMemberSelectLayout newInstance(Fragment fragment, ViewGroup parent) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_family_plan_member_select_layout, parent, false);
        return new ItemFamilyPlanMemberSelectLayout(fragment, view);
    }

    public ItemFamilyPlanMemberSelectLayout(Fragment fragment, View view) {
        super(view, null);
        mFragment = fragment;

        mThumbnailImage = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
        mName = (TextView)view.findViewById(R.id.name_text);
        mCheckBtn = (ImageView)view.findViewById(R.id.check_btn);

        // The root view must implement ItemBehavior; the bottom border colour is applied once per
        // holder.
        final ItemBehavior itemBehavior = (ItemBehavior)view;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable LineFriendEx model, int adapterPosition, int changeToken) {
        // A null model returns early and leaves the previous friend's content on screen.
        if(model == null) {
            return;
        }
        // Circle mode is restored on each bind because the fallback path turns it off.
        mThumbnailImage.setCircleImageEnabled(true);
        if(model.image != null) {
            final int dimensionPixelSize = ViewUtils.getLayoutParamsWidth(mThumbnailImage);
            final String obsUrl = model.image.getObsUrl(dimensionPixelSize);
            if(!TextUtils.isEmpty(obsUrl)) {
                // Unlike the member row, no ImageParam type is passed here. Only a failed load
                // changes the view.
                ImageHelper.loadImage(mFragment, mThumbnailImage, obsUrl, new OnProduce<Drawable>() {
                    @Override
                    public void onFail(@NonNull Throwable exception) {
                        setDefaultImage();
                    }

                    @Override
                    public void onFinally() {
                    }

                    @Override
                    public void onSuccess(@Nullable Drawable drawable) {
                    }

                    @Override
                    public void onTry() {
                    }
                });
            } else {
                setDefaultImage();
            }
        } else {
            setDefaultImage();
        }

        mName.setText(model.name);
        // The check mark shows model.isSelected() at bind time, so it changes only when the row is
        // bound again.
        mCheckBtn.setSelected(model.isSelected());
    }

    private void setDefaultImage() {
        mThumbnailImage.setCircleImageEnabled(false);
        mThumbnailImage.setImageResource(R.drawable.icon82circle);
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        // The whole row is the only view reported for clicks.
        return new View[] {
                getItemView()
        };
    }

    @Override
    public void onViewRecycled() {
    }
}
