/*
 * Row holder for a playlist with a multi-image thumbnail, title, description and sub description.
 * The Type passed in sets once, in the constructor, which text views are hidden and whether the
 * menu arrow shows. onBindView then fills the views for that type with the owner name, subscriber
 * count or description. onBindDominantColor recolors the row only when both color arguments are
 * present, and onViewRecycled clears the images and texts.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.playlist.Owner;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;

public class ItemPlaylistThumbnailLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    private final VariousImageLayout mThumbnailImage;
    private final TextView mTitleText;
    private final TextView mDescriptionText;
    private final TextView mSubDescriptionText;
    private final ImageView mMenuButton;
    private final Fragment mFragment;
    
    /**
     * Assigned only in the constructor; both the constructor and onBindView branch on it.
     */
    private Type mType;

    public static ItemPlaylistThumbnailLayout newInstance(final Fragment fragment,
			final ViewGroup parent, Type type) {
        final View rootView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_playlist_thumbnail_layout, parent, false);
        
        return new ItemPlaylistThumbnailLayout(rootView, fragment, type);
    }

    public ItemPlaylistThumbnailLayout(final View rootView, final Fragment fragment, Type type) {
        super(rootView);
        mFragment = fragment;
        
        mThumbnailImage = (VariousImageLayout) rootView.findViewById(R.id.thumbnail_image);
        // The thumbnail is sized to the search thumbnail dimension before any image is applied.
        mThumbnailImage.setLayoutSize(ResourceHelper.getDimen(R.dimen.v3_search_thumbnail_size));

        mTitleText = (TextView) rootView.findViewById(R.id.title_text);
        mDescriptionText = (TextView) rootView.findViewById(R.id.description_text);
        mSubDescriptionText = (TextView) rootView.findViewById(R.id.sub_description_text);
        mMenuButton = (ImageView) rootView.findViewById(R.id.item_menu_btn);
        
        mType = type;
        
        // These visibility changes are made once per holder. FOLLOW never shows the description
        // because onBindView's FOLLOW branch does not touch it, and the NAME_ONLY types never
        // re-show the sub description.
        if(mType == Type.FOLLOW) {
        	mDescriptionText.setVisibility(View.GONE);
        } else if(mType == Type.DESCRIPTION) {
        	// DESCRIPTION removes the sub description's compound drawables because that view shows
        	// free text rather than a count.
        	mSubDescriptionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else  if(mType == Type.NAME_ONLY) {
        	mSubDescriptionText.setVisibility(View.GONE);
        } else if(mType == Type.NAME_ONLY_WITH_ARROW) {
        	mSubDescriptionText.setVisibility(View.GONE);
        	mMenuButton.setVisibility(View.VISIBLE);	
        }

        ((ItemBehavior) rootView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

	@Override
	public void onBindView(@Nullable Playlist item, int position, int itemPosition) {
		
		// The adapter position is stored under tag_position so click handling can read it from the
		// item view.
		getItemView().setTag(R.id.tag_position, position);
		
		// Thumbnail Image Layout
		mThumbnailImage.applyImage(mFragment, item.thumbnailList);
		
		// Title text
		mTitleText.setText(item.getTitle());
		
		// For owner-based types the description shows the owner's "by" name when the name is
		// non-empty and is hidden otherwise.
		if(mType == Type.DESCRIPTION || mType == Type.NAME || mType == Type.NAME_ONLY || mType == Type.NAME_ONLY_WITH_ARROW) {
			Owner owner = item.owner;
			if(owner != null && !TextUtils.isEmpty(owner.name)) {
				mDescriptionText.setText(owner.getNameWithBy());
				mDescriptionText.setVisibility(View.VISIBLE);
			} else {
				mDescriptionText.setVisibility(View.GONE);
			}
			
			// SubDescription text
			if(mType != Type.NAME_ONLY && mType != Type.NAME_ONLY_WITH_ARROW) {
				String subDescription;
				
				if(mType == Type.NAME) {
					subDescription = MessageUtils.numberFormat(item.subscriberCount);
				} else {
					subDescription = item.getDescription();
				}
				
				mSubDescriptionText.setText(subDescription);
			}
			
		} else if(mType == Type.FOLLOW) {
			
			// SubDescription text
			mSubDescriptionText.setText(MessageUtils.numberFormat(item.subscriberCount));
			
		} else {
			
			// Description text
			String desc = item.getDescription();
			
			// The remaining type, ALL, collapses an empty description, and its sub description
			// always shows the subscriber count.
			if(TextUtils.isEmpty(desc)) {
				mDescriptionText.setVisibility(View.GONE);
			} else {
				mDescriptionText.setVisibility(View.VISIBLE);
				mDescriptionText.setText(desc);
			}
			
			mSubDescriptionText.setText(MessageUtils.numberFormat(item.subscriberCount));
		}
	}
	
	@Override
    public void onBindDominantColor(@Nullable Playlist item, @ColorInt @Nullable Integer color, @Nullable FontColorType fontColorType) {
        super.onBindDominantColor(item, color, fontColorType);

        // Recoloring needs both arguments; if either is null the colors from an earlier bind stay.
        // The row's underline color is applied through its ItemBehavior root.
        if (color != null && fontColorType != null) {
            DominantHelper.setDominantColor(mTitleText, fontColorType.textColor);
            DominantHelper.setDominantColor(mDescriptionText, fontColorType.subTextColor);
            DominantHelper.setDominantColor(mSubDescriptionText, fontColorType.subTextColor);
            DominantHelper.setDominantColor((ItemBehavior) getItemView(), fontColorType.itemUnderlineColor);
        }
    }

    @Override
    public void onViewRecycled() {
        // Only the content is cleared; visibilities set in the constructor or onBindView are left
        // as they are.
        mThumbnailImage.releaseImage();
        mTitleText.setText(null);
        mDescriptionText.setText(null);
        mSubDescriptionText.setText(null);
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        return new View[]{getItemView()};
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
    
    public enum Type {
        ALL,
        NAME,
        NAME_ONLY,
        NAME_ONLY_WITH_ARROW,
        FOLLOW,
        DESCRIPTION
    }
}
