/*
 * Builds a fixed toolbar for the premium page from an inflated layout with a close button, a title
 * and a subtitle. setTitle and setSubTitle fill the texts, and applyOnClickListener wires only the
 * close button. The other Toolbar methods do nothing, and getView always returns null.
 */
package com.linecorp.linemusic.android.contents.view.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorConstraintLayout;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * This class is designed to support Premium Page
 */
public class PremiumPageToolbarLayout extends ItemBehaviorConstraintLayout implements Toolbar
{
	/**
	 * Assigned once in the constructor from the inflated layout; each of the three is looked up by
	 * its id there.
	 */
	private final ImageViewEx mCloseButton;
	private final TextViewEx mTitleText;
	private final TextViewEx mSubTitleText;

	public PremiumPageToolbarLayout(Context context)
	{
		super(context);

		final LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot set to true, inflate returns this layout itself, so the lookups and
		// sizing below act on it.
		final View view = inflater.inflate(R.layout.v3_toolbar_premium_page_layout, this, true);

		mCloseButton = (ImageViewEx) view.findViewById(R.id.close_button);
		mTitleText = (TextViewEx) view.findViewById(R.id.title_text);
		mSubTitleText = (TextViewEx) view.findViewById(R.id.sub_title_text);

		ViewUtils.setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundResource(R.color.v3_color73);
	}

	@Override
	public void setTitle(@Nullable CharSequence title)
	{
		mTitleText.setText(title);
	}

	public void setSubTitle(CharSequence subTitle)
	{
		// A null or empty subtitle is hidden as GONE so it takes no space, and any other text
		// makes it visible.
		mSubTitleText.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
		mSubTitleText.setText(subTitle);
	}

	@Override
	public void applyOnClickListener(@Nullable View.OnClickListener listener)
	{
		// Only the close button takes the listener; passing null removes it.
		mCloseButton.setOnClickListener(listener);
	}

	@Nullable
	@Override
	public View getView(@NonNull Target target)
	{
		// Returns null for every target, because the only button here is reached through
		// applyOnClickListener.
		return null;
	}

	@Override
	public void setType(@NonNull Type type)
	{
		// Nothing..
	}

	@Override
	public void setDominantColor(@Nullable Integer dominatedColor, @Nullable FontColorType fontColorType)
	{
		// Nothing..
	}

	@Override
	public void setTransientEffectEnabled(boolean enable)
	{
		// Nothing..
	}
}
