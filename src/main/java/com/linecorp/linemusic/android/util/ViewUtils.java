package com.linecorp.linemusic.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.view.ConstraintSetEx;

@SuppressWarnings("deprecation")
public final class ViewUtils
{
	public static final String TAG = "ViewUtils";

	public static Drawable getDrawable(int resId) {
		// Resource ID 0 is never valid, so it returns null without touching resources.
		if (resId == 0) {
			return null;
		}

		final Context context = MusicApplication.getContext();

		try {
			if (Build.VERSION.SDK_INT >= 21) {
				// Since API 21, drawables are resolved against the application theme, so themed
				// attributes in the drawable take effect.
				return context.getResources().getDrawable(resId, context.getTheme());
			}

			return context.getResources().getDrawable(resId);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		return null;
	}

	/**
	 * This method is less efficient than {@link View#setBackgroundResource(int)} since it makes sure the padding is
	 * retained after the background is set.
	 * 
	 * @see #setBackground(View, Drawable)
	 */
	public static void setBackgroundResource(View view, int resId) {
		if (view == null || resId == 0) {
			return;
		}

		// Paddings are captured first because setting a background can replace the view's padding
		// with the drawable's own padding.
		final int[] paddings = {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};

		view.setBackgroundResource(resId);
		view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	@TargetApi(16)
	public static void setBackground(View view, Drawable background) {
		if (view == null) {
			return;
		}

		final int[] paddings = {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};

		if (AppUtils.isJellyBeanOrHigher()) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}

		// The padding captured before the call is restored, so the new drawable's padding never
		// replaces it.
		view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	@TargetApi(21)
	public static void setBackground(View view, int resId, Resources.Theme theme) {
		if (view == null) {
			return;
		}

		final Resources res = view.getResources();

		// Only this branch passes the theme. On older releases the drawable is loaded without it,
		// and the padding-preserving overload is used.
		if (AppUtils.isLollipopMR1OrHigher()) {
			view.setBackground(res.getDrawable(resId, theme));
		} else {
			setBackground(view, res.getDrawable(resId));
		}
	}

	/**
	 * @param resId A resource ID of a {@link StateListDrawable}.
	 * @param states A set of SDK-defined state attributes.
	 */
	public static Drawable getStateDrawable(Resources res, int resId, int[] states) {
		if (res == null || states == null) {
			return null;
		}

		// Resolves against the application context's theme rather than a theme passed in by the
		// caller. Anything that is not a StateListDrawable yields null.
		final Drawable drawable = ResourcesCompat.getDrawable(res, resId, MusicApplication.getContext().getTheme());

		if (!(drawable instanceof StateListDrawable)) {
			return null;
		}

		final StateListDrawable stateDrawable = (StateListDrawable) drawable;

		return stateDrawable.setState(states) ? stateDrawable.getCurrent() : stateDrawable.getCurrent();
	}

	/**
	 * {@link ImageView} only:
	 * Switch an image view between a simple image or a {@link StateListDrawable}.
	 */
	public static void switchImageViewStateDrawable(ImageView v, Resources res, int resDrawableId, boolean hasState) {
		if (v == null || res == null) {
			return;
		}

		if (!hasState) {
			v.setImageResource(resDrawableId);
		} else {
			// Only the pressed state is applied, so the view shows the frame drawable for that
			// state, or null when the resource is not a state list.
			v.setImageDrawable(getStateDrawable(res, resDrawableId, new int[] {android.R.attr.state_pressed}));
		}
	}

	public static MarginLayoutParams getMarginLayoutParams(View view) {
		if (view == null) {
			return null;
		}

		LayoutParams layoutParams = view.getLayoutParams();

		// A copy is returned when the view's params are not already MarginLayoutParams. Callers
		// must pass the result to setLayoutParams for the change to take effect. With no params at
		// all, the default is full width and wrap-content height.
		return layoutParams instanceof MarginLayoutParams ? (MarginLayoutParams) layoutParams
				: layoutParams == null ? new MarginLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)
				: new MarginLayoutParams(layoutParams);
	}

	public static FrameLayout.LayoutParams getFrameLayoutParams(View view, boolean shouldWrapContentWidth) {
		if (view == null) {
			return null;
		}

		final LayoutParams layoutParams = view.getLayoutParams();

		// The view's own params are returned when they are already frame params. Otherwise a new
		// object is built, which is not attached to the view until it is set.
		return layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams
				: layoutParams != null ? new FrameLayout.LayoutParams(layoutParams)
				: new FrameLayout.LayoutParams(shouldWrapContentWidth ? LayoutParams.WRAP_CONTENT : LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public static void setCenterVertical(View v, boolean centerVertical) {
		// The rule is applied only when the direct parent is a RelativeLayout, because otherwise
		// the params cannot be cast to RelativeLayout.LayoutParams.
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		// Passing 0 as the subject removes the rule, so false clears an earlier centering.
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, centerVertical ? RelativeLayout.TRUE : 0);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setCenterHorizontal(View v, boolean centerHorizontal) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, centerHorizontal ? RelativeLayout.TRUE : 0);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setParentLeft(View v, boolean anchorLeft) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, anchorLeft ? RelativeLayout.TRUE : 0);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setParentRight(View v, boolean anchorRight) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, anchorRight ? RelativeLayout.TRUE : 0);
		v.setLayoutParams(layoutParams);
	}

	public static void setParentTop(View v, boolean anchorTop) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, anchorTop ? RelativeLayout.TRUE : 0);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setParentBottom(View v, boolean anchorBottom) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, anchorBottom ? RelativeLayout.TRUE : 0);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setAbove(View v, int anchorId) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		// The anchor ID is the rule's subject, so passing 0 clears the rule.
		layoutParams.addRule(RelativeLayout.ABOVE, anchorId);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setBelow(View v, int anchorId) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.BELOW, anchorId);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setLeftOf(View v, int anchorId) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.LEFT_OF, anchorId);
		v.setLayoutParams(layoutParams);
	}
	
	public static void setRightOf(View v, int anchorId) {
		if (!isRelativeLayout(v)) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		
		layoutParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
		v.setLayoutParams(layoutParams);
	}
	
	public static boolean isRelativeLayout(View v) {
		if (v == null) {
			return false;
		}

		final ViewParent parent = v.getParent();
		
		return parent instanceof RelativeLayout;
	}
	
	/**
	 * @return The top margin of the specified view if it has one, 0 otherwise.
	 */
	public static int getTopMargin(View v) {
		if (v == null) {
			return 0;
		}

		final LayoutParams layoutParams = v.getLayoutParams();
		
		return layoutParams instanceof MarginLayoutParams ? ((MarginLayoutParams) layoutParams).topMargin : 0;
	}

	public static void setTopMargin(View v, int margin) {
		if (v == null) {
			return;
		}

		final MarginLayoutParams layoutParams = getMarginLayoutParams(v);

		// This skips setLayoutParams when nothing changes, avoiding an extra layout request. When
		// the params were freshly created by getMarginLayoutParams, a matching value also skips
		// attaching them.
		if (layoutParams.topMargin == margin) {
			// Not changed.
			return;
		}

		layoutParams.topMargin = margin;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * @return The bottom margin of the specified view if it has one, 0 otherwise.
	 */
	public static int getBottomMargin(View v) {
		if (v == null) {
			return 0;
		}

		final LayoutParams layoutParams = v.getLayoutParams();
		
		return layoutParams instanceof MarginLayoutParams ? ((MarginLayoutParams) layoutParams).bottomMargin : 0;
	}
	
	public static void setBottomMargin(View v, int margin) {
		if (v == null) {
			return;
		}

		final MarginLayoutParams layoutParams = getMarginLayoutParams(v);

		if (layoutParams.bottomMargin == margin) {
			// Not changed.
			return;
		}

		layoutParams.bottomMargin = margin;
		v.setLayoutParams(layoutParams);
	}

	public static void setTopBottomMargin(View v, int topMargin, int bottomMargin) {
		if (v == null) {
			return;
		}

		final MarginLayoutParams layoutParams = getMarginLayoutParams(v);

		if (layoutParams.topMargin == topMargin && layoutParams.bottomMargin == bottomMargin) {
			// Not changed.
			return;
		}

		layoutParams.topMargin = topMargin;
		layoutParams.bottomMargin = bottomMargin;
		v.setLayoutParams(layoutParams);
	}

	public static void setLeftMargin(View v, int margin) {
		if (v == null) {
			return;
		}

		final MarginLayoutParams layoutParams = getMarginLayoutParams(v);

		if (layoutParams.leftMargin == margin) {
			// Not changed.
			return;
		}

		layoutParams.leftMargin = margin;
		v.setLayoutParams(layoutParams);
	}

	public static void setRightMargin(View v, int margin) {
		if (v == null) {
			return;
		}

		final MarginLayoutParams layoutParams = getMarginLayoutParams(v);

		if (layoutParams.rightMargin == margin) {
			// Not changed.
			return;
		}

		layoutParams.rightMargin = margin;
		v.setLayoutParams(layoutParams);
	}

	public static void setLeftRightMargin(View v, int leftMargin, int rightMargin) {
		if (v == null) {
			return;
		}

		final MarginLayoutParams layoutParams = getMarginLayoutParams(v);

		if (layoutParams.leftMargin == leftMargin && layoutParams.rightMargin == rightMargin) {
			// Not changed.
			return;
		}

		layoutParams.leftMargin = leftMargin;
		layoutParams.rightMargin = rightMargin;
		v.setLayoutParams(layoutParams);
	}

	public static void setTopPadding(View v, int padding) {
		// Only the top padding changes; the other three values are read back and reapplied
		// unchanged.
		final int[] paddings = {v.getPaddingLeft(), v.getPaddingRight(), v.getPaddingBottom()};

		v.setPadding(paddings[0], padding, paddings[1], paddings[2]);
	}

	public static void setBottomPadding(View v, int padding) {
		final int[] paddings = {v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight()};

		v.setPadding(paddings[0], paddings[1], paddings[2], padding);
	}

	public static void setTopBottomPadding(View v, int topPadding, int bottomPadding) {
		final int[] paddings = {v.getPaddingLeft(), v.getPaddingRight()};

		v.setPadding(paddings[0], topPadding, paddings[1], bottomPadding);
	}

	public static void setLeftPadding(View v, int padding) {
		final int[] paddings = {v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};

		v.setPadding(padding, paddings[0], paddings[1], paddings[2]);
	}

	public static void setRightPadding(View v, int padding) {
		final int[] paddings = {v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingBottom()};

		v.setPadding(paddings[0], paddings[1], padding, paddings[2]);
	}

	public static void setLeftRightPadding(View v, int leftPadding, int rightPadding) {
		final int[] paddings = {v.getPaddingTop(), v.getPaddingBottom()};

		v.setPadding(leftPadding, paddings[0], rightPadding, paddings[1]);
	}

	public static int getLayoutParamsWidth(View view) {
		if (view == null) {
			// When the view or its params are missing, the result is treated as WRAP_CONTENT.
			return LayoutParams.WRAP_CONTENT;
		}

		final LayoutParams lp = view.getLayoutParams();
		
		return lp == null ? LayoutParams.WRAP_CONTENT : lp.width;
	}
	
	public static int getLayoutParamsHeight(View view) {
		if (view == null) {
			return LayoutParams.WRAP_CONTENT;
		}

		final LayoutParams lp = view.getLayoutParams();
		
		return lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
	}

	/**
	 * @deprecated Use {@link #setSize(View, int, int)} instead.
	 */
	@Deprecated
	public static void setHeight(View view, int height) {
		// The width is forced to MATCH_PARENT, replacing any existing width.
		setSize(view, LayoutParams.MATCH_PARENT, height);
	}

	public static void setWidth(View view, int width, int height) {
		LayoutParams layoutParams = view.getLayoutParams();
		
		if (layoutParams == null) {
			// Without existing params, both dimensions are used; otherwise only the width changes
			// and the height argument is ignored.
			layoutParams = new LayoutParams(width, height);
		} else {
			layoutParams.width = width;
		}
		
		view.setLayoutParams(layoutParams);
	}
	
	public static void setHeight(View view, int height, int width) {
		if (view == null) {
			return;
		}
		
		LayoutParams layoutParams = view.getLayoutParams();
		
		if (layoutParams == null) {
			// Without existing params, both dimensions are used; otherwise only the height changes
			// and the width argument is ignored.
			layoutParams = new LayoutParams(width, height);
		} else {
			layoutParams.height = height;
		}
		
		view.setLayoutParams(layoutParams);
	}
	
	public static void removeView(ViewGroup parent, View child) {
		if (parent == null || child == null) {
			return;
		}

		parent.removeView(child);
	}

	public static boolean hasViewParent(View child) {
		return child == null ? false : child.getParent() != null;
	}
	
	public static boolean removeViewFromParent(View child) {
		if (child == null) {
			return false;
		}
		
		final ViewParent parent = child.getParent();
		
		// Only a ViewGroup parent can detach the child. The result is true only when removal was
		// requested from such a parent.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(child);
			
			return true;
		}
		
		return false;
	}

	public static View inflateViewStub(View parent, int viewId, int viewStubId) {
		if (parent == null) {
			return null;
		}

		// If the layout was already inflated, the stub has been replaced by the view with viewId,
		// so it is returned instead of inflating a second time.
		final View view = parent.findViewById(viewId);

		if (view != null) {
			return view;
		}

		final View viewStub = parent.findViewById(viewStubId);

		// A stub can inflate only once. After that, findViewById no longer finds it, and the
		// lookup above is what succeeds.
		return viewStub instanceof ViewStub ? ((ViewStub) viewStub).inflate() : null;
	}

	/**
	 * Sets the specified height value to a view, assuming that the specified view is used in AbsListView.
	 *
	 * @see #setItemSize(View, int, int)
	 */
	public static void setItemHeight(View v, int height) {
		setItemSize(v, getLayoutParamsWidth(v), height);
	}
	
	/**
	 * Sets the specified width value to a view, assuming that the specified view is used in AbsListView.
	 *
	 * @see #setItemSize(View, int, int)
	 */
	public static void setItemWidth(View v, int width) {
		setItemSize(v, width, getLayoutParamsHeight(v));
	}
	
	/**
	 * Sets a width an a height to a view, with if it's a ListView child.
	 * 
	 * @param v The view to set layout params.
	 * @param width The width value to set.
	 * @param height The height value to set.
	 */
	public static void setItemSize(View v, int width, int height) {
		if (v == null) {
			return;
		}
		
		LayoutParams layoutParams = v.getLayoutParams();
		
		// AbsListView requires its children to carry AbsListView.LayoutParams. Other params are
		// converted, keeping only their width and height.
		if (layoutParams instanceof AbsListView.LayoutParams) {
			layoutParams.width = width;
			layoutParams.height = height;
		} else if (layoutParams == null) {
			layoutParams = new AbsListView.LayoutParams(width, height);
		} else {
			layoutParams = new AbsListView.LayoutParams(layoutParams);
			layoutParams.width = width;
			layoutParams.height = height;
		}
		
		v.setLayoutParams(layoutParams);
	}
	
	public static int getItemHeight(View v) {
		if (v == null) {
			return LayoutParams.WRAP_CONTENT;
		}
		
		final LayoutParams layoutParams = v.getLayoutParams();
		
		// Returns WRAP_CONTENT unless the params are list-item params, even if a different params
		// type holds an explicit height.
		return layoutParams instanceof AbsListView.LayoutParams ? ((AbsListView.LayoutParams) layoutParams).height : LayoutParams.WRAP_CONTENT;
	}
	
	public static void dump(View v) {
		if (v == null) {
			return;
		}
		
		// Recurses depth-first through the whole subtree, logging each group with its child count
		// and each leaf with its parent.
		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			final int childCount = vg.getChildCount();
			
			JavaUtils.log(TAG, "dump() - view[{0}]: {1}, childCount: {2,number,#}", JavaUtils.getIdentityHashCode(vg), vg.getClass().getName(), childCount);
			
			for (int i = 0; i < childCount; i++) {
				dump(vg.getChildAt(i));
			}
		} else {
			final ViewParent parent = v.getParent();

			JavaUtils.log(TAG, "dump() - viewParent[{0}]: {1}, view[{2}]: {3}", 
					parent == null ? "" : JavaUtils.getIdentityHashCode(parent),
					parent == null ? "" : parent.getClass().getName(),
					JavaUtils.getIdentityHashCode(v),
					v.getClass().getName());
		}
	}

	/**
	 * Returns a formatted string that consists of a view ID (e.g "#7f080123") and its string resource ID (e.g
	 * "app:id/field"). If its string resource ID could not be found, the method only returns the view ID.
	 *
	 * @return A string contains the view ID and its resource ID, or null if the view or its view ID could not be
	 * determined.
	 *
	 * @see Resources#getResourcePackageName(int)
	 * @see Resources#getResourceTypeName(int)
	 * @see Resources#getResourceEntryName(int)
	 */
	@Nullable
	public static String getViewId(@Nullable Context context, @Nullable View view) {
		if (context == null || view == null) {
			return null;
		}

		final int viewId = view.getId();

		// A view without an ID has no resource name to show, so null is returned instead of
		// "#ffffffff".
		if (viewId == View.NO_ID) {
			// View ID is not available.
			return null;
		}

		final StringBuilder sb = new StringBuilder();
		final Resources res = context.getResources();

		// The hex ID is appended before the lookup so that it is returned even when the name
		// lookup fails.
		sb.append('#').append(Integer.toHexString(viewId));

		try {
			final String packageName;
			final int packageMask = viewId & 0xff000000;

			// The top byte of a resource ID identifies its package, so masking with 0xff000000
			// isolates it. For example, 0x7f080123 masks to 0x7f000000 and is labelled "app",
			// while 0x01020002 masks to 0x01000000 and is labelled "android"; any other package is
			// looked up through the resources.
			if (packageMask == 0x01000000) {
				packageName = "android";
			} else if (packageMask == 0x7f000000) {
				packageName = "app";
			} else {
				packageName = res.getResourcePackageName(viewId);
			}

			// If any lookup throws NotFoundException, the partial " - package:" text may already
			// be appended, so the result can end after the package name rather than being only the
			// hex ID.
			sb.append(" - ").append(packageName).append(':')
					.append(res.getResourceTypeName(viewId)).append('/')
					.append(res.getResourceEntryName(viewId));
		} catch (Resources.NotFoundException e) {
			// The string resource for this view ID could not be found. Just use the view ID.
		}

		return sb.toString();
	}

	/**
	 * This is a convenience method to set a view visibility, the same as:
	 * <p>
	 * <pre>view.setVisibility(visibility);</pre>
	 * <p>
	 * but it also updates the layout params constraint set to its parent {@link ConstraintLayout} if the view is
	 * managed by a {@link ConstraintLayout}.
	 *
	 * @param view The view to set the visibility.
	 * @param visibility This value can be one of:
	 * {@link View#VISIBLE}, {@link View#INVISIBLE}, {@link View#GONE}.
	 */
	public static void setVisibility(@NonNull View view, int visibility) {
		view.setVisibility(visibility);

		final ViewParent parent = view.getParent();

		if (parent instanceof ConstraintLayout) {
			final ConstraintLayout parentLayout = (ConstraintLayout) parent;
			final ConstraintSetEx set = new ConstraintSetEx();

			// The view's own layout params are set first, and then the parent's current
			// constraints are cloned, edited and reapplied. Without applyTo, a ConstraintLayout
			// would keep laying the view out from its stored set.
			set.safeClone(parentLayout);

			final int finalVisibility;

			// Any value other than INVISIBLE or GONE is mapped to VISIBLE in the constraint set,
			// even though setVisibility above received the raw value.
			switch (visibility) {
				case View.VISIBLE:
				default:
					finalVisibility = View.VISIBLE;
					break;
				case View.INVISIBLE:
					finalVisibility = View.INVISIBLE;
					break;
				case View.GONE:
					finalVisibility = View.GONE;
					break;
			}

			// The constraint set is keyed by view ID, so a view without an ID cannot be matched to
			// its entry.
			set.setVisibility(view.getId(), finalVisibility);
			set.applyTo(parentLayout);
		}
	}

	/**
	 * This is a convenience method to set a view width/height, the same as:
	 * <p>
	 * <pre>view.setLayoutParams(layoutParams);</pre>
	 * <p>
	 * but it also updates the width/height value in the layout params constraint set of the parent
	 * {@link ConstraintLayout} if the view is managed by a {@link ConstraintLayout}.
	 *
	 * @see #setMarginLayoutParams(View, int, int, int, int)
	 */
	public static void setSize(@NonNull View view, int width, int height) {
		LayoutParams layoutParams = view.getLayoutParams();

		if (layoutParams == null) {
			layoutParams = new LayoutParams(width, height);
		} else {
			layoutParams.width = width;
			layoutParams.height = height;
		}

		// The plain layout params are updated even when the parent is a ConstraintLayout, so the
		// two stay in agreement after applyTo.
		view.setLayoutParams(layoutParams);

		final ViewParent parent = view.getParent();

		if (parent instanceof ConstraintLayout) {
			final ConstraintLayout parentLayout = (ConstraintLayout) parent;
			final ConstraintSetEx set = new ConstraintSetEx();

			// The set is rebuilt from the parent's current children on every call, so earlier
			// edits made through the same helpers are carried over rather than lost.
			set.safeClone(parentLayout);
			constraintSize(set, view, width, height);
			set.applyTo(parentLayout);
		}
	}

	/**
	 * Both calls address the view by its ID, so the view must have one that matches the set.
	 */
	public static void constraintSize(@NonNull ConstraintSet set, @NonNull View view, int width, int height) {
		set.constrainWidth(view.getId(), width);
		set.constrainHeight(view.getId(), height);
	}

	/**
	 * This is a convenience method to set a {@link MarginLayoutParams}, the same as:
	 * <p>
	 * <pre>view.setLayoutParams(layoutParams);</pre>
	 * <p>
	 * but it also updates the margin value in the layout params constraint set of the parent {@link ConstraintLayout}
	 * if the view is managed by a {@link ConstraintLayout}.
	 *
	 * @see #setSize(View, int, int)
	 */
	public static void setMarginLayoutParams(View view, int left, int top, int right, int bottom) {
		if (view == null) {
			return;
		}

		MarginLayoutParams params = getMarginLayoutParams(view);
		params.leftMargin = left;
		params.topMargin = top;
		params.rightMargin = right;
		params.bottomMargin = bottom;
		// Margins are written to both the layout params and the constraint set.
		// ConstraintSet.applyTo writes its own margin values back into the children's params, so
		// the two must match.
		view.setLayoutParams(params);

		final ViewParent parent = view.getParent();

		if (parent instanceof ConstraintLayout) {
			final ConstraintLayout parentLayout = (ConstraintLayout) parent;
			final ConstraintSetEx set = new ConstraintSetEx();

			set.safeClone(parentLayout);

			set.setMargin(view.getId(), ConstraintSet.LEFT, left);
			set.setMargin(view.getId(), ConstraintSet.TOP, top);
			set.setMargin(view.getId(), ConstraintSet.RIGHT, right);
			set.setMargin(view.getId(), ConstraintSet.BOTTOM, bottom);

			set.applyTo(parentLayout);
		}
	}
}
