/*
 * Builds the section header rows of a RecyclerViewEx list. Each Type constant fixes the layout to
 * inflate, the row height, the "more" arrow drawable and the bottom line color. newInstance, or
 * Type.createLayout, inflates that layout and wraps it in a holder that keeps its Type for life.
 * onBindView reads a SeparateTagModel from the bound model's tag to set the label, the arrow and
 * the border. onBindDominantColor can later override the label and separator colors.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * 분리 영역
 */
public class ItemSeparatorLayout<E extends BaseModel> extends RecyclerViewEx.ViewHolderEx<E> {
	/**
	 * Constants are built when the enum is first used, so every ResourceHelper dimension and color
	 * here is resolved once and kept. A drawable or color of 0 means no arrow or no line color.
	 */
	public enum Type {
		MY(R.layout.v3_item_separate_my_layout, ResourceHelper.getDimen(R.dimen.v3_my_separate_item_height), R.drawable.ic_home_arrow, ResourceHelper.getColor(R.color.v3_com01_10)),
		SEARCH_HISTORY(R.layout.v3_item_separate_searchhistory_layout, ResourceHelper.getDimen(R.dimen.v3_separate_item_height), 0, 0),
		DEFAULT(R.layout.v3_item_separate_layout, ResourceHelper.getDimen(R.dimen.v3_separate_item_height), R.drawable.ic_arrow_normal, ResourceHelper.getColor(R.color.v3_color31)),
		RECOMMEND_SUMMARY(R.layout.v3_item_separate_recommend_layout, ResourceHelper.getDimen(R.dimen.v3_recommend_detail_item_separate_height), R.drawable.common_ic_title_more_b, 0),
		HOME_RECOMMEND(R.layout.v3_item_separate_home_recommend_layout, ResourceHelper.getDimen(R.dimen.v3_home_separate_height_first), R.drawable.home_ic_title_more_g, ResourceHelper.getColor(R.color.v3_com07)),
		HOME_WITHOUT_TOP_LINE(R.layout.v3_item_separate_home_without_top_line_layout, ResourceHelper.getDimen(R.dimen.v3_home_separate_without_top_line_height), R.drawable.common_ic_title_more_b, ResourceHelper.getColor(R.color.v3_com07)),
		HOME(R.layout.v3_item_separate_home_layout, ResourceHelper.getDimen(R.dimen.v3_home_separate_height), R.drawable.common_ic_title_more_b, ResourceHelper.getColor(R.color.v3_com07)),
		/**
		 * HOME_FIRST reuses HOME's layout and differs only in height.
		 */
		HOME_FIRST(R.layout.v3_item_separate_home_layout, ResourceHelper.getDimen(R.dimen.v3_home_separate_height_first), R.drawable.common_ic_title_more_b, ResourceHelper.getColor(R.color.v3_com07)),
		SUB_TITLE_SUPPORT(R.layout.v3_item_separate_support_sub_title_layout, ResourceHelper.getDimen(R.dimen.v3_chart_date_added_item_separate_height), R.drawable.common_ic_title_more_b, ResourceHelper.getColor(R.color.v3_com07)),
		SUB_TITLE_SUPPORT_FIRST(R.layout.v3_item_separate_support_sub_title_layoutwithout_line, ResourceHelper.getDimen(R.dimen.v3_chart_date_added_item_separate_height_first), R.drawable.common_ic_title_more_b, ResourceHelper.getColor(R.color.v3_com07)),
		CHART_USER_RANKING(R.layout.v3_item_separate_user_ranking_layout, ResourceHelper.getDimen(R.dimen.v3_chart_date_added_item_separate_height), R.drawable.common_ic_title_more_b, ResourceHelper.getColor(R.color.v3_com07)),
		/**
		 * CHART_USER_RANKING_FIRST shares SUB_TITLE_SUPPORT_FIRST's layout but uses the height
		 * without the first suffix.
		 */
		CHART_USER_RANKING_FIRST(R.layout.v3_item_separate_support_sub_title_layoutwithout_line, ResourceHelper.getDimen(R.dimen.v3_chart_date_added_item_separate_height), R.drawable.common_ic_title_more_b, ResourceHelper.getColor(R.color.v3_com07));

		private int layoutResId;
		private int height;
		private int rightDrawableResId;
		private int lineColor;

		Type(@LayoutRes int layoutResId, @Px int height, @DrawableRes int rightDrawableResId, @ColorInt int lineColor) {
			this.layoutResId = layoutResId;
			this.height = height;
			this.rightDrawableResId = rightDrawableResId;
			this.lineColor = lineColor;
		}

		/**
		 * Same as calling newInstance with this constant; the model type is inferred from the
		 * caller.
		 */
		public <E extends BaseModel> ItemSeparatorLayout<E> createLayout(Context context, ViewGroup parent) {
			return ItemSeparatorLayout.newInstance(context, parent, this);
		}
	}

	/**
	 * Fallback height, read from the same dimension as DEFAULT and SEARCH_HISTORY, used when a
	 * Type's height is not positive.
	 */
	public static final int DEFAULT_SIZE = ResourceHelper.getDimen(R.dimen.v3_separate_item_height);
	private final TextViewEx mLabel;
	private final View mSubLabel;
	private final View mNameLabel;
	private final Type mType;

	public static <E extends BaseModel> ItemSeparatorLayout<E> newInstance(Context context, ViewGroup parent, Type type) {
		// Inflating with attachToRoot false leaves adding the row to RecyclerView, while the
		// parent still supplies layout params.
		View view = LayoutInflater.from(context).inflate(type.layoutResId, parent, false);
		return new ItemSeparatorLayout<>(view, type);
	}

	public ItemSeparatorLayout(View view, Type type) {
		super(view, null);
		// The layout must hold a TextViewEx with id label_text or this cast fails. sub_label_text
		// and name_text may be absent; they then stay null, which onBindSubTextView skips.
		mLabel = (TextViewEx) view.findViewById(R.id.label_text);
		mSubLabel = view.findViewById(R.id.sub_label_text);
		mNameLabel = view.findViewById(R.id.name_text);
		// The height is fixed once here: a type whose dimension resolves to 0 gets DEFAULT_SIZE
		// instead.
		ViewUtils.setSize(view, ViewGroup.LayoutParams.MATCH_PARENT, type.height > 0 ? type.height : DEFAULT_SIZE);
		mType = type;
	}

	@Override
	public void onBindView(@Nullable E model, int groupPosition, int childIndex) {

		// A null model only clears the label through onViewRecycled; borders, padding and sub
		// texts keep their last values.
		if (model == null) {
			//비어있는 깡통이라면, 깔끔하게 정리해주고..
			onViewRecycled();
			return;
		}

		// When set, the tag must be a SeparateTagModel, otherwise the cast throws
		// ClassCastException.
		SeparateTagModel tag = model.tag == null ? null : (SeparateTagModel) model.tag;
		if (tag == null) {
			mLabel.setText(null);
			// With no tag, the text is cleared and every compound drawable removed, so a reused
			// row shows no stale arrow.
			mLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			mLabel.setText(tag.label);
			// The arrow appears only when enableMore is set and the Type has a drawable;
			// SEARCH_HISTORY has 0, so it never shows one.
			int resId = tag.enableMore ? mType.rightDrawableResId : 0;
			mLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

			// Empty-adapter headers always draw the type's line color, and MY also drops its label
			// top padding to 0.
			if (tag.isEmptyAdapterItem) {
				((ItemBehavior) getItemView()).setBottomBorderColor(mType.lineColor);
				if (mType == Type.MY) {
					ViewUtils.setTopPadding(mLabel, 0);
				}
			} else {

				// For other headers only DEFAULT keeps its line color; every other type sets the
				// bottom border color to 0.
				if (mType == Type.DEFAULT) {
					((ItemBehavior) getItemView()).setBottomBorderColor(mType.lineColor);
				} else {
					((ItemBehavior) getItemView()).setBottomBorderColor(0);
				}

				// Both branches set MY's top padding, so a recycled MY row never keeps the padding
				// from its previous bind.
				if (mType == Type.MY) {
					ViewUtils.setTopPadding(mLabel, ResourceHelper.getDimen(R.dimen.v3_my_music_separator_top_padding));
				}
			}


			// The sub label and name change only when the tag gives non-null text.
			onBindSubTextView(mSubLabel, tag.subLabel);
			onBindSubTextView(mNameLabel, tag.name);
		}
	}

	@Override
	public void onBindDominantColor(@Nullable E model, @ColorInt @Nullable Integer color, @Nullable FontColorType colorType) {
		// Super runs first; with no colorType the Type-based colors stay as bound.
		super.onBindDominantColor(model, color, colorType);
		if (colorType == null) {
			return;
		}

		DominantHelper.setDominantColor(mLabel, colorType.textColor);
		// itemView must implement ItemBehavior for this cast.
		DominantHelper.setSeparatorDominantColor(((ItemBehavior) itemView), colorType.itemUnderlineColor);
	}

	@Override
	public void onViewRecycled() {
		mLabel.setText(null);
	}

	@Override
	@Nullable
	public View[] getClickableViews() {
		// The whole row is the only click target.
		return new View[]{getItemView()};
	}

	/**
	 * Writes content only into a TextViewEx. Null content, a missing view or another view type
	 * leaves it unchanged.
	 */
	private void onBindSubTextView(View view, String content) {
		boolean isTextView = view instanceof TextViewEx;
		if (content != null && isTextView) {
			((TextViewEx) view).setText(content);
		}

	}

}
