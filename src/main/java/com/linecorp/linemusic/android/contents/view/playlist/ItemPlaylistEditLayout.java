/*
 * Row holder for a playlist edit list that shows one line of text taken from the SeparateTagModel
 * in the bound model's tag. It stores the adapter position on that text view, which is also the
 * only view it reports as clickable, so a click on it can be traced back to its row. When a font
 * color type is supplied, the text and the item underline are recolored.
 */
package com.linecorp.linemusic.android.contents.view.playlist;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;

public class ItemPlaylistEditLayout extends RecyclerViewEx.ViewHolderEx<BaseModel> {

	/**
	 * Inflating with attachToRoot false leaves adding the row to the RecyclerView.
	 */
	public static ItemPlaylistEditLayout newInstance(Fragment fragment, ViewGroup parent) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_playlist_edit_layout, parent, false);
		return new ItemPlaylistEditLayout(view);
	}

	public final TextViewEx editText;

	public ItemPlaylistEditLayout(View view) {
		super(view, null);

		editText = (TextViewEx) view.findViewById(R.id.playlist_edit_text);
	}

	@Override
	public void onBindView(@Nullable BaseModel data, int position, int itemPosition) {
		// Holders are reused across rows, so the current position is written under tag_position on
		// every bind. This lets a click on editText read back which row it came from.
		editText.setTag(R.id.tag_position, Integer.valueOf(position));
		// The tag must hold a SeparateTagModel; any other type throws ClassCastException here.
		SeparateTagModel tag = (SeparateTagModel) data.tag;
		editText.setText(tag.label);
	}

	@Override
	public void onBindDominantColor(@Nullable BaseModel data, @ColorInt @Nullable Integer color, @Nullable FontColorType fontColorType) {
		super.onBindDominantColor(data, color, fontColorType);

		// With no font color type, only the superclass call runs and the views keep their current
		// colors.
		if (fontColorType == null) {
			return;
		}

		DominantHelper.setDominantColor(editText, fontColorType.textColor);
		// The root view is cast to ItemBehavior to take the underline color, so the layout's root
		// must implement it.
		DominantHelper.setDominantColor((ItemBehavior)getItemView(), fontColorType.itemUnderlineColor);
	}

	@Override
	public void onViewRecycled() {

	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		return new View[]{editText};
	}

}
