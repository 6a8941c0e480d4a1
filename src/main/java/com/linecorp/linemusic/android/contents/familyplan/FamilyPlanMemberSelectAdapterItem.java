/*
 * Adapter item for a list of LineFriendEx entries. It passes the fragment, data holder and click
 * controller to AbstractAdapterItem unchanged and builds every row with
 * ItemFamilyPlanMemberSelectLayout.
 */
package com.linecorp.linemusic.android.contents.familyplan;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.familyplan.ItemFamilyPlanMemberSelectLayout;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;

public class FamilyPlanMemberSelectAdapterItem extends AbstractAdapterItem<LineFriendEx> {
	public FamilyPlanMemberSelectAdapterItem(@NonNull Fragment fragment, @NonNull AbstractAdapterItem.AdapterDataHolder<LineFriendEx> adapterDataHolder, BasicClickEventController<LineFriendEx> clickEventController) {
		super(fragment, adapterDataHolder, clickEventController);
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<LineFriendEx> onCreateViewHolder( ViewGroup parentView, int viewType) {
		// viewType is ignored, so every row gets the same layout. This agrees with the single view
		// type reported by getItemViewTypeCount.
		return ItemFamilyPlanMemberSelectLayout.newInstance(mFragment, parentView);
	}

	@Override
	public int getItemViewTypeCount() {
		// Must stay in step with onCreateViewHolder: adding a second row layout means raising this
		// count and branching on viewType there.
		return 1;
	}
}
