/*
 * Converts dp and sp sizes to pixels and reports screen size, density and status bar height. Most
 * helpers read the display metrics of MusicApplication's context and fall back to system resources
 * when that context is null. getDisplayInfo combines the decor view's visible frame with
 * getStatusbarHeight for one activity.
 */
package com.linecorp.linemusic.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.linecorp.linemusic.android.MusicApplication;

public class DisplayUtils {

    public static class DisplayInfo {
        public final Rect mWindowVisibleDisplayFrameRect = new Rect();
        public int mStatusBarHeight;
    }

    /**
     * Resources.getSystem() is used when MusicApplication.getContext() returns null, so the
     * helpers still answer then.
     */
    private static DisplayMetrics getDisplayMetrics() {
        final Context context = MusicApplication.getContext();
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static int getCurrentWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getCurrentHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Multiplies by density and rounds to the nearest pixel: at density 2.625, 10dp is 26.25 and
     * gives 26.
     */
    public static int computeDp2Px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics()));
    }

    public static int dpToPx(float dp) {
        return computeDp2Px(dp);
    }

    /**
     * sp is scaled by the user's font size setting as well as density, so it can differ from
     * dpToPx for the same value.
     */
    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics()));
    }

    public static int getStatusbarHeight(Activity activity) {
        final Resources resources = activity != null ? activity.getResources() : Resources.getSystem();
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The window's visible frame and the status bar height, or null when the activity has no
     * window to measure yet.
     */
    public static DisplayInfo getDisplayInfo(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }

        final View decorView = activity.getWindow().getDecorView();
        final DisplayInfo displayInfo = new DisplayInfo();
        // Fills the rect in place with the part of the screen the window can show, which leaves
        // out areas covered by system decorations.
        decorView.getWindowVisibleDisplayFrame(displayInfo.mWindowVisibleDisplayFrameRect);
        displayInfo.mStatusBarHeight = getStatusbarHeight(activity);
        return displayInfo;
    }
}
