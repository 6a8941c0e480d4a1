/*
 * Free-play dialog. It picks one of four modes from whether a track was given and whether the free
 * quota is used up, then fills a FreePlayDialogLayout with the texts and buttons for that mode.
 * The Builder packs the mode, track, consumed tracks and callback into a FreePlayParameter. That
 * parameter is saved with the instance state and restored in onCreate, but the callback is
 * transient and is lost on recreation. Each button press, and a dismissal without a press, reports
 * one ButtonAction to the callback when one is present.
 */
package com.linecorp.linemusic.android.contents.freeplay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.List;

/**
 * buttonPressed records whether a button click already reported an action. The dismiss listener
 * uses it so a click is not followed by a second Close report.
 */
public class FreePlayDialogFragment extends AbstractDialogFragment {
    private FreePlayParameter parameter;
    private boolean buttonPressed;
    private FreePlayDialogLayout layout;

    public static void startFragment(FragmentActivity activity, Track track,
                                     ButtonActionListener actionListener) {
        FreePlayManager manager = FreePlayManager.getInstance();

        // When free play is not activated, no dialog is built and the listener is never called.
        if (!manager.isActivated()) {
            return;
        }

        boolean hasTrack = track != null;
        boolean fullQuota = manager.getAvailableTrackNum() == 0;

        FreePlayDialogLayout.DialogMode type;

        // Mode selection, for example: a track with 0 available gives CONFIRM_TICKET; a track with
        // 3 available gives CONFIRM; no track with 0 available gives ALL_CONSUMED; no track with 3
        // available gives CONSUMING.
        if (hasTrack) {
            type = fullQuota ? FreePlayDialogLayout.DialogMode.CONFIRM_TICKET : FreePlayDialogLayout.DialogMode.CONFIRM;
        } else {
            type = fullQuota ? FreePlayDialogLayout.DialogMode.ALL_CONSUMED : FreePlayDialogLayout.DialogMode.CONSUMING;
        }

        FreePlayDialogFragment.
                Builder builder = new FreePlayDialogFragment.
                Builder(activity).
                setType(type).
                setTrack(track).
                setTracks(manager.getConsumedTracks()).
                setButtonActionListener(actionListener);

        builder.create().show(activity);
    }

    public void setParameter(FreePlayParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the parameter written in onSaveInstanceState. Its listener field is
            // transient, so after recreation it is null and every listener call below is guarded.
            Serializable serializable = savedInstanceState.getSerializable("dialogparameter");
            if (serializable instanceof FreePlayParameter) {
                this.parameter = (FreePlayParameter) serializable;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("dialogparameter", parameter);
    }

    @Override
    public final View generateView() {
        FragmentActivity activity = getActivity();
        FreePlayParameter parameter = this.parameter;

        // With no parameter or no mode there is nothing to build, so no view is returned.
        if (parameter == null || parameter.type == null) {
            return null;
        }

        // The layout is created with the manager's maximum track count. A reference is kept in the
        // layout field as well as being returned.
        final FreePlayDialogLayout layout = this.layout = new FreePlayDialogLayout(
                this, parameter.type,
                FreePlayManager.getInstance().getMaxFreeTrack());

        setupLayout(activity, parameter, layout);
        return layout;
    }

    private void setupLayout(final FragmentActivity activity,
                             final FreePlayParameter parameter,
                             final FreePlayDialogLayout layout) {
        final FreePlayManager manager = FreePlayManager.getInstance();
        final UserManager userMgr = UserManager.getInstance();
        // The student and free-trial flags are read once here. The click handlers and texts use
        // these captured values, not values read at click time.
        final boolean studentConfirmed = userMgr.isStudentConfirmed();
        final boolean trail = userMgr.isFreeTrialPurchasable();

        // The three listeners are, in order, close, primary and student button. Each sets
        // buttonPressed before reporting, so the dismiss listener will not add an extra Close.
        layout.setClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonPressed = true;
                        if (FreePlayDialogFragment.this.parameter.listener != null) {
                            FreePlayDialogFragment.this.parameter.listener.onButtonPressed(ButtonAction.Close);
                        }
                        dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonPressed = true;

                        // The purchase flow starts for every mode except CONFIRM, where the
                        // primary button means play instead.
                        if (FreePlayDialogFragment.this.parameter.type != FreePlayDialogLayout.DialogMode.CONFIRM) {
                            PurchaseHelper.requestPurchaseWithoutProduct(activity);
                        }

                        final ButtonAction action;
                        // CONFIRM maps to Play. Every other mode maps to a ticket action, chosen
                        // by the student flag captured when the layout was set up.
                        switch (FreePlayDialogFragment.this.parameter.type) {
                            case CONFIRM:
                                action = ButtonAction.Play;
                                break;
                            default:
                                action = studentConfirmed ? ButtonAction.TicketStudent : ButtonAction.TicketRegular;
                                break;
                        }
                        if (FreePlayDialogFragment.this.parameter.listener != null) {
                            FreePlayDialogFragment.this.parameter.listener.onButtonPressed(action);
                        }
                        dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The student button always reports TicketStudent, opens student
                        // verification and then closes the dialog.
                        buttonPressed = true;
                        if (FreePlayDialogFragment.this.parameter.listener != null) {
                            FreePlayDialogFragment.this.parameter.listener.onButtonPressed(ButtonAction.TicketStudent);
                        }
                        openStudentVerification();
                        dismiss();
                    }
                }
        );

        switch (parameter.type) {
            // The quota is used up, so the description uses the maximum track count, and the
            // sub-description depends on whether a free trial can be purchased.
            case ALL_CONSUMED: {
                layout.setDescription(
                        ResourceHelper.getString(
                                R.string.home_freeplay_popup_subtitle_exceed,
                                manager.getMaxFreeTrack()));
                layout.setSubDescription(
                        ResourceHelper.getString(trail ? R.string.home_freeplay_popup_rft_description : R.string.home_freeplay_popup_notrft_description));

                updateButtons(layout, studentConfirmed, trail);
                layout.setConsumedTracks(parameter.consumedTracks);
            }
            break;

            case CONSUMING:
                // Here the count passed to the description is the number of tracks still
                // available, not the maximum.
                layout.setDescription(
                        ResourceHelper.getString(
                                R.string.home_freeplay_popup_subtitle,
                                manager.getAvailableTrackNum()));
                layout.setSubDescription(
                        ResourceHelper.getString(R.string.home_freeplay_popup_description));
                layout.setConsumedTracks(parameter.consumedTracks);
                break;

            case CONFIRM:
                layout.setDescription(ResourceHelper.getString(R.string.alert_message_freeplay_confirm));
                // Consumed tracks are cleared in this mode, and only the track about to be played
                // is shown. The primary button gets both a play text and a remaining-count text.
                layout.setConsumedTracks(null);
                layout.setConfirmTrack(parameter.track, true);
                layout.setPrimaryButtonText(
                        ResourceHelper.getString(R.string.button_freeplay_confirm_play),
                        ResourceHelper.getString(
                                R.string.button_freeplay_confirm_play_remainingtrack,
                                manager.getAvailableTrackNum()));
                break;

            case CONFIRM_TICKET:
                if (trail) {
                    layout.setDescription(
                            ResourceHelper.getString(
                                    R.string.alert_message_freeplay_ticket_rft, manager.getMaxFreeTrack()));
                    layout.setBottomDescription(
                            ResourceHelper.getString(
                                    R.string.alert_message_freeplay_ticket_rft_description));
                } else {
                    layout.setDescription(
                            ResourceHelper.getString(
                                    R.string.alert_message_freeplay_ticket_notrft, manager.getMaxFreeTrack()));
                    layout.setBottomDescription(
                            ResourceHelper.getString(
                                    R.string.alert_message_freeplay_ticket_notrft_description));
                }
                layout.setConfirmTrack(parameter.track, false);
                updateButtons(layout, studentConfirmed, trail);

                // Called each time a CONFIRM_TICKET layout is set up. Building this mode more than
                // once calls it again.
                FreePlayManager.getInstance().seenMarketingPopupCount();
                break;

            default:
                break;
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                JavaUtils.log("AbstractDialogFragment", "onDismiss()-");
                // Covers closing without a button, such as a cancel or a dismissal from the track
                // listener. It then reports Close once, and only if a listener is still attached.
                if (!buttonPressed && FreePlayDialogFragment.this.parameter.listener != null) {
                    FreePlayDialogFragment.this.parameter.listener.onButtonPressed(ButtonAction.Close);
                }
            }
        });

        layout.setTrackSelecetListener(new FreePlayDialogLayout.TrackSelectListener() {
            @Override
            public void onTrackSelected(Track track) {
                if (track == null) {
                    return;
                }

                // The category name feeds both the analysis event and the album screen's name.
                String so = FreePlayManager.getInstance().getCategoryName(false);

                // A NullTrack placeholder shows an info alert and leaves the dialog open. A real
                // track opens its album detail and closes the dialog.
                if (track instanceof FreePlayDialogLayout.NullTrack) {
                    AnalysisManager.event(so, "v3_DefaultAlbumCover");

                    AlertDialogHelper.showConfirmDialog(activity, null, ResourceHelper.getString(R.string.alert_message_freeplay_info), false);
                } else {
                    AnalysisManager.event(so, "v3_AlbumCover");

                    AlbumDetailFragment.startFragment(
                            activity,
                            track.album.id,
                            track.getId(),
                            new AnalysisManager.ScreenName(so));

                    FreePlayDialogFragment.this.dismiss();
                }
            }
        });
    }

    /**
     * Sets the primary text from both flags. Not confirmed with a trial gives the general trial
     * text plus the student trial as secondary. Confirmed with a trial gives the trial-now text.
     * No trial gives the premium-plan text in both cases. The secondary text is set only in the
     * first case.
     */
    private void updateButtons(FreePlayDialogLayout layout,
                               boolean studentConfirmed,
                               boolean trail) {
        if (!studentConfirmed) {
            if (trail) {
                layout.setPrimaryButtonText(ResourceHelper.getString(R.string.generalfreetrial));
                layout.setSecondaryButtonText(ResourceHelper.getString(R.string.studentfreetrial));
            } else {
                layout.setPrimaryButtonText(ResourceHelper.getString(R.string.startpremiumplan));
            }
        } else {
            if (trail) {
                layout.setPrimaryButtonText(ResourceHelper.getString(R.string.freetrailnow));
            } else {
                layout.setPrimaryButtonText(ResourceHelper.getString(R.string.startpremiumplan));
            }
        }
    }

    private void openStudentVerification() {
        StudentVerificationFragment.startFragment(
                getActivity(), StudentVerificationFragment.LaunchMode.EVENT_POPUP);
    }

    /**
     * Collects the dialog settings. create() copies them into a new FreePlayParameter, so later
     * changes to the builder do not affect a fragment already created.
     */
    public static class Builder extends AbstractDialogFragment.Builder<FreePlayDialogFragment> {
        private FreePlayDialogLayout.DialogMode type;
        private Track track;
        public ButtonActionListener mButtonActionListener;
        private List<Track> tracks;

        public Builder(FragmentActivity activity) {
            super(activity);
            setCancelable(true, true);
            setStyle(1, R.style.MusicDialogTheme);
        }

        public Builder setType(FreePlayDialogLayout.DialogMode type) {
            this.type = type;
            return this;
        }

        public Builder setTrack(Track track) {
            this.track = track;
            return this;
        }

        public Builder setTracks(List<Track> tracks) {
            this.tracks = tracks;
            return this;
        }

        public Builder setButtonActionListener(ButtonActionListener listener) {
            mButtonActionListener = listener;
            return this;
        }

        @NonNull
        @Override
        public FreePlayDialogFragment create() {
            // The base create() is expected to return the fragment built by instantiate(). The
            // parameter is attached afterwards, before show() is called.
            final FreePlayDialogFragment fragment = super.create();
            final FreePlayParameter parameter = new FreePlayParameter();
            parameter.type = this.type;
            parameter.track = this.track;
            parameter.consumedTracks = this.tracks;
            parameter.listener = mButtonActionListener;
            fragment.setParameter(parameter);
            return fragment;
        }

        @NonNull
        @Override
        protected FreePlayDialogFragment instantiate() {
            return new FreePlayDialogFragment();
        }
    }

    /**
     * Serializable so it can go into the saved state under "dialogparameter". The listener is left
     * out of serialization, so a recreated dialog reports to no one.
     */
    final static class FreePlayParameter implements Serializable {
        public FreePlayDialogLayout.DialogMode type;
        public Track track;
        public List<Track> consumedTracks;
        /**
         * Transient: after a restore this is null, and each callback site checks for that before
         * calling.
         */
        public transient ButtonActionListener listener;

        private FreePlayParameter() {
        }
    }

    /**
     * TicketRegular and TicketStudent are reported by the primary button in the non-CONFIRM modes,
     * according to the student flag. The student button always reports TicketStudent. Close comes
     * from the close button or from dismissing without a press, and Play comes from the CONFIRM
     * primary button.
     */
    public static enum ButtonAction {
        Close,
        CloseTicket,
        TicketRegular, // 일반구독 티켓구입
        TicketStudent, // 학생구독 티켓구입
        Play,
    }

    public static interface ButtonActionListener {
        /**
         * Called at most once per click. When the dialog closes without a button press, it is
         * called with Close.
         */
        void onButtonPressed(ButtonAction action);
    }
}
