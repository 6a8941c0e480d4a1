/*
 * Wraps a ConstraintLayout so it can draw optional border lines on each side. Every ItemBehavior
 * call is forwarded to an ItemBehaviorDelegate. The constructors that receive XML attributes let
 * the delegate read initial border colours. onLayout refreshes the line coordinates before
 * dispatchDraw paints the lines after the children, so borders sit on top of child content.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.linecorp.linemusic.android.util.JavaUtils;

public class ItemBehaviorConstraintLayout extends ConstraintLayout implements ItemBehavior
{
	protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
	private final ItemBehaviorDelegate mItemBehaviorDelegate;

	public ItemBehaviorConstraintLayout(Context context)
	{
		super(context);
		// No attributes to parse here, so an instance built in code draws no border until a setter
		// is called.
		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
	}

	public ItemBehaviorConstraintLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	public ItemBehaviorConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr)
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
		// The delegate needs the new bounds after the normal layout pass; otherwise drawBorder
		// would use the previous size.
		super.onLayout(changed, l, t, r, b);

		mItemBehaviorDelegate.layout(l, t, r, b);
	}

	@Override
	public void dispatchDraw(Canvas canvas)
	{
		// Borders are drawn after super.dispatchDraw so they paint over any child that reaches the
		// edge.
		super.dispatchDraw(canvas);

		mItemBehaviorDelegate.drawBorder(canvas);
	}
}
