/*
 * Shows a notice about downloaded music with a close button and, when hasLink is set, a button
 * that opens the past offline playlist screen. The Builder carries hasLink into the fragment in
 * create. generateView, getEventName and the click handler all read hasLink to pick the background
 * drawable, the button's visibility, the analytics event names and the navigation. Both buttons
 * share one click controller, and both button cases dismiss the dialog.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.MessageUtils;

public class DownloadedMusicNotificationDialogFragment extends AbstractDialogFragment {

    private final BasicClickEventController<Null> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {

                @Override
                public void onOtherwiseClick(View clickedView, int viewId, int position,
                                             BaseModel model, boolean isAbuse) {
                    handleOtherwiseClick(
                            clickedView, viewId, position, (Null) model, isAbuse);
                }

                protected void handleOtherwiseClick(View clickedView, int viewId, int position,
                                                    Null model, boolean isAbuse) {
                    // The superclass handler runs before the repeat check, so it also sees
                    // repeated taps.
                    super.onOtherwiseClick(
                            clickedView, viewId, position, model, isAbuse);

                    if (isAbuse) {
                        return;
                    }

                    switch (viewId) {
                        case R.id.close_btn:
                            AnalysisManager.event(getEventName(), "v3_Close");
                            dismiss();
                            break;
                        case R.id.goto_backup_playlist_btn:
                            // Navigation and the link event happen only when there is a link, but
                            // the dialog is dismissed either way.
                            if (hasLink) {
                                AnalysisManager.event(getEventName(), "v3_link");
                                FragmentMoveHelper.move(
                                        getActivity(),
                                        MessageUtils.getMusicUri("mymusic_pastofflineplaylist"));
                            }
                            dismiss();
                            break;
                    }
                }
            };

    /**
     * Set only through Builder.create. It defaults to false, which hides the playlist button and
     * selects popup_03 and the _NoLink event name.
     */
    private boolean hasLink;

    @Override
    public View generateView() {
        // Inflated with no parent, so the layout_ attributes on the XML root are not applied to a
        // parent.
        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.v3_dialog_downloaded_music_notification_layout, null, false);
        final View dialogContainer = dialogLayout.findViewById(R.id.dialog_layout);
        dialogContainer.setBackgroundResource(hasLink ? R.drawable.popup_02 : R.drawable.popup_03);
        dialogLayout.findViewById(R.id.close_btn).setOnClickListener(clickEventController);
        final View backupPlaylistButton = dialogLayout.findViewById(R.id.goto_backup_playlist_btn);
        backupPlaylistButton.setOnClickListener(clickEventController);
        backupPlaylistButton.setVisibility(hasLink ? View.VISIBLE : View.GONE);

        return dialogLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every onStart, under the event name that hasLink selects.
        AnalysisManager.event(getEventName(), "v3_DisplayPopup");
    }

    private String getEventName() {
        return hasLink ? "v3_DownloadedMusicInfoPopup" : "v3_DownloadedMusicInfoPopup_NoLink";
    }

    public static final class Builder extends AbstractDialogFragment.Builder<DownloadedMusicNotificationDialogFragment> {

        private boolean hasLink;

        /**
         * Unlike the other builders in these dialogs, this one takes an activity and passes it to
         * the base Builder; the dialog is cancelable.
         */
        public Builder(FragmentActivity activity) {
            super(activity);

            setCancelable(true, true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public Builder setHasLink(boolean hasLink) {
            this.hasLink = hasLink;
            return this;
        }

        @NonNull
        @Override
        protected DownloadedMusicNotificationDialogFragment instantiate() {
            return new DownloadedMusicNotificationDialogFragment();
        }

        @NonNull
        @Override
        public DownloadedMusicNotificationDialogFragment create() {
            final DownloadedMusicNotificationDialogFragment instance = super.create();
            // Copied after super.create, so generateView sees the value when the view is built
            // later.
            instance.hasLink = hasLink;

            return instance;
        }

    }

}
