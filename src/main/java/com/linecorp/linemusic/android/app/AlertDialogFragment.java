package com.linecorp.linemusic.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.linecorp.linemusic.android.R;

/**
 * The alert dialog fragment.
 */
public class AlertDialogFragment extends AbstractDialogFragment {
    /**
     * Default constructor.
     */
    public AlertDialogFragment() {
    }

    private Params params;
    private boolean dismissPending = false;

    /* package */ static final class Params {
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnCancelListener cancelListener;
        /**
         * Zero leaves the dialog without an icon.
         */
        int iconResId = 0;

        CharSequence[] items;
        ListAdapter adapter;
        int checkedItem;
        boolean singleChoice;
        DialogInterface.OnClickListener itemClickListener;

        /**
         * Shared listener for the simple buttons; it closes the dialog through dismissSafe and
         * does nothing when the dialog is null.
         */
        final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dismissSafe(dialog);
                }
            }
        };

        private Params() {
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Params are only set by Builder.create; a fragment recreated by the system has none and
        // falls back to the base dialog.
        if (params == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .setOnCancelListener(params.cancelListener);
        // An items array wins over an adapter when both are set; the adapter is used only when
        // items is null.
        if (params.items != null) {
            // singleChoice reflects the last items or adapter setter called, and checkedItem is
            // only used in that mode.
            if (params.singleChoice) {
                dialogBuilder.setSingleChoiceItems(params.items, params.checkedItem, params.itemClickListener);
            } else {
                dialogBuilder.setItems(params.items, params.itemClickListener);
            }
        } else if (params.adapter != null) {
            if (params.singleChoice) {
                dialogBuilder.setSingleChoiceItems(params.adapter, params.checkedItem, params.itemClickListener);
            } else {
                dialogBuilder.setAdapter(params.adapter, params.itemClickListener);
            }
        }
        // Zero means no icon, since zero is never a valid resource id.
        if (params.iconResId != 0) {
            dialogBuilder.setIcon(params.iconResId);
        }
        // Cancelability comes from the fragment, which the Builder constructor sets from its
        // cancelable argument.
        dialogBuilder.setCancelable(isCancelable());
        return dialogBuilder.create();
    }

    @Override
    protected View generateView() {
        return null;
    }

    @Override
    protected Integer getWindowGravity() {
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (params != null && params.cancelListener != null) {
            params.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the fragment has been stopped, a later restart dismisses it instead of showing it
        // again, because its params and listeners are not restored across recreation.
        if (dismissPending) {
            dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the dialog went to the background; onStart reads this flag to dismiss on
        // return.
        dismissPending = true;
    }

    /**
     * The builder of alert dialog fragment.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<AlertDialogFragment> {
        final Params params;
        Resources resources;

        /**
         * Create a new builder instance with the parent activity.
         *
         * @param activity   The FragmentActivity
         * @param cancelable {@code true} for cancelable dialog fragment
         */
        public Builder(FragmentActivity activity, boolean cancelable) {
            super(activity);

            // The same flag is passed for both arguments of setCancelable.
            this.setCancelable(cancelable, cancelable);

            params = new Params();
            resources = activity.getResources();
        }

        /**
         * Sets the title of the dialog fragment
         *
         * @param titleId The text of title dialog fragment
         * @return The alert dialog fragment builder
         */
        public Builder setTitle(int titleId) {
            params.title = resources.getString(titleId);
            return this;
        }

        /**
         * Sets the title of the dialog fragment
         *
         * @param title The text of title dialog fragment
         * @return The alert dialog fragment builder
         */
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Sets the message of the dialog fragment
         *
         * @param messageId The message of dialog fragment
         * @return The alert dialog fragment builder
         */
        public Builder setMessage(int messageId) {
            params.message = resources.getString(messageId);
            return this;
        }

        /**
         * Sets the message of the dialog fragment
         *
         * @param message The message of dialog fragment
         * @return The alert dialog fragment builder
         */
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * Sets the items list to show in dialog fragment
         *
         * @param items           The items to show on this dialog fragment
         * @param itemClickListener The item click listener
         * @return The alert dialog fragment builder
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener itemClickListener) {
            params.items = items;
            params.itemClickListener = itemClickListener;
            params.singleChoice = false;
            return this;
        }

        /**
         * Sets the items list to show in dialog fragment as adapter
         *
         * @param adapter         The items as adapter
         * @param itemClickListener The item click listener
         * @return The alert dialog fragment builder
         */
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener itemClickListener) {
            params.adapter = adapter;
            params.itemClickListener = itemClickListener;
            params.singleChoice = false;
            return this;
        }

        /**
         * Sets the items list to show in dialog fragment
         *
         * @param items           The items to show on this dialog fragment
         * @param checkedItem     The index of item to be checked
         * @param itemClickListener The item click listener
         * @return The alert dialog fragment builder
         */
        public Builder setSingleChoiceItems(int items, int checkedItem, DialogInterface.OnClickListener itemClickListener) {
            // Items are read from a string-array resource at the moment this setter is called.
            params.items = resources.getTextArray(items);
            params.checkedItem = checkedItem;
            params.itemClickListener = itemClickListener;
            params.singleChoice = true;
            return this;
        }

        /**
         * Sets the items list to show in dialog fragment
         *
         * @param items           The items to show on this dialog fragment
         * @param checkedItem     The index of item to be checked
         * @param itemClickListener The item click listener
         * @return The alert dialog fragment builder
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener itemClickListener) {
            params.items = items;
            params.checkedItem = checkedItem;
            params.itemClickListener = itemClickListener;
            params.singleChoice = true;
            return this;
        }

        /**
         * Sets the items list to show in dialog fragment
         *
         * @param adapter         The items as adapter
         * @param checkedItem     The index of item to be checked
         * @param itemClickListener The item click listener
         * @return The alert dialog fragment builder
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener itemClickListener) {
            params.adapter = adapter;
            params.checkedItem = checkedItem;
            params.itemClickListener = itemClickListener;
            params.singleChoice = true;
            return this;
        }

        /**
         * Sets the text and click listener of positive button
         *
         * @param textId           The text of positive button
         * @param listenerPositive The click listener of positive button
         * @return The alert dialog fragment builder
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listenerPositive) {
            params.positiveText = resources.getString(textId);
            params.positiveListener = listenerPositive;
            return this;
        }

        /**
         * Sets the text and click listener of positive button
         *
         * @param text             The text of positive button
         * @param listenerPositive The click listener of positive button
         * @return The alert dialog fragment builder
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listenerPositive) {
            params.positiveText = text;
            params.positiveListener = listenerPositive;
            return this;
        }

        /**
         * Sets positive button to {@link R.string#ok} with default the dismiss listener
         *
         * @return The alert dialog fragment builder
         */
        public Builder setSimplePositiveButton() {
            params.positiveText = resources.getString(R.string.ok);
            params.positiveListener = params.dismissListener;
            return this;
        }

        /**
         * Sets the text and click listener of negative button
         *
         * @param textId           The text of negative button
         * @param listenerNegative The click listener of negative button
         * @return The alert dialog fragment builder
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listenerNegative) {
            params.negativeText = resources.getString(textId);
            params.negativeListener = listenerNegative;
            return this;
        }

        /**
         * Sets the text and click listener of negative button
         *
         * @param text             The text of negative button
         * @param listenerNegative The click listener of negative button
         * @return The alert dialog fragment builder
         */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listenerNegative) {
            params.negativeText = text;
            params.negativeListener = listenerNegative;
            return this;
        }

        /**
         * Sets negative button to {@link R.string#cancel} with default the dismiss listener
         *
         * @return The alert dialog fragment builder
         */
        public Builder setSimpleNegativeButton() {
            params.negativeText = resources.getString(R.string.cancel);
            params.negativeListener = params.dismissListener;
            return this;
        }

        /**
         * Sets a listener to be invoked when the dialog is canceled.
         *
         * @return The alert dialog fragment builder
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        /**
         * Sets the id of the icon.
         *
         * @return The alert dialog fragment builder
         */
        public Builder setIcon(int iconResId) {
            params.iconResId = iconResId;
            return this;
        }

        @Override
        public AlertDialogFragment create() {
            AlertDialogFragment dialog = super.create();
            if (dialog == null) {
                return null;
            }
            // Params are attached after the base create so that onCreateDialog can read them; when
            // the base create returns null, this create returns null too.
            dialog.params = params;
            return dialog;
        }

        @Override
        protected AlertDialogFragment getInstance() {
            return new AlertDialogFragment();
        }

        @Override
        protected int builderHashCode(AlertDialogFragment fragment) {
            // Combines the content and listeners with the usual 31-multiplier scheme, so builders
            // with equal title, message, items, adapter and listeners give the same hash for the
            // same activity. Button texts, the icon and checkedItem are not part of it. Arrays
            // hash by identity, so equal item contents in different arrays give different values.
            int result = 31 + (params.title == null ? 0 : params.title.hashCode());
            result = 31 * result + (params.message == null ? 0 : params.message.hashCode());
            result = 31 * result + (params.adapter == null ? 0 : params.adapter.hashCode());
            result = 31 * result + (params.items == null ? 0 : params.items.hashCode());
            result = 31 * result + (params.itemClickListener == null ? 0 : params.itemClickListener.hashCode());
            result = 31 * result + (params.cancelListener == null ? 0 : params.cancelListener.hashCode());
            result = 31 * result + (params.negativeListener == null ? 0 : params.negativeListener.hashCode());
            result = 31 * result + (params.positiveListener == null ? 0 : params.positiveListener.hashCode());
            // The activity term is added only when an activity is present.
            if (activity != null) {
                result = 31 * result + activity.hashCode();
            }
            return result;
        }
    }
}
