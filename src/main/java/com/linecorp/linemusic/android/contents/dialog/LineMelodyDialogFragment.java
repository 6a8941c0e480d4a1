/*
 * Dialog fragment that shows a track's music actions. generateView picks the background-music
 * layout for PROFILE_BGM and CHAT_ROOM_BGM and the melody layout otherwise, and wires either one
 * to a LineMelodyClickController that reads this fragment's track, type and screenName. The
 * Builder copies those three fields onto the new instance after the base builder creates it.
 * Across a recreation, only the track is written to and read back from the saved-state bundle.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.LineBgmDialogLayout;
import com.linecorp.linemusic.android.contents.view.dialog.LineMelodyDialogLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;

/**
 * Dialog offering LINE BGM, ringtone and ring back tone actions for a track.
 */
public class LineMelodyDialogFragment extends AbstractDialogFragment {

    /**
     * The Line Melody Dialog Type.
     */
    public enum Type {
        /**
         * Builder default; selects the melody layout in generateView.
         */
        MELODY,
        PROFILE_BGM,
        CHAT_ROOM_BGM;

        /**
         * True only for the two BGM constants; MELODY and null give false, so a null type also
         * gets the melody layout.
         */
        public static boolean isBgmType(Type target) {
            return target == Type.PROFILE_BGM || target == Type.CHAT_ROOM_BGM;
        }
    }

    /**
     * Built with this fragment as owner when the instance is constructed, so each dialog has its
     * own controller.
     */
    private final BasicClickEventController<Null> clickEventController = new LineMelodyClickController(this);

    /**
     * Package-private so the controller and Builder can use them directly; type and screenName are
     * not put in the saved-state bundle.
     */
    Track track;
    Type type;
    String screenName;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the track only when the saved value is a Track; a missing or different value
        // leaves the field as it was.
        if (savedInstanceState != null) {
            final Serializable serializable = savedInstanceState.getSerializable("paramTrack");
            if (serializable instanceof Track) {
                track = (Track) serializable;
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saved under the same key onCreate reads back.
        outState.putSerializable("paramTrack", track);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View generateView() {
        View view;
        // For BGM types, a user without an active ticket sees the premium section, plus the
        // free-trial marker when a free trial can be bought. With an active ticket, both keep
        // their layout default.
        if (Type.isBgmType(type)) {
            final LineBgmDialogLayout layout = new LineBgmDialogLayout(getActivity());

            UserManager userManager = UserManager.getInstance();
            if (!userManager.isAvailableActiveTicket()) {
                if (userManager.isFreeTrialPurchasable()) {
                    layout.mPremium.setVisibility(View.VISIBLE);
                    layout.mRftAvailable.setVisibility(View.VISIBLE);
                } else {
                    layout.mPremium.setVisibility(View.VISIBLE);
                }
            }
            layout.applyOnClickListener(clickEventController);
            view = layout;

        } else {
            final LineMelodyDialogLayout layout = new LineMelodyDialogLayout(getActivity());
            layout.applyOnClickListener(clickEventController);
            view = layout;
        }

        return view;
    }

    /**
     * In the main activity this asks it to open the full player and returns true. Elsewhere the
     * listener runs at once and false is returned, so the caller's follow-up still happens, just
     * without the player.
     */
    final boolean showFullPlayer(final PlayerLayout.AnimationEndListener animationEndListener) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).showFullPlayer(false, animationEndListener);
            return true;
        } else {
            if (animationEndListener != null) {
                animationEndListener.onEnd();
            }
            return false;
        }
    }

    /**
     * Defaults to MELODY; the dialog is made cancelable and uses the no-title style with the music
     * dialog theme.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<LineMelodyDialogFragment> {
        Track track;
        Type type = Type.MELODY;
        String screenName;

        public Builder(FragmentActivity fragmentActivity) {
            super(fragmentActivity);

            setCancelable(true, true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public Builder setTrack(Track track) {
            this.track = track;
            return this;
        }

        public Builder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        @Override
        @NonNull
        public LineMelodyDialogFragment create() {
            final LineMelodyDialogFragment fragment = super.create();
            // The base create may give null; fields are copied only onto an instance that was
            // created.
            if (fragment == null) {
                return null;
            }

            fragment.track = track;
            fragment.type = type;
            fragment.screenName = screenName;

            return fragment;
        }

        @NonNull
        @Override
        protected LineMelodyDialogFragment instantiate() {
            return new LineMelodyDialogFragment();
        }
    }
}
