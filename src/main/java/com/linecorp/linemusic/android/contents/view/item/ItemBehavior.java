package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.ColorInt;

/**
 * Views that draw optional per-side borders and a pressed-state background.
 */
public interface ItemBehavior
{
	String TAG = ItemBehavior.class.getSimpleName();

	public enum TrackEventType
	{
		FAVORITE,
		USERCACHE;
	}

	/**
	 * Set left border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	public void setLeftBorderColor(@ColorInt int color);

	/**
	 * Set top border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	public void setTopBorderColor(@ColorInt int color);

	/**
	 * Set right border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	public void setRightBorderColor(@ColorInt int color);

	/**
	 * Set bottom border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	public void setBottomBorderColor(@ColorInt int color);

	/**
	 * The pressed colour is used while the item is pressed; color is used otherwise.
	 */
	public void setBackgroundColor(@ColorInt int color, @ColorInt int pressedColor);
}
