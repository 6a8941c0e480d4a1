/*
 * Shows a section heading in a list, taking its label from a SeparateTagModel stored in the bound
 * model's tag. Recycling does nothing, since each bind overwrites the text.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;

public class ItemTopTitleItemLayout extends RecyclerViewEx.ViewHolderEx<BaseModel> {
	private TextView mTitle;

	public static ItemTopTitleItemLayout newInstance(Fragment fragment, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
		View view = inflater.inflate(R.layout.v3_item_top_title_layout, parent, false);

		return new ItemTopTitleItemLayout(view);
	}

	public ItemTopTitleItemLayout(View view) {
		super(view, null);

		mTitle = (TextView) view.findViewById(R.id.title);
	}

	@Override
	public void onBindView(@Nullable BaseModel model, int position, int itemPosition) {
		// The model's tag must hold a SeparateTagModel; any other tag type fails the cast with
		// ClassCastException.
		SeparateTagModel sepModel = (SeparateTagModel) model.tag;

		mTitle.setText(sepModel.label);
	}

	@Override
	public void onViewRecycled() {

	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		// Only the heading text is a click target, not the whole row.
		return new View[]{ mTitle };
	}
}
