/*
 * Builds a frame from a DialogParam: it inflates the named layout into itself and collects the
 * views whose ids are listed as clickable. applyClickListener then gives one listener to each view
 * that was found. A null parameter leaves the frame empty, and a null id list leaves nothing
 * clickable.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.Serializable;

public class GenericDialogLayout extends FrameLayout {

    /**
     * Sized to the number of listed ids, with the found views packed at the front; slots for
     * missing ids stay null at the end.
     */
    private View[] mClickableViews;

    public GenericDialogLayout(@NonNull Context context, DialogParam dialogParam) {
        super(context);

        // With no parameter the frame stays empty and mClickableViews stays null, which
        // applyClickListener treats as nothing to wire.
        if(dialogParam == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(dialogParam.layoutResId, this, true);

        if(dialogParam.clickableResIds == null) {
            return;
        }

        // For example, ids {a, b, c} where b is absent from the layout give [viewA, viewC, null],
        // and count ends at 2.
        mClickableViews = new View[dialogParam.clickableResIds.length];
        int count = 0;
        for(int resId : dialogParam.clickableResIds) {
            if(view.findViewById(resId) != null) {
                // Searching this layout gives the same view as searching view, because inflate
                // with attachToRoot returns this layout.
                mClickableViews[count] = findViewById(resId);
                ++count;
            }
        }
    }

    public void applyClickListener(OnClickListener onClickListener) {
        if(onClickListener == null || mClickableViews == null || mClickableViews.length == 0) {
            return;
        }

        for(View clickableView : mClickableViews) {
            // Skips the null slots left at the end by ids that were not found.
            if(clickableView != null) {
                clickableView.setOnClickListener(onClickListener);
            }
        }
    }

    public static class DialogParam implements Serializable {
        /**
         * A fixed id keeps saved dialog state readable across builds, as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = -2572709258167343057L;

        @LayoutRes
        public int layoutResId;
        /**
         * May be null, in which case no views are made clickable.
         */
        public int[] clickableResIds;

        public DialogParam(int layoutResId, int[] clickableResIds) {
            this.layoutResId = layoutResId;
            this.clickableResIds = clickableResIds;
        }
    }
}
