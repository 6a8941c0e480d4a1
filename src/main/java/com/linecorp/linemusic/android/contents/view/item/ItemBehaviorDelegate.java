/*
 * Keeps up to four optional border lines for a host view and draws them. The side setters, or
 * parseCustomAttributes reading XML attributes, create or drop one Paint per side. layout() must
 * run before drawBorder() so the line coordinates match the host's current size, and the host
 * calls drawBorder after drawing its children. setBackgroundColor instead replaces the host's
 * background with a drawable built from a normal and a pressed colour.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.DrawableHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemBehaviorDelegate implements ItemBehavior
{
	protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
	private final View mItemView;
	/**
	 * Stroke width in pixels, shared by all four sides and read once at construction.
	 */
	private final int mBorderSize = ResourceHelper.getDimen(R.dimen.v3_border_size);

	/**
	 * Indexed by INDEX_LEFT through INDEX_BOTTOM; a null entry means that side is not drawn.
	 */
	private Paint[] mBorderPaints = new Paint[]{null, null, null, null};
	/**
	 * Each row holds startX, startY, stopX and stopY for one side, in the host's local
	 * coordinates, and is filled by layout().
	 */
	private float[][] mBorderPositions = new float[4][4];
	private int mWidth, mHeight;

	private static final int INDEX_LEFT = 0;
	private static final int INDEX_TOP = 1;
	private static final int INDEX_RIGHT = 2;
	private static final int INDEX_BOTTOM = 3;

	private static final int INDEX_START_X = 0;
	private static final int INDEX_START_Y = 1;
	private static final int INDEX_STOP_X = 2;
	private static final int INDEX_STOP_Y = 3;

	/**
	 * A colour of 0 is fully transparent, which preparePaint would drop anyway, so treating 0 as
	 * "attribute not set" loses nothing.
	 */
	private static final int COLOR_IGNORE = 0;

	public ItemBehaviorDelegate(View itemView)
	{
		mItemView = itemView;
	}

	public void parseCustomAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemBehaviorLayout);

		// indices follow the attribute order of the ItemBehaviorLayout styleable
		int color = a.getColor(0, COLOR_IGNORE);
		// Each side has its own Paint slot, so the order in which sides are read does not matter.
		if (color != COLOR_IGNORE)
		{
			setBottomBorderColor(color);
		}

		color = a.getColor(3, COLOR_IGNORE);
		if (color != COLOR_IGNORE)
		{
			setTopBorderColor(color);
		}

		color = a.getColor(1, COLOR_IGNORE);
		if (color != COLOR_IGNORE)
		{
			setLeftBorderColor(color);
		}

		color = a.getColor(2, COLOR_IGNORE);
		if (color != COLOR_IGNORE)
		{
			setRightBorderColor(color);
		}
	}

	/**
	 * Set left border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	@Override
	public void setLeftBorderColor(@ColorInt int color)
	{
		preparePaint(INDEX_LEFT, color);
	}

	/**
	 * Set top border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	@Override
	public void setTopBorderColor(@ColorInt int color)
	{
		preparePaint(INDEX_TOP, color);
	}

	/**
	 * Set right border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	@Override
	public void setRightBorderColor(@ColorInt int color)
	{
		preparePaint(INDEX_RIGHT, color);
	}

	/**
	 * Set bottom border color
	 *
	 * @param color {@link android.graphics.Color#TRANSPARENT} for not using
	 */
	@Override
	public void setBottomBorderColor(@ColorInt int color)
	{
		preparePaint(INDEX_BOTTOM, color);
	}

	private void preparePaint(int index, int color)
	{
		// Color.TRANSPARENT is 0, so any colour whose alpha is 0, e.g. 0x00FF0000, removes the
		// side whatever its RGB.
		if (Color.alpha(color) == Color.TRANSPARENT)
		{
			mBorderPaints[index] = null;
		}
		else
		{
			// A side's Paint is created once and then only recoloured, so repeated binds do not
			// allocate.
			if (mBorderPaints[index] == null)
			{
				mBorderPaints[index] = new Paint(Paint.ANTI_ALIAS_FLAG);
				mBorderPaints[index].setStyle(Paint.Style.STROKE);
				mBorderPaints[index].setStrokeWidth(mBorderSize);
			}

			mBorderPaints[index].setColor(color);
		}
	}

	@Override
	public void setBackgroundColor(@ColorInt int color, @ColorInt int pressedColor)
	{
		Drawable backgroundDrawable = DrawableHelper.generateColorDrawable(color, pressedColor);
		ViewUtils.setBackground(mItemView, backgroundDrawable);
	}

	public void layout(int l, int t, int r, int b)
	{
		final int width = r - l;
		final int height = b - t;

		mWidth = width;
		mHeight = height;

		// Strokes are centred on the line, so half a stroke of inset keeps the whole stroke inside
		// the view. With a size of 2, the left line at x=1 covers 0..2. With width 100, the right
		// line at x=99 covers 98..100. Lines span the full width or height, so they overlap at the
		// corners.
		mBorderPositions[INDEX_LEFT][INDEX_START_X] = mBorderSize * 0.5f;
		mBorderPositions[INDEX_LEFT][INDEX_START_Y] = 0f;
		mBorderPositions[INDEX_LEFT][INDEX_STOP_X] = mBorderSize * 0.5f;
		mBorderPositions[INDEX_LEFT][INDEX_STOP_Y] = height;

		mBorderPositions[INDEX_TOP][INDEX_START_X] = 0f;
		mBorderPositions[INDEX_TOP][INDEX_START_Y] = mBorderSize * 0.5f;
		mBorderPositions[INDEX_TOP][INDEX_STOP_X] = width;
		mBorderPositions[INDEX_TOP][INDEX_STOP_Y] = mBorderSize * 0.5f;

		mBorderPositions[INDEX_RIGHT][INDEX_START_X] = width - (mBorderSize * 0.5f);
		mBorderPositions[INDEX_RIGHT][INDEX_START_Y] = 0f;
		mBorderPositions[INDEX_RIGHT][INDEX_STOP_X] = width - (mBorderSize * 0.5f);
		mBorderPositions[INDEX_RIGHT][INDEX_STOP_Y] = height;

		mBorderPositions[INDEX_BOTTOM][INDEX_START_X] = 0f;
		mBorderPositions[INDEX_BOTTOM][INDEX_START_Y] = height - (mBorderSize * 0.5f);
		mBorderPositions[INDEX_BOTTOM][INDEX_STOP_X] = width;
		mBorderPositions[INDEX_BOTTOM][INDEX_STOP_Y] = height - (mBorderSize * 0.5f);
	}

	public void drawBorder(Canvas canvas)
	{
		// Skips all canvas work when no side has a paint.
		if (mBorderPaints[0] == null && mBorderPaints[1] == null && mBorderPaints[2] == null && mBorderPaints[3] == null)
		{
			return;
		}

		float[][] borderPositions = mBorderPositions;

		// restoreToCount with the count from save() pops both that save and the layer opened next.
		// The lines drawn into the offscreen layer are then composited in one step.
		int saveCount = canvas.save();
		canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
		if (mBorderPaints[INDEX_LEFT] != null)
		{
			handleDrawLine(canvas, borderPositions[INDEX_LEFT], mBorderPaints[INDEX_LEFT]);
		}
		if (mBorderPaints[INDEX_TOP] != null)
		{
			handleDrawLine(canvas, borderPositions[INDEX_TOP], mBorderPaints[INDEX_TOP]);
		}
		if (mBorderPaints[INDEX_RIGHT] != null)
		{
			handleDrawLine(canvas, borderPositions[INDEX_RIGHT], mBorderPaints[INDEX_RIGHT]);
		}
		if (mBorderPaints[INDEX_BOTTOM] != null)
		{
			handleDrawLine(canvas, borderPositions[INDEX_BOTTOM], mBorderPaints[INDEX_BOTTOM]);
		}
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Draws one side from its four stored coordinates.
	 */
	private void handleDrawLine(Canvas canvas, float[] positions, Paint paint)
	{
		canvas.drawLine(positions[INDEX_START_X], positions[INDEX_START_Y], positions[INDEX_STOP_X],
				positions[INDEX_STOP_Y], paint);
	}
}
