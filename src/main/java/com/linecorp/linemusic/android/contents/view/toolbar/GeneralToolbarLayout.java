/*
 * Lays out a toolbar from a fixed title layout and buttons that are inflated from view stubs only
 * when first needed. setType picks which buttons exist and are shown, and onLayout then narrows
 * the title so it stays centred between the side buttons. Layer offset changes decide two things:
 * whether the toolbar counts as overlapped, and whether the title is fully opaque or hidden. The
 * drawing overrides read that shared state: when overlapped they paint a background and a bottom
 * line, and otherwise they draw the title layout through an alpha layer. Call setType before
 * applyOnClickListener, because the listener only reaches buttons that are already inflated.
 */
package com.linecorp.linemusic.android.contents.view.toolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class GeneralToolbarLayout extends FrameLayout implements LayerViewLayout.OnOffsetChangedListener, Toolbar
{
	/**
	 * Bounds from the last onLayout, used as the region to invalidate; it stays empty until the
	 * first layout.
	 */
	private final Rect mRect = new Rect();

	/**
	 * Thickness of the bottom line, which is drawn in the band from mBottomLineTop down to
	 * mHeight.
	 */
	private final int mLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
	private final int mDefaultLineColor = ResourceHelper.getColor(R.color.v3_com03);
	private final int mTitleSideSpace = ResourceHelper.getDimen(R.dimen.v3_toolbar_title_default_side_padding);

	private ViewGroup mTitleLayout;
	private TextView mTitleView;

	private ImageViewEx mTitleBtn;

	private ImageViewEx mLeftImageBtn;
	private TextViewEx mLeftTextBtn;

	private ImageViewEx mRightExtraImageBtn;
	private ImageViewEx mRightImageBtn;
	private TextViewEx mRightTextBtn;

	private int mWidth;
	private int mHeight;
	private int mBottomLineTop;
	/**
	 * Alpha of the title layer, from 0 to 255; the shown code only ever sets 0xff (shown) or 0
	 * (hidden).
	 */
	private int mTitleAlphaColor;

	private int mLineColor;
	/**
	 * Painted behind the children only while overlapped and while no dominant color is set;
	 * setBackgroundColor stores it here instead of calling the View implementation.
	 */
	private int mBackgroundColor = ResourceHelper.getColor(R.color.v3_com02);

	/**
	 * When non-null this replaces mBackgroundColor as the overlapped background.
	 */
	private Integer mDominantColor;

	/**
	 * When true, dispatchDraw paints the background and bottom line, and drawChild draws the title
	 * without the alpha layer.
	 */
	private boolean mIsOverlapped;
	/**
	 * When false, onLayerOffsetChanged returns at once, so overlap and title alpha keep their last
	 * values.
	 */
	private boolean mIsTransientEffectEnabled = true;
	/**
	 * When true, onLayout recomputes the title's max width and left margin; the types that hide
	 * the title turn it off.
	 */
	private boolean mIsEnableTitleTextGap = true;

	public GeneralToolbarLayout(Context context)
	{
		super(context);
		initToolBar(context);
	}

	/**
	 * Uses the given bottom line color; the other constructors fall back to the default line
	 * color.
	 */
	public GeneralToolbarLayout(Context context, @ColorInt int lineColor)
	{
		super(context);
		initToolBar(context, lineColor);
	}

	public GeneralToolbarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initToolBar(context);
	}

	public GeneralToolbarLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initToolBar(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GeneralToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initToolBar(context);
	}

	private void initToolBar(Context context)
	{
		initToolBar(context, ResourceHelper.getColor(R.color.v3_com03));
	}

	private void initToolBar(Context context, @ColorInt int lineColor)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot set to true, inflate returns this layout, so the lookups below search
		// this view's own children.
		final View v = inflater.inflate(R.layout.v3_toolbar_general_layout, this, true);

		mTitleLayout = (ViewGroup) v.findViewById(R.id.toolbar_title_layout);

		mTitleView = (TextView) v.findViewById(R.id.toolbar_title);
		// A selected TextView is what lets a marquee ellipsize scroll, if the layout gives the
		// title one.
		mTitleView.setSelected(true);

		ViewUtils.setHeight(this, ResourceHelper.getDimen(R.dimen.v3_toolbar_height), LayoutParams.MATCH_PARENT);

		mTitleAlphaColor = 0xff;
		mIsOverlapped = false;
		mLineColor = lineColor;

		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Consume clicks so they don't reach the views beneath
			}
		});
	}

	/**
	 * Does not invalidate, so the new color shows on the next draw; setDominantColor later
	 * overwrites it either way.
	 */
	public void setLineColor(@ColorInt int lineColor)
	{
		mLineColor = lineColor;
	}

	@Override
	public void setBackgroundColor(@ColorInt int backgroundColor)
	{
		mBackgroundColor = backgroundColor;
	}

	/**
	 * With a font color type this sets the line color and text tint; without one it resets the
	 * line color to the default, dropping any color from the constructor or setLineColor.
	 */
	@Override
	public void setDominantColor(@ColorInt @Nullable Integer dominantColor, @Nullable FontColorType fontColorType)
	{
		mDominantColor = dominantColor;

		final boolean hasFontColorType = fontColorType != null;
		if (hasFontColorType)
		{
			mLineColor = fontColorType.underlineColor;

			mTitleView.setTextColor(fontColorType.textColor);
			// The tint reaches only the buttons inflated so far; a button inflated by a later
			// setType is a new view and is not tinted by this call.
			DominantHelper.setDominantColor(mLeftTextBtn, fontColorType.textColor);
			DominantHelper.setDominantColor(mRightTextBtn, fontColorType.textColor);
			DominantHelper.setDominantColor(mLeftImageBtn, fontColorType.textColor);
			DominantHelper.setDominantColor(mRightImageBtn, fontColorType.textColor);
			DominantHelper.setDominantColor(mRightExtraImageBtn, fontColorType.textColor);

			invalidate(mRect);
		}
		else
		{
			// No invalidate or text color change here, so title and button colors keep their last
			// tint.
			mLineColor = mDefaultLineColor;
		}
	}

	/**
	 * In each case the needed buttons are inflated before setVisibility runs, because before that
	 * their fields are null and would be skipped. A type with no case leaves the toolbar
	 * unchanged.
	 */
	@Override
	public void setType(@NonNull Type type)
	{
		switch (type)
		{
			case NONE_TITLE_NONE:
			{
				mIsEnableTitleTextGap = true;
				setVisibility(mTitleView);
				break;
			}
			case NONE_TITLE_IMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateRightImageBtn();
				setVisibility(mTitleView, mRightImageBtn);
				break;
			}
			case NONE_TITLE_EIMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateRightExtraImageBtn();
				setVisibility(mTitleView, mRightExtraImageBtn);
				break;
			}
			case NONE_TITLE_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateRightTextBtn();
				setVisibility(mTitleView, mRightTextBtn);
				break;
			}
			case TEXT_NONE_IMAGE:
			{
				// The left text types turn off the title gap because the title is not shown.
				mIsEnableTitleTextGap = false;
				inflateLeftTextBtn();
				inflateRightImageBtn();
				setVisibility(mLeftTextBtn, mRightImageBtn);
				// This must come after setVisibility, which has just made the title GONE;
				// INVISIBLE keeps the title's space in the layout.
				mTitleView.setVisibility(View.INVISIBLE);
				break;
			}
			case TEXT_NONE_TEXT:
			{
				mIsEnableTitleTextGap = false;
				inflateLeftTextBtn();
				inflateRightTextBtn();
				setVisibility(mLeftTextBtn, mRightTextBtn);
				mTitleView.setVisibility(View.INVISIBLE);
				break;
			}
			case IMAGE_TITLE_NONE:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftImageBtn();
				setVisibility(mTitleView, mLeftImageBtn);
				break;
			}
			case IMAGE_TITLE_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftImageBtn();
				inflateRightTextBtn();
				setVisibility(mTitleView, mLeftImageBtn, mRightTextBtn);
				break;
			}
			case IMAGE_TITLE_IMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftImageBtn();
				inflateRightImageBtn();
				setVisibility(mTitleView, mLeftImageBtn, mRightImageBtn);
				break;
			}
			case TEXT_TITLE_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftTextBtn();
				inflateRightTextBtn();
				setVisibility(mTitleView, mLeftTextBtn, mRightTextBtn);
				break;
			}
			case TEXT_TITLE_EIMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftTextBtn();
				inflateRightExtraImageBtn();
				setVisibility(mTitleView, mLeftTextBtn, mRightExtraImageBtn);
				break;
			}
			case NONE_TITLE_IMAGE_EIMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateRightExtraImageBtn();
				inflateRightImageBtn();
				setVisibility(mTitleView, mRightExtraImageBtn, mRightImageBtn);
				break;
			}
			case NONE_TITLE_IMAGE_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateRightExtraImageBtn();
				inflateRightTextBtn();
				setVisibility(mTitleView, mRightExtraImageBtn, mRightTextBtn);
				break;
			}
			case TEXT_IMAGE_TITLE_IMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftTextBtn();
				inflateLeftImageBtn();
				inflateRightImageBtn();
				setVisibility(mTitleView, mLeftTextBtn, mLeftImageBtn, mRightImageBtn);
				break;
			}
			case TEXT_TITLE_IMAGE_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftTextBtn();
				inflateRightExtraImageBtn();
				inflateRightTextBtn();
				setVisibility(mTitleView, mLeftTextBtn, mRightExtraImageBtn, mRightTextBtn);
				break;
			}
			case IMAGE_TITLE_IMAGE_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftImageBtn();
				inflateRightExtraImageBtn();
				inflateRightTextBtn();
				setVisibility(mTitleView, mLeftImageBtn, mRightExtraImageBtn, mRightTextBtn);
				break;
			}
			case IMAGE_TITLE_TITLEBTN_IMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftImageBtn();
				inflateTitleImageBtn();
				inflateRightImageBtn();
				setVisibility(mTitleView, mTitleBtn, mLeftImageBtn, mRightImageBtn);
				break;
			}
			case IMAGE_TITLE_TITLEBTN_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftImageBtn();
				inflateTitleImageBtn();
				inflateRightTextBtn();
				setVisibility(mTitleView, mTitleBtn, mLeftImageBtn, mRightTextBtn);
				break;
			}
			case TEXT_IMAGE_TITLE_IMAGE_TEXT:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftTextBtn();
				inflateLeftImageBtn();
				inflateRightImageBtn();
				inflateRightTextBtn();
				setVisibility(mTitleView, mLeftTextBtn, mLeftImageBtn, mRightImageBtn, mRightTextBtn);
				break;
			}
			case TEXT_IMAGE_TITLE_EIMAGE_IMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftTextBtn();
				inflateLeftImageBtn();
				inflateRightExtraImageBtn();
				inflateRightImageBtn();
				setVisibility(mTitleView, mLeftTextBtn, mLeftImageBtn, mRightExtraImageBtn, mRightImageBtn);
				break;
			}
			case TEXT_TITLE_EIMAGE_IMAGE:
			{
				mIsEnableTitleTextGap = true;
				inflateLeftTextBtn();
				inflateRightExtraImageBtn();
				inflateRightImageBtn();
				setVisibility(mTitleView, mLeftTextBtn, mRightExtraImageBtn, mRightImageBtn);
				break;
			}
		}
	}

	/**
	 * Like the other inflate helpers, this inflates the stub once and reuses the view on later
	 * calls, so repeated setType calls are cheap.
	 */
	private void inflateTitleImageBtn()
	{
		if (mTitleBtn == null)
		{
			mTitleBtn = (ImageViewEx) ViewUtils.inflateViewStub(this, R.id.toolbar_title_btn, R.id.viewstub_toolbar_title_btn);
		}
	}

	private void inflateRightImageBtn()
	{
		if (mRightImageBtn == null)
		{
			mRightImageBtn = (ImageViewEx) ViewUtils.inflateViewStub(this, R.id.toolbar_right_image_btn, R.id.viewstub_toolbar_right_image_btn);
		}
	}

	private void inflateRightTextBtn()
	{
		if (mRightTextBtn == null)
		{
			mRightTextBtn = (TextViewEx) ViewUtils.inflateViewStub(this, R.id.toolbar_right_text_btn, R.id.viewstub_toolbar_right_text_btn);
		}
	}

	private void inflateLeftImageBtn()
	{
		if (mLeftImageBtn == null)
		{
			mLeftImageBtn = (ImageViewEx) ViewUtils.inflateViewStub(this, R.id.toolbar_left_image_btn, R.id.viewstub_toolbar_left_image_btn);
		}
	}

	private void inflateRightExtraImageBtn()
	{
		if (mRightExtraImageBtn == null)
		{
			mRightExtraImageBtn = (ImageViewEx) ViewUtils.inflateViewStub(this, R.id.toolbar_right_extra_image_btn, R.id.viewstub_toolbar_right_extra_image_btn);
		}
	}

	private void inflateLeftTextBtn()
	{
		if (mLeftTextBtn == null)
		{
			mLeftTextBtn = (TextViewEx) ViewUtils.inflateViewStub(this, R.id.toolbar_left_text_btn, R.id.viewstub_toolbar_left_text_btn);
		}
	}

	/**
	 * Hides every inflated view, the title included; null entries belong to stubs not yet
	 * inflated.
	 */
	private void clearAllViews()
	{
		for (View view : generateButtonList(true))
		{
			if (view != null)
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both lists are built before anything is hidden. Everything is hidden first, and then only
	 * the requested views fade in. For example, IMAGE_TITLE_NONE fades in the title and the left
	 * image while the other inflated buttons stay GONE. Requested views that are null are ignored.
	 */
	private void setVisibility(View... visibleViews)
	{
		List<View> visibleViewList = Arrays.asList(visibleViews);
		List<View> allViewList = generateButtonList(true);

		clearAllViews();

		final int size = allViewList.size();
		for (int i = 0; i < size; i++)
		{
			View view = allViewList.get(i);
			if (view != null)
			{
				// Views do not override equals, so contains matches by identity.
				if (visibleViewList.contains(view))
				{
					ViewTransitionHelper.requestFadeInAnimation(view, null);
				}
				else
				{
					ViewUtils.setVisibility(view, View.GONE);
				}
			}
		}
	}

	/**
	 * Returns the views in a fixed order, with the title first when needTitle is set; entries are
	 * null for stubs not yet inflated.
	 */
	private List<View> generateButtonList(boolean needTitle)
	{
		return !needTitle ?
				Arrays.asList(mTitleBtn, mLeftImageBtn, mLeftTextBtn, mRightImageBtn, mRightExtraImageBtn, mRightTextBtn)
				: Arrays.asList(mTitleView, mTitleBtn, mLeftImageBtn, mLeftTextBtn, mRightImageBtn, mRightExtraImageBtn, mRightTextBtn);
	}

	/**
	 * Returns null for buttons that no setType call has inflated yet; any target not listed
	 * throws.
	 */
	@Nullable
	@Override
	public View getView(@NonNull Target target)
	{
		switch (target)
		{
			case TITLE:
			{
				return mTitleView;
			}
			case TITLE_BUTTON:
			{
				return mTitleBtn;
			}
			case LEFT_TEXT:
			{
				return mLeftTextBtn;
			}
			case RIGHT_TEXT:
			{
				return mRightTextBtn;
			}
			case LEFT_BUTTON:
			{
				return mLeftImageBtn;
			}
			case RIGHT_BUTTON:
			{
				return mRightImageBtn;
			}
			case RIGHT_EXTRA_BUTTON:
			{
				return mRightExtraImageBtn;
			}
			default:
			{
				throw new IllegalArgumentException("dose not support target");
			}
		}
	}

	@Override
	public void applyOnClickListener(OnClickListener listener)
	{
		// The list leaves out the title, so only inflated buttons receive the listener.
		final List<View> viewList = generateButtonList(false);
		final int size = viewList.size();
		for (int i = 0; i < size; i++)
		{
			final View view = viewList.get(i);
			if (view != null)
			{
				view.setOnClickListener(listener);
			}
		}
	}

	@Override
	public void setTitle(CharSequence title)
	{
		mTitleView.setText(title);
	}

	@Override
	public void setTransientEffectEnabled(boolean isTransientEffectEnabled)
	{
		mIsTransientEffectEnabled = isTransientEffectEnabled;
	}

	/**
	 * true: overlaps contents view
	 */
	public void setOverlapped(boolean overlapped)
	{
		mIsOverlapped = overlapped;
		// Redraws the laid-out area so the background and bottom line appear or vanish at once.
		invalidate(mRect);
	}

	@Override
	public void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight)
	{
		if (!mIsTransientEffectEnabled)
		{
			return;
		}

		// Example: layerHeight 300, topMargin 200 gives diff 100; a header of 250 leaves 150
		// visible, and with a toolbar height of 150 or more the toolbar counts as overlapped.
		int diff = layerHeight - topMargin;
		// Title is fully shown only while the top margin is at the layers' minimum height,
		// otherwise hidden.
		mTitleAlphaColor = topMargin == layerMinHeight ? 0xff : 0;

		// A collapsed layer, or one at its minimum height, always leaves the toolbar overlapped.
		if (layerHeight == 0 || layerHeight == layerMinHeight)
		{
			mIsOverlapped = true;
		}
		else
		{
			// The first layer height is treated as the header; a null or empty array counts as 0,
			// which makes the toolbar overlapped.
			int headerHeight = layerHeights == null || layerHeights.length == 0 ? 0 : layerHeights[0];
			// mHeight comes from onLayout, so before the first layout it is 0, and any header
			// still partly visible leaves the toolbar not overlapped. With the earlier figures, a
			// toolbar of 120 is below 150, so it is not overlapped.
			mIsOverlapped = mHeight < (headerHeight - diff) ? false : true;
		}

		invalidate(mRect);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Children are laid out first, so the widths read in setTitleViewTextGap are the current
		// ones.
		super.onLayout(changed, l, t, r, b);

		mRect.setEmpty();
		mRect.set(l, t, r, b);

		mWidth = r - l;
		mHeight = b - t;
		// For example, a height of 150 and a line of 3 put the line band from 147 to 150.
		mBottomLineTop = mHeight - mLineHeight;

		if (mIsEnableTitleTextGap)
		{
			setTitleViewTextGap();
		}
	}

	/**
	 * The larger side, plus the side space, is reserved on both sides so the title stays centred.
	 * The title button counts on the right and also becomes the title's left margin. Example: a
	 * left image of 100 against a right text of 80 and a right image of 60 gives max(100, 140) =
	 * 140; with a title layout of 720 and side space 16 this is 720 - (156 × 2) = 408.
	 */
	private void setTitleViewTextGap()
	{
		int leftMargin = 0;
		int leftSideWidth = 0;
		int rightSideWidth = 0;

		if (mLeftTextBtn != null && mLeftTextBtn.getVisibility() != View.GONE)
		{
			leftSideWidth += mLeftTextBtn.getWidth();
		}
		if (mLeftImageBtn != null && mLeftImageBtn.getVisibility() != View.GONE)
		{
			leftSideWidth += mLeftImageBtn.getWidth();
		}
		if (mTitleBtn != null && mTitleBtn.getVisibility() != View.GONE)
		{
			leftMargin = mTitleBtn.getWidth();
			rightSideWidth += mTitleBtn.getWidth();
		}
		if (mRightTextBtn != null && mRightTextBtn.getVisibility() != View.GONE)
		{
			rightSideWidth += mRightTextBtn.getWidth();
		}
		if (mRightImageBtn != null && mRightImageBtn.getVisibility() != View.GONE)
		{
			rightSideWidth += mRightImageBtn.getWidth();
		}
		if (mRightExtraImageBtn != null && mRightExtraImageBtn.getVisibility() != View.GONE)
		{
			rightSideWidth += mRightExtraImageBtn.getWidth();
		}

		int layoutWidth = Math.max(leftSideWidth, rightSideWidth);
		TextView titleText = mTitleView;
		int maxWidth = mTitleLayout.getWidth() - ((layoutWidth + mTitleSideSpace) * 2);
		// setMaxWidth asks for a new layout, and this runs inside onLayout, so it is only called
		// when the value really changes.
		if (titleText.getMaxWidth() != maxWidth)
		{
			titleText.setMaxWidth(maxWidth);
		}

		ViewUtils.setLeftMargin(titleText, leftMargin);
	}

	/**
	 * Empty, so the pressed state this clickable layout gets from touches is not passed down to
	 * the buttons.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed)
	{
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The background is drawn before the children so it sits beneath them; the dominant color
		// wins over mBackgroundColor.
		if (mDominantColor == null && mIsOverlapped)
		{
			final int save = canvas.save();
			canvas.drawColor(mBackgroundColor);
			canvas.restoreToCount(save);
		}
		else if (mDominantColor != null && mIsOverlapped)
		{
			final int save = canvas.save();
			canvas.drawColor(mDominantColor);
			canvas.restoreToCount(save);
		}

		super.dispatchDraw(canvas);

		if (mIsOverlapped)
		{
			// The layer's bounds clip drawColor to the bottom band, so the line is drawn over the
			// children only there.
			int save = canvas.saveLayer(0f, mBottomLineTop, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
			canvas.drawColor(mLineColor);
			canvas.restoreToCount(save);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		// When not overlapped, the title layout is drawn through an alpha layer. When overlapped
		// it is always drawn fully opaque, whatever mTitleAlphaColor holds.
		if (child == mTitleLayout && !mIsOverlapped)
		{
			final int save = canvas.save();
			canvas.saveLayerAlpha(0f, 0f, mWidth, mHeight, mTitleAlphaColor, Canvas.ALL_SAVE_FLAG);
			boolean returnVal = super.drawChild(canvas, child, drawingTime);
			// Restoring to the count from the first save pops both that save and the alpha layer.
			canvas.restoreToCount(save);
			return returnVal;
		}

		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * Reflects only the alpha from the last offset change, not the overlap state or the title's
	 * visibility.
	 */
	public boolean isTitleViewShown()
	{
		return mTitleAlphaColor == 0xff;
	}
}
