/*
 * Shows app-styled Snackbar messages from a view or from a FragmentActivity. For an activity,
 * findSnackBarParentView picks the parent: MainFragmentActivity supplies its own view, and any
 * other activity falls back to the window's decor view. showInternal then sets the background
 * colour, minimum height, side padding and message text style, attaches the optional callback and
 * shows the bar. Calls are stateless, so any overload can be used at any time.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Helper Class : SnackBarHelper
 */
public final class SnackBarHelper {
    public static final String TAG = "SnackBarHelper";

    /**
     * All overloads end in showInternal; the resource overloads resolve the string first, and
     * only the activity overloads with a boolean use LENGTH_LONG.
     */
    public static void show(@NonNull View parentView, @StringRes int stringResId) {
        String msg = ResourceHelper.getString(stringResId);
        showInternal(parentView, msg, Snackbar.LENGTH_SHORT, null);
    }

    public static void show(@NonNull View parentView, @StringRes int stringResId, Snackbar.Callback callback) {
        String msg = ResourceHelper.getString(stringResId);
        showInternal(parentView, msg, Snackbar.LENGTH_SHORT, callback);
    }

    public static void show(@NonNull View parentView, String msg) {
        showInternal(parentView, msg, Snackbar.LENGTH_SHORT, null);
    }

    public static void show(@NonNull FragmentActivity activity, @StringRes int stringResId) {
        String msg = ResourceHelper.getString(stringResId);
        // The parent may be null, and showInternal handles that case.
        View parentView = findSnackBarParentView(activity);

        showInternal(parentView, msg, Snackbar.LENGTH_SHORT, null);
    }

    public static void show(@NonNull FragmentActivity activity, @NonNull String msg, boolean isLongDuration) {
        View parentView = findSnackBarParentView(activity);
        // This is the only place LENGTH_LONG can be chosen, and the single-string overload passes
        // false.
        int statusDuration = isLongDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;

        SnackBarHelper.showInternal(parentView, msg, statusDuration, null);
    }

    public static void show(@NonNull FragmentActivity activity, @NonNull String msg) {
        show(activity, msg, false);
    }

    public static void show(@NonNull FragmentActivity activity, @StringRes int stringResId, Snackbar.Callback callback) {
        String msg = ResourceHelper.getString(stringResId);
        View parentView = findSnackBarParentView(activity);
        showInternal(parentView, msg, Snackbar.LENGTH_SHORT, callback);
    }

    /**
     * Returns null for a null activity or a missing window; showInternal then only logs and shows
     * nothing.
     */
    private static View findSnackBarParentView(FragmentActivity activity) {
        View parentView = null;

        if (activity != null) {
            // MainFragmentActivity provides a dedicated parent view, so the bar lands where that
            // activity places it instead of over the whole window.
            if (activity instanceof MainFragmentActivity) {
                MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) activity;
                parentView = mainFragmentActivity.getSnackBarParentView();
            } else {
                Window window = activity.getWindow();

                if (window != null) {
                    parentView = window.getDecorView();
                }
            }
        }

        return parentView;
    }

    private static void showInternal(View parentView, String msg, int duration, Snackbar.Callback callback) {
        // When no parent is found, the message is only logged, and the callback is never invoked.
        if (parentView == null) {
            JavaUtils.log(TAG, "showInternal() - parentView is null");
        } else {
            // Styling is applied after make and before show, so it is in place when the bar first
            // appears.
            Snackbar snackBar = Snackbar.make(parentView, msg, duration);

            View snackBarView = snackBar.getView();

            // 전체 배경색
            snackBarView.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color07));

            // 높이 조절
            snackBarView.setMinimumHeight(ResourceHelper.getDimen(R.dimen.v3_snack_bar_height));
            // The height is switched to WRAP_CONTENT, and -1 is passed for the width. Together
            // with the minimum height, this lets longer text grow the bar instead of clipping it.
            ViewUtils.setHeight(snackBarView, ViewGroup.LayoutParams.WRAP_CONTENT, -1);

            // 패딩 적용
            int padding = ResourceHelper.getDimen(R.dimen.v3_snack_bar_padding);
            ViewUtils.setLeftRightPadding(snackBarView, padding, padding);

            // 메세지 텍스트 뷰
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            // This looks up the Snackbar library's own message view id. The null check keeps the
            // bar usable with default text styling if that view is not found.
            if (textView != null) {
                // The dimension is a pixel value, so COMPLEX_UNIT_PX stops it from being scaled
                // again as sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimen(R.dimen.v3_snack_bar_text_size));
                textView.setTextColor(ResourceHelper.getColor(R.color.v3_com01));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // 스낵바 콜백 지정
            snackBar.setCallback(callback);

            snackBar.show();
        }
    }
}
