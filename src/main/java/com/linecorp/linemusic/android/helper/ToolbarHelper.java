/*
 * Static helpers that find one view of a Toolbar by its Toolbar.Target and change it. Each method
 * first calls toolbar.getView(target), then silently skips the change when that view is null or
 * not the widget type the change needs, so callers need no null or type checks of their own. Image
 * loading and release go through ImageHelper, and sizing goes through ViewUtils. The back-button
 * helpers build on setImageResource, which also applies the click listener to the toolbar.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Holds only static methods and shared drawable ids; no state is kept between calls.
 */
public final class ToolbarHelper {

    public static final int LEFT_BACK_BUTTON_RES_ID = R.drawable.tool_ic_back;
    public static final int CLOSE_BUTTON_RES_ID = R.drawable.tool_ic_close;

    /**
     * The controller is prepared for the pop-fragment event under the left image button's id
     * before it is passed on as the click listener, so the event is ready when the listener is
     * attached. A null controller skips that step and passes a null listener.
     */
    public static void setLeftBackButtonToolbar(@NonNull final Toolbar toolbar, final BasicClickEventController<?> eventController) {
        if(eventController != null) {
            eventController.preparePopFragmentEvent(R.id.toolbar_left_image_btn);
        }

        setImageResource(toolbar, Toolbar.Target.LEFT_BUTTON, LEFT_BACK_BUTTON_RES_ID, eventController);
    }

    /**
     * Sets the toolbar type first, then installs the back button, so the button is set on the
     * views of the IMAGE_TITLE_NONE layout.
     */
    public static void setLeftBackButtonToolbarWithDefaultType(@NonNull final Toolbar toolbar, final BasicClickEventController<?> eventController) {
        toolbar.setType(Toolbar.Type.IMAGE_TITLE_NONE);
        setLeftBackButtonToolbar(toolbar, eventController);
    }

    /**
     * The image is set only when the target view is an ImageView, but the listener is applied
     * through the toolbar whatever the target is, even when no image was set.
     */
    public static void setImageResource(@NonNull final Toolbar toolbar, @NonNull final Toolbar.Target target,
                                        @DrawableRes int resId, @Nullable final View.OnClickListener onClickListener) {
        final View v = toolbar.getView(target);
        if (v instanceof ImageView) {
            ((ImageView)v).setImageResource(resId);
        }

        toolbar.applyOnClickListener(onClickListener);
    }

    /**
     * Views that are missing or not ImageViews are ignored, so calling this for a text target does
     * nothing.
     */
    public static void releaseImage(@NonNull Toolbar toolbar,
                                    @NonNull final Toolbar.Target target) {
        final View v = toolbar.getView(target);
        if (v instanceof ImageView) {
            ImageHelper.release((ImageView)v);
        }
    }

    /**
     * The fragment is passed to ImageHelper along with the view, url and load type; non-image
     * targets are skipped.
     */
    public static void loadImage(@NonNull Toolbar toolbar,
                                 @NonNull final Toolbar.Target target,
                                 @NonNull final Fragment fragment, final String url, final ImageParam.Type loadType) {
        final View v = toolbar.getView(target);
        if (v instanceof ImageView) {
            ImageHelper.loadImage(fragment, (ImageView)v, url, loadType);
        }
    }

    /**
     * widthHeight must hold at least two entries, width at index 0 and height at index 1; a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static void setSize(@NonNull Toolbar toolbar,
                               @NonNull final Toolbar.Target target,
                               @NonNull final int[] widthHeight) {
        final View v = toolbar.getView(target);
        if (v != null) {
            ViewUtils.setSize(v, widthHeight[0], widthHeight[1]);
        }
    }

    /**
     * Only ImageViewEx views support the circle option; a plain ImageView target is left
     * unchanged.
     */
    public static void setCircleImage(@NonNull Toolbar toolbar,
                                      @NonNull final Toolbar.Target target,
                                      final boolean enabled) {
        final View v = toolbar.getView(target);
        if (v instanceof ImageViewEx) {
            ((ImageViewEx)v).setCircleImageEnabled(enabled);
        }
    }

    /**
     * Returns -1 as the sentinel when the target has no view, so callers must compare against -1
     * rather than against a real view id.
     */
    public static int getViewId(@NonNull Toolbar toolbar,
                                @NonNull final Toolbar.Target target) {
        final View v = toolbar.getView(target);
        return v == null ? -1 : v.getId();
    }

    public static void setText(@NonNull Toolbar toolbar,
                               @NonNull final Toolbar.Target target,
                               @Nullable final CharSequence text) {
        final View v = toolbar.getView(target);
        if (v instanceof TextView) {
            ((TextView)v).setText(text);
        }
    }

    /**
     * drawables must be exactly four resource ids in left, top, right, bottom order; a null array
     * or any other length clears all four drawables instead of leaving them as they were.
     */
    public static void setCompoundDrawables(@NonNull Toolbar toolbar,
                                            @NonNull final Toolbar.Target target,
                                            @Nullable final int[] drawables) {
        final View v = toolbar.getView(target);
        if (v instanceof TextView) {
            final TextView textView = (TextView)v;
            if (drawables != null
             && drawables.length == 4) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        drawables[0],
                        drawables[1],
                        drawables[2],
                        drawables[3]
                );
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null);
            }
        }
    }

    public static void setSelected(@NonNull Toolbar toolbar,
                                   @NonNull final Toolbar.Target target,
                                   final boolean selected) {
        final View v = toolbar.getView(target);
        if (v != null) {
            v.setSelected(selected);
        }
    }

    public static void setEnable(@NonNull Toolbar toolbar,
                                 @NonNull final Toolbar.Target target,
                                 final boolean enabled) {
        final View v = toolbar.getView(target);
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE; a missing view is ignored.
     */
    public static void setVisiblity(@NonNull Toolbar toolbar,
                                    @NonNull final Toolbar.Target target,
                                    int visibility) {
        final View v = toolbar.getView(target);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public static void clearAnimation(@NonNull Toolbar toolbar,
                                      @NonNull final Toolbar.Target target) {
        final View v = toolbar.getView(target);
        if (v != null) {
            v.clearAnimation();
        }
    }

    /**
     * The stored tag is cast to whatever type the caller assigns it to without any check, so a
     * mismatch throws ClassCastException at the caller's assignment; null is returned both for a
     * missing view and for an unset key.
     */
    @Nullable
    public static <U> U getTag(@NonNull Toolbar toolbar,
                               @NonNull final Toolbar.Target target, int key) {
        final View v = toolbar.getView(target);
        if (v == null) {
            return null;
        }

        return (U) v.getTag(key);
    }

    /**
     * A missing view makes this a no-op, so a later getTag for the same target returns null.
     */
    public static <U> void setTag(@NonNull Toolbar toolbar,
                                  @NonNull final Toolbar.Target target, int key, @Nullable U tag) {
        final View v = toolbar.getView(target);
        if (v == null) {
            return;
        }

        v.setTag(key, tag);
    }
}
