/*
 * Binds a FamilyPlanMember to a row showing a circular user thumbnail, the name, a description, a
 * sub-description and a manage button. The thumbnail URL is requested for the view's layout width.
 * When there is no image, the URL is empty or loading fails, setDefaultImage shows a non-circular
 * default icon. The manage button is hidden for ManageType.NONE; otherwise its label comes from
 * the type's messageResId. Only the manage button is reported as clickable.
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
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMember;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFamilyPlanMemberLayout extends RecyclerViewEx.ViewHolderEx<FamilyPlanMember> {

    private final Fragment mFragment;

    private final ImageViewEx mUserThumbnail;
    private final TextView mUserName;
    private final TextView mDescription;
    private final TextView mSubDescription;

    private final TextView mManageBtn;

    public static ItemFamilyPlanMemberLayout newInstance(Fragment fragment, ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_family_plan_member_layout, parent, false);
        return new ItemFamilyPlanMemberLayout(fragment, view);
    }

    public ItemFamilyPlanMemberLayout(Fragment fragment, View view) {
        super(view, null);
        mFragment = fragment;

        mUserThumbnail = (ImageViewEx)view.findViewById(R.id.user_thumbnail_image);
        mUserName = (TextView)view.findViewById(R.id.user_name_text);
        mDescription = (TextView)view.findViewById(R.id.desc_text);
        mSubDescription = (TextView)view.findViewById(R.id.sub_desc_text);

        mManageBtn = (TextView)view.findViewById(R.id.manage_btn);

        // The inflated root view is cast to ItemBehavior, so the layout's root must implement it.
        // The bottom border colour is set once per holder.
        final ItemBehavior itemBehavior = (ItemBehavior)view;
        itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable FamilyPlanMember model, int adapterPosition, int changeToken) {
        final Image image = model.image;
        // Circle mode is switched back on at every bind because setDefaultImage turns it off.
        // Without this, a reused row that once fell back would show the next real photo uncropped.
        mUserThumbnail.setCircleImageEnabled(true);
        if(image != null) {
            // The layout-params width is the pixel size passed to getObsUrl when picking the image
            // URL.
            final int dimensionPixelSize = ViewUtils.getLayoutParamsWidth(mUserThumbnail);
            final String obsUrl = image.getObsUrl(dimensionPixelSize);
            if(!TextUtils.isEmpty(obsUrl)) {
                // Only onFail acts; it swaps in the default icon. The success, try and finally
                // callbacks do nothing.
                ImageHelper.loadImage(mFragment, mUserThumbnail, obsUrl, ImageParam.Type.NONE, new OnProduce<Drawable>() {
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

        mUserName.setText(model.name);
        mDescription.setText(model.getDescription());
        mSubDescription.setText(model.getSubDescription());

        // NONE hides the button. Every other type shows it with that type's string resource.
        if(model.getManageType() == FamilyPlanMember.ManageType.NONE) {
            mManageBtn.setVisibility(View.GONE);
        } else {
            mManageBtn.setVisibility(View.VISIBLE);
            final String manageBtnText = ResourceHelper.getString(model.getManageType().messageResId);
            mManageBtn.setText(manageBtnText);
        }
    }

    private void setDefaultImage() {
        mUserThumbnail.setCircleImageEnabled(false);
        mUserThumbnail.setImageResource(R.drawable.icon82circle);
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        return new View[] {
                mManageBtn
        };
    }

    /**
     * Nothing is reset here, because each bind overwrites the image, all texts and the button
     * visibility.
     */
    @Override
    public void onViewRecycled() {
    }
}
