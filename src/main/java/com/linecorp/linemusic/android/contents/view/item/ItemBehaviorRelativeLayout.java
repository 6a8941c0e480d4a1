/*
 * Adds four-edge borders and a two-color background to a RelativeLayout by forwarding every
 * ItemBehavior call to an ItemBehaviorDelegate built for this view. The constructors that receive
 * an AttributeSet also let the delegate read custom XML attributes. Layout and drawing then feed
 * the delegate: onLayout hands it the new bounds, and dispatchDraw asks it to draw the border.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ItemBehaviorRelativeLayout extends RelativeLayout implements ItemBehavior {
	/**
	 * Holds all border and background state. Each constructor creates it right after super(), so
	 * it is never null once a method can run.
	 */
	private final ItemBehaviorDelegate mItemBehaviorDelegate;

	public ItemBehaviorRelativeLayout(Context context) {
		// Code-only construction has no AttributeSet, so no custom attributes are parsed and the
		// border starts from the delegate's defaults.
		super(context);
		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
	}

	public ItemBehaviorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	public ItemBehaviorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ItemBehaviorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
		mItemBehaviorDelegate.parseCustomAttributes(context, attrs);
	}

	@Override
	public void setLeftBorderColor(@ColorInt int color) {
		mItemBehaviorDelegate.setLeftBorderColor(color);
	}

	@Override
	public void setTopBorderColor(@ColorInt int color) {
		mItemBehaviorDelegate.setTopBorderColor(color);
	}

	@Override
	public void setRightBorderColor(@ColorInt int color) {
		mItemBehaviorDelegate.setRightBorderColor(color);
	}

	@Override
	public void setBottomBorderColor(@ColorInt int color) {
		mItemBehaviorDelegate.setBottomBorderColor(color);
	}

	@Override
	public void setBackgroundColor(@ColorInt int backgroundColor, @ColorInt int borderColor) {
		mItemBehaviorDelegate.setBackgroundColor(backgroundColor, borderColor);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after children are laid out so the delegate gets this view's final bounds before
		// the next draw.
		mItemBehaviorDelegate.layout(left, top, right, bottom);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawing after super.dispatchDraw paints the border over the children, so no child can
		// cover it.
		mItemBehaviorDelegate.drawBorder(canvas);
	}
}
