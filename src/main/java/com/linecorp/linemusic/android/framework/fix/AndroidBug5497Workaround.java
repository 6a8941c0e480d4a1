/*
 * Stops a full-screen activity's layout from staying behind the soft keyboard. It listens for
 * global layouts on the first child of the content frame and sets that child's height to the
 * height of the visible window area. begin attaches the listener, or re-attaches it if it already
 * exists, and end detaches it; the listener reads the view and its layout params from fields, so
 * each begin call updates what it changes.
 */
package com.linecorp.linemusic.android.framework.fix;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.helper.ViewTreeObserverHelper;

/**
 * Resizes the activity's content view to the visible window frame on every global layout,
 * so that the layout shrinks when the soft keyboard is shown.
 */
public class AndroidBug5497Workaround {
    private ViewTreeObserverHelper globalLayoutHelper;
    private View                   contentView;
    /**
     * Last height written to the layout params; starts at 0, so the first layout with any visible
     * height is applied.
     */
    private int                    lastAppliedHeight;
    private ViewGroup.LayoutParams contentLayoutParams;
    /**
     * Reused on every layout pass, so computing the visible frame allocates no new Rect.
     */
    private final Rect             visibleFrame = new Rect();

    public AndroidBug5497Workaround() {
        /* Nothing */
    }

    public void begin(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup vg = (ViewGroup) view;
        int count = vg.getChildCount();
        if (count <= 0) {
            return;
        }

        // Only the first child of android.R.id.content is resized. A missing content view, a
        // content view that is not a ViewGroup, or an empty one makes begin do nothing.
        View child = vg.getChildAt(0);
        if (child == null) {
            return;
        }

        this.contentView = child;
        this.contentLayoutParams = child.getLayoutParams();

        // The helper and its listener are created only once; later begin calls only update
        // contentView and contentLayoutParams, which the listener reads when it runs.
        if (this.globalLayoutHelper == null) {
            this.globalLayoutHelper = new ViewTreeObserverHelper(
                this.contentView, 1, new ViewTreeObserverHelper.ViewTreeListener() {
                    @Override
                    public void onGlobalLayout() {
                        super.onGlobalLayout();

                        int visibleHeight = computeVisibleHeight();
                        if (visibleHeight == -1) {
                            return;
                        }

                        // Skipping an unchanged height matters because requestLayout itself
                        // triggers another global layout. For example, a frame with top 72 and
                        // bottom 1200 sets the height to 1128 once, and the next pass sees 1128
                        // again and stops.
                        if (visibleHeight == AndroidBug5497Workaround.this.lastAppliedHeight) {
                            return;
                        }

                        if (AndroidBug5497Workaround.this.contentLayoutParams != null) {
                            AndroidBug5497Workaround.this.contentLayoutParams.height = visibleHeight;
                        }

                        if (AndroidBug5497Workaround.this.contentView != null) {
                            AndroidBug5497Workaround.this.contentView.requestLayout();
                        }

                        AndroidBug5497Workaround.this.lastAppliedHeight = visibleHeight;
                    }

                    // Returns bottom minus top of the window's visible display frame, which leaves
                    // out the area covered by the soft keyboard; it returns -1 when no content
                    // view has been found.
                    private int computeVisibleHeight() {
                        int adjustInputHeight = -1;

                        if (AndroidBug5497Workaround.this.contentView != null) {
                            Rect visibleFrame = AndroidBug5497Workaround.this.visibleFrame;
                            AndroidBug5497Workaround.this.contentView.getWindowVisibleDisplayFrame(visibleFrame);
                            adjustInputHeight = visibleFrame.bottom - visibleFrame.top;
                        }

                        return adjustInputHeight;
                    }
                }
            );
        }

        this.globalLayoutHelper.begin();
    }

    /**
     * Detaches the layout listener but keeps the height already applied; calling begin again
     * restarts the listener.
     */
    public void end() {
        if (this.globalLayoutHelper != null) {
            this.globalLayoutHelper.end();
        }
    }
}
