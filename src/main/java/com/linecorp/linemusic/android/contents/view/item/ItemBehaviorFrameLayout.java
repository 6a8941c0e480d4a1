/*
 * Wraps a FrameLayout so it can draw optional border lines on each side. Every ItemBehavior call
 * is forwarded to an ItemBehaviorDelegate. Each constructor that receives XML attributes lets the
 * delegate read initial border colours. The four-argument one needs API 21, as @RequiresApi
 * declares. onLayout passes the new bounds to the delegate before dispatchDraw paints the lines
 * over the children.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ItemBehaviorFrameLayout extends FrameLayout implements ItemBehavior
{
	private final ItemBehaviorDelegate mItemBehaviorDelegate;

	public ItemBehaviorFrameLayout(Context context)
	{
		super(context);
		// No attributes to parse, so an instance made in code starts with no borders until a
		// setter is called.
		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
	}

	public ItemBehaviorFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	public ItemBehaviorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ItemBehaviorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		// Same as the other attribute constructors, plus an explicit default style resource.
		super(context, attrs, defStyleAttr, defStyleRes);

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
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// The bounds must reach the delegate after every layout pass, or the lines would be placed
		// for the old size.
		mItemBehaviorDelegate.layout(left, top, right, bottom);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		// Drawing after the children keeps the borders on top of anything touching the edges.
		mItemBehaviorDelegate.drawBorder(canvas);
	}
}
