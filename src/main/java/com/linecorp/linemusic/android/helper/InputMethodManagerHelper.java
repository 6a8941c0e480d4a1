/*
 * Shows and hides the soft keyboard and sets the window's soft input mode. showKeyboard records
 * the activity's hash and the focused view in two volatile static fields, and hideKeyboardLatest
 * resets them. This lets release hide the keyboard only for the activity that last showed it. Both
 * show and hide post their work through MainThreadExecutor and catch any exception.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.util.JavaUtils;

public final class InputMethodManagerHelper {

    public static final java.lang.String TAG = "InputMethodManagerHelper";

    public interface OnAction {
        void showKeyboard();
        void hideKeyboard();
    }

    public static void setSoftInputMode(FragmentActivity activity, boolean stateVisible,
            boolean adjustResize) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // One state flag and one adjust flag are ORed together. For example, true, true gives
        // SOFT_INPUT_STATE_VISIBLE | SOFT_INPUT_ADJUST_RESIZE, and false, false gives
        // SOFT_INPUT_STATE_UNSPECIFIED | SOFT_INPUT_ADJUST_PAN.
        window.setSoftInputMode((stateVisible ? LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        : LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
                | (adjustResize ? LayoutParams.SOFT_INPUT_ADJUST_RESIZE : LayoutParams.SOFT_INPUT_ADJUST_PAN));
    }

    /**
     * -2 means no keyboard is recorded. The fields are volatile because they are written inside
     * posted runnables and read directly by release.
     */
    private static volatile int lastActivityHash = -2;
    private static volatile View lastShowKeyboardView;

    public static void setLastShowKeyboardView(FragmentActivity activity, View view) {
        lastActivityHash = (activity == null) ? -2 : activity.hashCode();
        lastShowKeyboardView = view;
    }

    public static void release(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // Activities are matched by hashCode only. The recorded view is passed on, and if it is
        // null the hide call returns without doing anything.
        if (lastActivityHash == activity.hashCode()) {
            hideKeyboard(activity, lastShowKeyboardView);
        }
    }

    public static void showKeyboard(final FragmentActivity activity, final View view) {
        if (activity == null || view == null) {
            return;
        }
        MainThreadExecutor.dispatchRunnableOnActivity(activity,
                new Runnable() {
                    @Override public void run() {
                        try {
                            final InputMethodManager imm =
                                    (InputMethodManager)activity.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                            // A view that already has focus is cleared first, so requestFocus
                            // makes a fresh focus change before the keyboard is requested with
                            // SHOW_IMPLICIT.
                            if (view.hasFocus()) {
                                view.clearFocus();
                            }
                            view.requestFocus();
                            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

                            // State is recorded only after showSoftInput returns; if anything
                            // earlier throws, the previous record stays.
                            lastActivityHash = activity.hashCode();
                            lastShowKeyboardView = view;
                        } catch (Exception e) {
                            JavaUtils.eat(e);
                        }
                    }
                });
    }

    @Deprecated
    public static void hideKeyboard(final FragmentActivity activity, final View view) {
        hideKeyboardLatest(activity, view);
    }

    public static void hideKeyboardLatest(final FragmentActivity activity, final View view) {
        if (activity == null || view == null) {
            return;
        }
        MainThreadExecutor.dispatchRunnableOnActivity(activity,
                new Runnable() {
                    @Override public void run() {
                        try {
                            final InputMethodManager imm =
                                    (InputMethodManager)activity.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                            if (view.hasFocus()) {
                                view.clearFocus();
                            }
                            // HIDE_IMPLICIT_ONLY alone leaves open a keyboard that was shown
                            // explicitly, so a second call with HIDE_NOT_ALWAYS also covers that
                            // case.
                            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                                    InputMethodManager.HIDE_IMPLICIT_ONLY);
                            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            JavaUtils.eat(e);
                        } finally {
                            // Cleared whether or not hiding succeeded, and whichever activity or
                            // view was recorded.
                            lastActivityHash = -2;
                            lastShowKeyboardView = null;
                        }
                    }
                });
    }
}
