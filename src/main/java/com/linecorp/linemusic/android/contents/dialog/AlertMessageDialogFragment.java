/*
 * Builds an alert dialog with an optional title, a message and one or two buttons, in one of
 * twelve numbered layouts. A caller sets up a Builder, whose create fills default button labels,
 * makes the fragment and hands it the builder's DialogParameter. generateView later reads that
 * parameter to fill an AlertMessageDialogLayout and wires both buttons to one shared click
 * listener. onCreate can also restore the parameter from the saved-state bundle. If the parameter
 * is still missing, generateView returns null and onStart dismisses the dialog.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.view.dialog.AlertMessageDialogLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;
import java.util.Locale;

public class AlertMessageDialogFragment extends AbstractDialogFragment {
    public static final String TAG = "AlertMessageDialogFragment";

    /**
     * Types come in four groups of three: title with two buttons, title with one, no title with
     * two, and no title with one. In each group the plain type leaves the positive label color as
     * the layout sets it, the _POSITIVE type makes it default_green, and the _NEGATIVE type uses
     * v3_color02. For example, type 8 has no title, two buttons and a v3_color02 positive label.
     */
    public static final int TYPE_TITLE_2_BUTTON = 0;
    public static final int TYPE_TITLE_2_BUTTON_POSITIVE = 1;
    public static final int TYPE_TITLE_2_BUTTON_NEGATIVE = 2;

    public static final int TYPE_TITLE_1_BUTTON = 3;
    public static final int TYPE_TITLE_1_BUTTON_POSITIVE = 4;
    public static final int TYPE_TITLE_1_BUTTON_NEGATIVE = 5;

    public static final int TYPE_2_BUTTON = 6;
    public static final int TYPE_2_BUTTON_POSITIVE = 7;
    public static final int TYPE_2_BUTTON_NEGATIVE = 8;


    public static final int TYPE_1_BUTTON = 9;
    public static final int TYPE_1_BUTTON_POSITIVE = 10;
    public static final int TYPE_1_BUTTON_NEGATIVE = 11;


    /**
     * Both buttons share this listener, and it tells them apart by view id. If the tapped button
     * has no listener, the dialog dismisses itself. If it has one, that listener gets the dialog
     * and the view id as its which argument, and the dialog stays open unless the listener
     * dismisses it.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog dialog = getDialog();

            // Without a dialog there is nothing to hand to a listener, so the tap is dropped.
            if (dialog == null) {
                return;
            }

            final int clickedId = v.getId();
            if (clickedId == R.id.positive_button) {
                if (dialogParameter.positiveListener == null) {
                    dismiss();
                } else {
                    dialogParameter.positiveListener.onClick(dialog, clickedId);
                }
            } else if (clickedId == R.id.negative_button) {
                if (dialogParameter.negativeListener == null) {
                    dismiss();
                } else {
                    dialogParameter.negativeListener.onClick(dialog, clickedId);
                }
            }
        }
    };

    /**
     * Set by Builder.create or restored in onCreate; null means there is nothing to show.
     */
    private DialogParameter dialogParameter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parameter is read back from the key "dialogparameter". If the bundle holds no
        // DialogParameter there, the field keeps its current value. That value is null for a
        // fragment the system recreated, so generateView returns null and onStart dismisses.
        if (savedInstanceState != null) {
            final Serializable serializable = savedInstanceState.getSerializable("dialogparameter");
            if (serializable instanceof DialogParameter) {
                dialogParameter = (DialogParameter) serializable;
            }
        }
    }

    @Override
    public View generateView() {
        // With no parameter there is no content, and onStart then dismisses the empty dialog.
        if (dialogParameter == null) {
            return null;
        }

        FragmentActivity activity = getActivity();
        AlertMessageDialogLayout dialogLayout = new AlertMessageDialogLayout(activity, null);

        int type = dialogParameter.type;

        // A type outside 0 to 11 matches no case, so the layout comes back with no title, message,
        // labels or click listeners set by this switch.
        switch (type) {
            case TYPE_TITLE_2_BUTTON:
            case TYPE_TITLE_2_BUTTON_POSITIVE:
            case TYPE_TITLE_2_BUTTON_NEGATIVE:
                dialogLayout.messageTitle.setText(dialogParameter.title);
                dialogLayout.messageContent.setText(dialogParameter.message);

                dialogLayout.positiveButton.setText(dialogParameter.positiveText);
                dialogLayout.positiveButton.setOnClickListener(buttonClickListener);
                if (type == TYPE_TITLE_2_BUTTON_POSITIVE) {
                    //noinspection ResourceAsColor
                    dialogLayout.positiveButton.setTextColor(ResourceHelper.getColor(R.color.default_green));
                } else if (type == TYPE_TITLE_2_BUTTON_NEGATIVE) {
                    final int color = ResourceHelper.getColor(R.color.v3_color02);
                    dialogLayout.positiveButton.setTextColor(color);
                }

                dialogLayout.negativeButton.setText(dialogParameter.negativeText);
                dialogLayout.negativeButton.setOnClickListener(buttonClickListener);
                break;
            case TYPE_TITLE_1_BUTTON:
            case TYPE_TITLE_1_BUTTON_POSITIVE:
            case TYPE_TITLE_1_BUTTON_NEGATIVE:
                dialogLayout.messageTitle.setText(dialogParameter.title);
                dialogLayout.messageContent.setText(dialogParameter.message);

                dialogLayout.positiveButton.setText(dialogParameter.positiveText);
                dialogLayout.positiveButton.setOnClickListener(buttonClickListener);
                if (type == TYPE_TITLE_1_BUTTON_POSITIVE) {
                    //noinspection ResourceAsColor
                    dialogLayout.positiveButton.setTextColor(ResourceHelper.getColor(R.color.default_green));
                } else if (type == TYPE_TITLE_1_BUTTON_NEGATIVE) {
                    final int color = ResourceHelper.getColor(R.color.v3_color02);
                    dialogLayout.positiveButton.setTextColor(color);
                }

                // One-button types hide the negative button, so only the positive button's
                // handling can be reached.
                dialogLayout.negativeButton.setVisibility(View.GONE);
                break;
            case TYPE_2_BUTTON:
            case TYPE_2_BUTTON_POSITIVE:
            case TYPE_2_BUTTON_NEGATIVE:
                // Without a title, the message moves up because its top margin is cleared.
                dialogLayout.messageTitle.setVisibility(View.GONE);
                dialogLayout.messageContent.setText(dialogParameter.message);
                ViewUtils.setTopMargin(dialogLayout.messageContent, 0);

                dialogLayout.positiveButton.setText(dialogParameter.positiveText);
                dialogLayout.positiveButton.setOnClickListener(buttonClickListener);
                if (type == TYPE_2_BUTTON_POSITIVE) {
                    //noinspection ResourceAsColor
                    dialogLayout.positiveButton.setTextColor(ResourceHelper.getColor(R.color.default_green));
                } else if (type == TYPE_2_BUTTON_NEGATIVE) {
                    final int color = ResourceHelper.getColor(R.color.v3_color02);
                    dialogLayout.positiveButton.setTextColor(color);
                }

                dialogLayout.negativeButton.setText(dialogParameter.negativeText);
                dialogLayout.negativeButton.setOnClickListener(buttonClickListener);
                break;
            case TYPE_1_BUTTON:
            case TYPE_1_BUTTON_POSITIVE:
            case TYPE_1_BUTTON_NEGATIVE:
                dialogLayout.messageTitle.setVisibility(View.GONE);
                dialogLayout.messageContent.setText(dialogParameter.message);
                ViewUtils.setTopMargin(dialogLayout.messageContent, 0);

                dialogLayout.positiveButton.setText(dialogParameter.positiveText);
                dialogLayout.positiveButton.setOnClickListener(buttonClickListener);
                if (type == TYPE_1_BUTTON_POSITIVE) {
                    //noinspection ResourceAsColor
                    dialogLayout.positiveButton.setTextColor(ResourceHelper.getColor(R.color.default_green));
                } else if (type == TYPE_1_BUTTON_NEGATIVE) {
                    final int color = ResourceHelper.getColor(R.color.v3_color02);
                    dialogLayout.positiveButton.setTextColor(color);
                }

                dialogLayout.negativeButton.setVisibility(View.GONE);
                break;
        }

        // Runs for every type, with positiveText passed as both text arguments.
        TextDecoratorHelper.setHighlightText(
                dialogLayout.positiveButton,
                dialogParameter.positiveText,
                dialogParameter.positiveText);

        return dialogLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (dialogParameter == null) {
            dismiss();
        }
    }


    public static final class Builder extends AbstractDialogFragment.Builder<AlertMessageDialogFragment> {

        final DialogParameter dialogParameter;

        /**
         * Both constructors without an activity default to cancelable and pass a null activity to
         * the deprecated constructor, which does the setup.
         */
        public Builder() {
            this(null, true);
        }

        public Builder(boolean cancelable) {
            this(null, cancelable);
        }


        @Deprecated
        public Builder(FragmentActivity activity) {
            this(activity, true);
        }

        @Deprecated
        public Builder(FragmentActivity activity, boolean cancelable) {
            super(activity);

            // The one flag is used for both arguments of setCancelable.
            setCancelable(cancelable, cancelable);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
            dialogParameter = new DialogParameter();
        }


        public Builder setType(int type) {
            dialogParameter.type = type;
            return this;
        }

        /**
         * Resolves the resource id to a string at build time and stores only the string.
         */
        public Builder setTitle(int titleResId) {
            final String titleString = ResourceHelper.getString(titleResId);
            return setTitle(titleString);
        }

        public Builder setTitle(String title) {
            dialogParameter.title = title;
            return this;
        }

        public Builder setMessage(int messageResId) {
            final String messageString = ResourceHelper.getString(messageResId);
            return setMessage(messageString);
        }

        public Builder setMessage(String message) {
            dialogParameter.message = message;
            return this;
        }

        public Builder setPositiveButton(int positiveTextResId, DialogInterface.OnClickListener listener) {
            final String positiveTextString = ResourceHelper.getString(positiveTextResId);
            return setPositiveButton(positiveTextString, listener);
        }

        /**
         * With a null listener, a tap on this button just dismisses the dialog. With a non-null
         * one, the listener takes over and must dismiss the dialog itself if needed.
         */
        public Builder setPositiveButton(
                String positiveText, DialogInterface.OnClickListener listener) {
            dialogParameter.positiveText = positiveText;
            dialogParameter.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeTextResId, DialogInterface.OnClickListener listener) {
            final String negativeTextString = ResourceHelper.getString(negativeTextResId);
            return setNegativeButton(negativeTextString, listener);
        }

        public Builder setNegativeButton(
                String negativeText, DialogInterface.OnClickListener listener) {
            dialogParameter.negativeText = negativeText;
            dialogParameter.negativeListener = listener;
            return this;
        }


        @Deprecated
        public Builder setCheckOnlyDialogType(boolean isCheckOnly) {
            dialogParameter.checkOnlyDialogTypeForHash = isCheckOnly;
            return this;
        }

        @NonNull
        @Override
        protected AlertMessageDialogFragment instantiate() {
            return new AlertMessageDialogFragment();
        }

        @NonNull
        @Override
        public AlertMessageDialogFragment create() {
            // fill default button text, it is not handled when call setPositiveButton() and setNegativeButton()
            switch (dialogParameter.type) {
                // Only the four plain types get defaults, and _POSITIVE and _NEGATIVE types keep
                // whatever labels were set. For example, a type 7 dialog built without
                // setPositiveButton keeps a null positive label and shows no text.
                case TYPE_TITLE_2_BUTTON:
                case TYPE_2_BUTTON:
                    fillDefaultPositiveText();
                    fillDefaultNegativeText();
                    break;
                case TYPE_TITLE_1_BUTTON:
                case TYPE_1_BUTTON:
                    fillDefaultPositiveText();
                    break;
            }

            final AlertMessageDialogFragment instance = super.create();
            JavaUtils.log(TAG, "{0}", dialogParameter);

            // The fragment gets the builder's own DialogParameter, not a copy. Setters called on
            // this builder after create therefore still change what the fragment shows, until its
            // view is built.
            instance.dialogParameter = dialogParameter;
            return instance;
        }

        private void fillDefaultPositiveText() {
            // TextUtils.isEmpty treats both null and an empty string as unset, so either one gets
            // the ok string resource.
            if (!TextUtils.isEmpty(dialogParameter.positiveText)) {
                return;
            }

            dialogParameter.positiveText = ResourceHelper.getString(R.string.ok);
        }

        private void fillDefaultNegativeText() {
            if (!TextUtils.isEmpty(dialogParameter.negativeText)) {
                return;
            }

            dialogParameter.negativeText = ResourceHelper.getString(R.string.cancel);
        }

    }

    /**
     * Holds everything generateView needs, and implements Serializable so onCreate can read it
     * back from a Bundle.
     */
    static final class DialogParameter implements Serializable {

        private static final long serialVersionUID = 8585211025440583540L;

        int type;
        String title;
        String message;
        String positiveText;
        String negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        boolean checkOnlyDialogTypeForHash = false;

        private DialogParameter() {
        }

        @Override
        public String toString() {
            // If formatting throws, the exception is swallowed and an empty string is returned, so
            // the log call in create does not fail on it.
            String toString = "";
            try {
                toString = MessageUtils.format(Locale.US,
                        "dialogType({0}), title({1}), message({2}), "
                                + "positiveText({3}), negativeText({4}), "
                                + "positiveListener({5}), negativeListener({6}), "
                                + "checkOnlyDialogTypeForHash({7})",
                        type, title, message,
                        positiveText, negativeText,
                        positiveListener, negativeListener,
                        checkOnlyDialogTypeForHash);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }

            return toString;
        }

    }

}
