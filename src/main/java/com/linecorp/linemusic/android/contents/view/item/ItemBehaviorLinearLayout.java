/*
 * Wraps a LinearLayoutCompat so it can draw optional border lines on each side. Every ItemBehavior
 * call is forwarded to an ItemBehaviorDelegate, which reads initial colours from XML attributes
 * when a constructor receives them. onLayout hands the new bounds to the delegate, and
 * dispatchDraw paints the lines after the children so they stay visible over child content.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

import com.linecorp.linemusic.android.util.JavaUtils;

public class ItemBehaviorLinearLayout extends LinearLayoutCompat implements ItemBehavior
{
	protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
	private final ItemBehaviorDelegate mItemBehaviorDelegate;

	public ItemBehaviorLinearLayout(Context context)
	{
		super(context);
		// Without attributes nothing is parsed, so borders stay off until a setter is called.
		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
	}

	public ItemBehaviorLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	public ItemBehaviorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	@Override
	public void setLeftBorderColor(@ColorInt int color)
	{
		mItemBehaviorDelegate.setLeftBorderColor(color);
	}

	@Override
	public void setTopBorderColor(@ColorInt int color)
	{
		mItemBehaviorDelegate.setTopBorderColor(color);
	}

	@Override
	public void setRightBorderColor(@ColorInt int color)
	{
		mItemBehaviorDelegate.setRightBorderColor(color);
	}

	@Override
	public void setBottomBorderColor(@ColorInt int color)
	{
		mItemBehaviorDelegate.setBottomBorderColor(color);
	}

	@Override
	public void setBackgroundColor(@ColorInt int color, @ColorInt int pressedColor)
	{
		mItemBehaviorDelegate.setBackgroundColor(color, pressedColor);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The delegate updates its line coordinates from the new bounds once the children are laid
		// out.
		super.onLayout(changed, l, t, r, b);

		mItemBehaviorDelegate.layout(l, t, r, b);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Lines are painted last so children cannot cover them.
		super.dispatchDraw(canvas);

		mItemBehaviorDelegate.drawBorder(canvas);
	}
}
