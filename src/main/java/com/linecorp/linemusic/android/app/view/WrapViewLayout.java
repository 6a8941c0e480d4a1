/*
 * Hosts two optional child views on top of a FrameLayout: an "empty" view pinned to the top-left
 * and a bottom view pinned to the bottom-left. Each setter first removes the view it currently
 * holds, stores the new one and, if it is not null, adds it with gravity set on its layout params.
 * Passing null to a setter removes the current view and leaves the slot empty. The two slots are
 * independent, so both views can be shown at the same time.
 */
package com.linecorp.linemusic.android.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class WrapViewLayout extends FrameLayout {
    
    public static final String TAG = "WrapViewLayout";
    
    /**
     * Computed once per instance from this object's identity hash.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    
    protected static final int DEFAULT_GRAVITY = Gravity.LEFT | Gravity.TOP;
    protected static final int BOTTOM_GRAVITY = Gravity.LEFT | Gravity.BOTTOM;
    
    private LinearLayoutEx mEmptyView;
    private View mBottomView;
    
    public WrapViewLayout(Context context) {
        super(context);
    }
    
    public WrapViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public WrapViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WrapViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public LinearLayoutEx getEmptyView() {
        return mEmptyView;
    }
    
    /**
     * Removing the old view before the field is overwritten keeps the layout from holding a view
     * that the class no longer tracks.
     */
    public void setEmptyView(LinearLayoutEx emptyView) {
        final LinearLayoutEx oldEmptyView = mEmptyView;
        if (null != oldEmptyView) {
            ViewUtils.removeView(this, oldEmptyView);
        }
        
        mEmptyView = emptyView;
        if (null == emptyView) {
            return;
        }
        
        // The fade-in is requested before the view is attached, so it applies to the view's first
        // appearance.
        ViewTransitionHelper.requestFadeInAnimation(emptyView, null);
        
        // Reuses the view's own params when possible, so margins and size set by the caller
        // survive. Only the gravity is overridden.
        final LinearLayout.LayoutParams layoutParams = getDefaultLinearLayoutExLayoutParams(emptyView);
        layoutParams.gravity = DEFAULT_GRAVITY;
        
        addView(emptyView, layoutParams);
    }
    
    public View getBottomView() {
        return mBottomView;
    }
    
    public void setBottomView(View bottomView) {
        final View oldBottomView = mBottomView;
        if (null != oldBottomView) {
            ViewUtils.removeView(this, oldBottomView);
        }
        
        mBottomView = bottomView;
        if (null == bottomView) {
            return;
        }
    
        // Forced visible because a caller may pass in a view it had hidden earlier.
        bottomView.setVisibility(VISIBLE);
    
        final LayoutParams layoutParams = getDefaultFrameLayoutLayoutParams(bottomView);
        layoutParams.gravity = BOTTOM_GRAVITY;
    
        addView(bottomView, layoutParams);
    }
    
    /**
     * Starts from the params given by ViewUtils.getMarginLayoutParams. Params of the right type
     * are returned as they are and mutated by the caller. Any other type is copied into a new
     * LinearLayout.LayoutParams, which keeps the size and margins.
     */
    private LinearLayout.LayoutParams getDefaultLinearLayoutExLayoutParams(View v) {
        final MarginLayoutParams layoutParams = ViewUtils.getMarginLayoutParams(v);
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            return (LinearLayout.LayoutParams) layoutParams;
        } else {
            return new LinearLayout.LayoutParams(layoutParams);
        }
    }
    
    /**
     * Same rule as the linear version, but it produces FrameLayout.LayoutParams for the bottom
     * view.
     */
    private LayoutParams getDefaultFrameLayoutLayoutParams(View v) {
        final MarginLayoutParams layoutParams = ViewUtils.getMarginLayoutParams(v);
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) layoutParams;
        } else {
            return new FrameLayout.LayoutParams(layoutParams);
        }
    }
    
}
