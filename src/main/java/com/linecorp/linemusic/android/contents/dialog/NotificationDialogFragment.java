/*
 * Shows a short information message whose content is chosen by a NotificationMessageLayout type.
 * The Builder fills a NotificationParams with the type mapped from the public Type enum and hands
 * that same object to the fragment in create(). onCreate restores the params from saved state when
 * present. With no params, generateView returns no view and onStart dismisses the dialog.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.view.dialog.NotificationMessageLayout;

import java.io.Serializable;

/**
 * <pre>
 * Information message dialog
 * </pre>
 */
public class NotificationDialogFragment extends AbstractDialogFragment {

    public static final String TAG = "NotificationDialogFragment";

    private NotificationParams parameter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores only when the "dialogparameter" entry is a NotificationParams; otherwise the
        // Builder's params stay.
        if (savedInstanceState != null) {
            Serializable instanceParameter = savedInstanceState.getSerializable("dialogparameter");
            if (instanceParameter instanceof NotificationParams) {
                this.parameter = (NotificationParams) instanceParameter;
            }
        }
    }

    @Override
    public View generateView() {
        final FragmentActivity activity = getActivity();
        // Returns null when there are no params or no host activity; in the first case onStart
        // then dismisses.
        if (this.parameter == null || activity == null) {
            return null;
        }

        return new NotificationMessageLayout(activity, null, parameter.messageType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes a dialog that has nothing to show, such as one created without params.
        if (this.parameter == null) {
            dismiss();
        }
    }

    static final class NotificationParams implements Serializable {
        private static final long serialVersionUID = 8585211025440583540L;

        /**
         * Null until Builder.setType is called.
         */
        private NotificationMessageLayout.Type messageType;

        private NotificationParams() {}
    }

    /**
     * Maps each public message type one-to-one onto a NotificationMessageLayout type, so callers
     * choose the message through this enum.
     */
    public enum Type {

        FAVORITE_ON(NotificationMessageLayout.Type.FAVORITE_ON),
        FAVORITE_OFF(NotificationMessageLayout.Type.FAVORITE_OFF),
        OFFLINE_ON(NotificationMessageLayout.Type.OFFLINE_ON),
        OFFLINE_OFF(NotificationMessageLayout.Type.OFFLINE_OFF),
        PLAY_NEXT(NotificationMessageLayout.Type.PLAY_NEXT),
        TRACK_DISLIKED(NotificationMessageLayout.Type.TRACK_DISLIKED);

        final NotificationMessageLayout.Type layoutType;

        Type(NotificationMessageLayout.Type layoutType) {
            this.layoutType = layoutType;
        }
    }

    public static final class Builder extends AbstractDialogFragment.Builder<NotificationDialogFragment> {

        /**
         * Created in the constructor and handed to the fragment in create() as the same object,
         * not a copy.
         */
        final NotificationParams parameter;

        /**
         * @param cancellable Define if this dialog can be canceled (back button press)
         */
        public Builder(boolean cancellable) {
            // The one flag is used for both cancel settings.
            setCancelable(cancellable, cancellable);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
            this.parameter = new NotificationDialogFragment.NotificationParams();
        }

        public NotificationDialogFragment.Builder setType(NotificationDialogFragment.Type type) {
            this.parameter.messageType = type.layoutType;
            return this;
        }

        @Override
        @NonNull
        protected NotificationDialogFragment instantiate() {
            return new NotificationDialogFragment();
        }

        @Override
        @NonNull
        public NotificationDialogFragment create() {
            final NotificationDialogFragment fragment = super.create();
            // Every fragment created from one Builder shares this params object, so a later
            // setType changes it for all of them.
            fragment.parameter = this.parameter;
            return fragment;
        }
    }
}
