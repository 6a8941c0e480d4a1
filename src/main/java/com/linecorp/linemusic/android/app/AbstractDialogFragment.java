/*
 * Builds a DialogFragment from generateView() and keys it by a hash of the text in its TextViews.
 * This key lets a host activity that implements OnActivityDialogEvent block duplicates. In onShow,
 * if the activity already holds that key, this dialog dismisses itself with no animation;
 * otherwise it registers itself, and onDismiss removes the entry again. The fragment also sizes
 * its window and tracks whether it is showing. When restored from saved state it dismisses itself.
 * It drops the activity reference on the second of onDismiss and onDestroy. Builder gathers style,
 * cancel flags and listeners and applies them to an instance from instantiate().
 */
package com.linecorp.linemusic.android.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    public static final String TAG = "AbstractDialogFragment";

    private static final String INSTANCE_SHOWN = "instanceShown";

    /**
     * Used only to tell instances apart in log messages.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    /**
     * Captured in onCreate so onShow and onDismiss can reach the host's registry;
     * performReleaseActivity nulls it.
     */
    private FragmentActivity mActivity;

    /**
     * Registry key, set in onCreateView from the texts present when the view was built.
     */
    private int mContentId;

    private DialogInterface.OnShowListener mOnShowListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    private boolean mIsCancelableOnTouchOutside;

    /**
     * Counts calls to performReleaseActivity from onDismiss and onDestroy; only the second or
     * later call clears mActivity, so whichever of the two runs last lets go of the activity.
     * onCreate resets it to 0.
     */
    private int mReadyForReleaseToActivity;

    /**
     * Stops this instance from removing a registry entry. This matters for a duplicate, because
     * the entry under its id belongs to the first dialog shown with that content.
     */
    private boolean mIsAlreadyRemoveDialogFragment = false;

    /**
     * Set before the show transaction runs; reset if show() fails, on dismiss() and in onDismiss.
     */
    private boolean mIsShowing = false;

    public void setOnShowListener(final DialogInterface.OnShowListener onShowListener) {
        this.mOnShowListener = onShowListener;
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    public void setCancelableOnTouchOutside(final boolean isCancelableOnTouchOutside) {
        // Stored for onCreateDialog and applied at once if the dialog already exists.
        this.mIsCancelableOnTouchOutside = isCancelableOnTouchOutside;

        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        mReadyForReleaseToActivity = 0;

        // onSaveInstanceState always writes true, so any fragment recreated from saved state
        // dismisses itself instead of reappearing.
        if (savedInstanceState != null) {
            boolean instanceShown
                    = savedInstanceState.getBoolean(INSTANCE_SHOWN, false);
            if (instanceShown) {
                dismiss();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The fragment listens for the show itself so the duplicate check in onShow runs before
        // the caller's listener.
        dialog.setOnShowListener(this);
        dialog.setCanceledOnTouchOutside(mIsCancelableOnTouchOutside);
        dialog.setOnCancelListener(mOnCancelListener);
        return dialog;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View contentView = generateView();

        if (contentView instanceof ViewGroup) {
            EventUtils.denySplitMotionEvents((ViewGroup) contentView);
        }

        // Example: two dialogs whose TextViews read "Error" and "Retry" produce the same
        // Arrays.hashCode and count as the same dialog.
        mContentId = generateContentId(contentView);

        return contentView;
    }

    private int generateContentId(final View contentView) {
        final List<TextView> textViewList = dumpTextView(contentView);
        // No TextView was found, so the view's own hashCode is used, or 0 for a null view.
        if (textViewList == null) {
            return (contentView != null ? contentView.hashCode() : 0);
        } else {
            final int count = textViewList.size();
            String[] texts = new String[count];
            for (int i = 0; i < count; i++) {
                final TextView textView = textViewList.get(i);
                // String.valueOf turns a null text into "null" instead of failing.
                texts[i] = String.valueOf(textView.getText());
            }
            return Arrays.hashCode(texts);
        }
    }

    private List<TextView> dumpTextView(final View contentView) {
        // A root that is not a ViewGroup is not searched, so even a lone TextView root falls back
        // to hashCode().
        if (!(contentView instanceof ViewGroup)) {
            return null;
        }

        List<TextView> textViewList = new ArrayList<>();
        travelTextView(textViewList, contentView);
        // Empty becomes null so that generateContentId takes the same fallback as for a
        // non-ViewGroup root.
        return (!textViewList.isEmpty() ? textViewList : null);
    }

    private void travelTextView(final List<TextView> textViewList, final View contentView) {
        // Walks depth-first in child order. Each TextView, and any subclass such as Button, is
        // collected as a leaf.
        if (contentView instanceof TextView) {
            textViewList.add((TextView) contentView);
        } else if (contentView instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup)contentView;
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                final View childView = viewGroup.getChildAt(i);
                travelTextView(textViewList, childView);
            }
        }
    }

    protected abstract View generateView();

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        performWindowLayoutParams();
    }

    private void performWindowLayoutParams() {
        final Dialog dialog = getDialog();
        // Each missing piece leaves the window untouched.
        if (dialog == null) {
            return;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }

        // Gravity is set before the hook, so the hook can still override it.
        final Integer gravity = getWindowGravity();
        if (gravity != null) {
            layoutParams.gravity = gravity;
        }

        // The attributes are written back only when the hook or the gravity changed them.
        final boolean isModified = onWindowManagerLayoutParam(layoutParams) || gravity != null;
        if (isModified) {
            window.setAttributes(layoutParams);
        }
    }

    /**
     * The gravity of the dialog's window, or null to keep the window's own.
     */
    @Nullable
    protected Integer getWindowGravity() {
        return null;
    }

    /**
     * Dismisses the dialog, ignoring a window that is already gone.
     */
    protected static void dismissSafe(@NonNull final DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (final Exception e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * Default: full width and height wrapped to content. Returning true makes the attributes get
     * written back; a subclass that returns false and gives no gravity leaves the window as it is.
     */
    protected boolean onWindowManagerLayoutParam(@NonNull final WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(INSTANCE_SHOWN, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        performReleaseActivity();
    }

    private void performReleaseActivity() {
        // The first call only counts; the reference is dropped from the second call on.
        if (mReadyForReleaseToActivity > 0) {
            JavaUtils.log(TAG, "performReleaseActivity({0}) - release activity. readyForReleaseToActivity: {1}",
                    IDENTITY_HASHCODE, mReadyForReleaseToActivity);
            mActivity = null;
        }

        mReadyForReleaseToActivity++;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void show(@NonNull final FragmentActivity activity) {
        try {
            mIsShowing = true;
            // The fragment's tag is the simple class name. Any exception from the transaction is
            // swallowed, and the showing flag is reset.
            show(activity.getSupportFragmentManager(), this.getClass().getSimpleName());
        } catch (final Exception e) {
            mIsShowing = false;
            JavaUtils.eat(e);
        }
    }

    @Override
    public void dismiss() {
        mIsShowing = false;
        // Allowing state loss lets dismiss() work after the activity has saved its state,
        // including the call made from onCreate.
        dismissAllowingStateLoss();
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        if (mActivity instanceof OnActivityDialogEvent) {
            final OnActivityDialogEvent activityDialogEvent = (OnActivityDialogEvent) mActivity;
            // An entry with the same content id means an equal dialog is already showing.
            if (activityDialogEvent.equalsDialogFragment(mContentId)) {
                JavaUtils.log(TAG, "onShow({0}) - dismiss duplicate dialog. dialog: {1}", IDENTITY_HASHCODE, dialog);
                mIsAlreadyRemoveDialogFragment = true;

                final Dialog fragmentDialog = getDialog();
                if (fragmentDialog != null) {
                    final Window window = fragmentDialog.getWindow();
                    if (window != null) {
                        // The duplicate disappears with no animation.
                        window.setWindowAnimations(R.style.MusicDialogNoAnimation);
                    }
                }

                // This dismissal reaches onDismiss, where the flag set above keeps the first
                // dialog's entry in place. Returning skips the caller's show listener.
                dialog.dismiss();
                return;
            } else {
                // The activity's reference lets later dialogs with the same content id be
                // detected.
                activityDialogEvent.putDialogFragment(mContentId, this);
            }
        }

        if (mOnShowListener != null) {
            mOnShowListener.onShow(dialog);
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        mIsShowing = false;

        // The registry entry is removed before the activity reference can be released, since
        // removal needs mActivity.
        performRemoveDialogFragment();
        performReleaseActivity();

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    private void performRemoveDialogFragment() {
        if (mIsAlreadyRemoveDialogFragment) {
            JavaUtils.log(TAG, "performRemoveDialogFragment({0}) - already removeDialogFragment. contentId: {1}",
                    IDENTITY_HASHCODE, mContentId);
            return;
        }

        mIsAlreadyRemoveDialogFragment = true;
        if (mActivity instanceof OnActivityDialogEvent) {
            final OnActivityDialogEvent activityDialogEvent = (OnActivityDialogEvent) mActivity;
            if (activityDialogEvent.equalsDialogFragment(mContentId)) {
                activityDialogEvent.removeDialogFragment(mContentId);
            }
        }
    }

    /**
     * Implemented by a host activity that holds the showing dialog fragments, keyed by content id.
     */
    public interface OnActivityDialogEvent {

        boolean equalsDialogFragment(int dialogHashCode);

        void putDialogFragment(int dialogHashCode, @NonNull AbstractDialogFragment dialogFragment);

        void removeDialogFragment(int dialogHashCode);

        void releaseDialogFragments(boolean clear);
    }

    public static abstract class Builder<T extends AbstractDialogFragment> {

        @Deprecated
        protected final FragmentActivity activity;

        /**
         * Style and theme are applied only when both are set.
         */
        Integer style;
        Integer theme;
        boolean cancelable = true;
        boolean cancelableOnTouchOutside = true;

        DialogInterface.OnShowListener showListener;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;

        /**
         * Builders made this way leave activity null.
         */
        public Builder() {
            this.activity = null;
        }

        @Deprecated
        public Builder(final FragmentActivity activity) {
            this.activity = activity;
        }

        public final Builder<T> setStyle(final int style, final int theme) {
            this.style = style;
            this.theme = theme;
            return this;
        }

        public final Builder<T> setCancelable(final boolean cancelable, final boolean cancelableOnTouchOutside) {
            this.cancelable = cancelable;
            this.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public final Builder<T> setOnShowListener(final DialogInterface.OnShowListener onShowListener) {
            this.showListener = onShowListener;
            return this;
        }

        public final Builder<T> setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
            this.dismissListener = onDismissListener;
            return this;
        }

        public Builder<T> setOnCancelListener(final DialogInterface.OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
            return this;
        }

        @NonNull
        public T create() {
            // The builder's settings are applied to each new instance; setCancelableOnTouchOutside
            // stores its flag until onCreateDialog because no dialog exists yet.
            final T dialog = instantiate();

            if (style != null && theme != null) {
                dialog.setStyle(style, theme);
            }

            dialog.setShowsDialog(true);
            dialog.setCancelable(cancelable);
            dialog.setCancelableOnTouchOutside(cancelableOnTouchOutside);
            dialog.setOnShowListener(showListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnCancelListener(cancelListener);

            return dialog;
        }

        /**
         * A builder overrides this or getInstance().
         */
        @NonNull
        protected T instantiate() {
            return getInstance();
        }

        /**
         * Throws by default, so each concrete builder must override either this method or
         * instantiate().
         */
        protected T getInstance() {
            throw new UnsupportedOperationException(getClass().getName() + " builds no dialog");
        }

        /**
         * A hash of what the built dialog shows; builders that show the same content give the
         * same value.
         */
        protected int builderHashCode(T fragment) {
            // By default this is the fragment's identity hash, which differs between instances
            // unless a builder overrides it.
            return System.identityHashCode(fragment);
        }
    }
}
