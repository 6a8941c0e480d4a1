/*
 * Shows the chat background-music option popup with three buttons: an un-sectioned BGM button, a
 * sectioned button that opens the premium page, and a close button. One click controller handles
 * all three by view id; each logs an analytics event, dismisses the dialog and then runs its
 * action. Event names and the layout's RFT mode both follow UserManager's free-trial purchasable
 * state. The Builder copies its image and un-sectioned listener onto the fragment in create.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.view.dialog.ChatBGMOptionMenuDialogLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

public class ChatBGMOptionMenuDialogFragment extends AbstractDialogFragment {

    private Image image;
    private View.OnClickListener unSectionedBgmClickListener;
    /**
     * Routes the layout's clicks through BasicClickEventController, whose onOtherwiseClick
     * receives the view id and an isAbuse flag. The model is cast to Null because this dialog has
     * no data item.
     */
    private final BasicClickEventController<Null> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {

                @Override
                public void onOtherwiseClick(View clickedView, int viewId, int position,
                                             BaseModel model, boolean isAbuse) {
                    handleOtherwiseClick(
                            clickedView, viewId, position, (Null) model, isAbuse);
                }

                // Ignores repeated taps, so a quick second tap does not log or dismiss twice.
                protected void handleOtherwiseClick(View clickedView, int viewId, int position,
                                                    Null model, boolean isAbuse) {
                    if (isAbuse) {
                        return;
                    }

                    switch (viewId) {
                        case R.id.chat_bgm_un_sectioned_btn:
                            AnalysisManager.event(getEventName(), "v3_BGM");
                            // Dismissing first means the caller's listener runs with the popup
                            // already closing. The listener receives the tapped view, not the
                            // dialog.
                            dismiss();

                            if (unSectionedBgmClickListener != null) {
                                unSectionedBgmClickListener.onClick(clickedView);
                            }
                            break;
                        case R.id.chat_bgm_sectioned_btn:
                            AnalysisManager.event(getEventName(), "v3_SelectSubscribe");
                            dismiss();

                            // Any failure while building the music URI or starting the activity is
                            // swallowed. The dialog has already been dismissed by then.
                            try {
                                final Uri uri = MessageUtils.getMusicUri("premiumPage");

                                final Intent intent = IntentHelper.build(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                intent.putExtra("paramPremiumType", PremiumPageFragment.PremiumType.DEFAULT);
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                JavaUtils.eat(e);
                            }
                            break;
                        case R.id.chat_bgm_dialog_close:
                            AnalysisManager.event(getEventName(), "v3_Close");
                            dismiss();
                            break;
                    }
                }

            };


    @Override
    public View generateView() {
        final ChatBGMOptionMenuDialogLayout dialogLayout = new ChatBGMOptionMenuDialogLayout(getContext());
        dialogLayout.setOnClickListener(clickEventController);
        // RFT mode is decided once, when the view is built. getEventName re-reads the same flag on
        // every event, so a status change while the popup is open shows up only in event names.
        final boolean isRFTMode = UserManager.getInstance().isFreeTrialPurchasable();
        dialogLayout.setRFTMode(isRFTMode);

        return dialogLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged each time onStart runs, so the popup counts as displayed again whenever the
        // fragment restarts.
        AnalysisManager.event(getEventName(), "v3_displayPopup");
    }

    private String getEventName() {
        return UserManager.getInstance().isFreeTrialPurchasable() ? "v3_ChatroomBGM_BGMOptionPopupRFT" : "v3_ChatroomBGM_BGMOptionPopupNoRFT";
    }

    public static final class Builder extends AbstractDialogFragment.Builder<ChatBGMOptionMenuDialogFragment> {

        Image image;
        View.OnClickListener unSectionedBgmClickListener;

        public Builder() {

            // Cancelable by default; this constructor calls the base Builder's no-argument
            // constructor and passes no activity.
            setCancelable(true, true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }


        public Builder setImage(Image image) {
            this.image = image;
            return this;
        }

        public Builder setUnSectionedBgmButtonClickListener(
                View.OnClickListener unSectionedBgmClickListener) {
            this.unSectionedBgmClickListener = unSectionedBgmClickListener;
            return this;
        }

        @NonNull
        @Override
        protected ChatBGMOptionMenuDialogFragment instantiate() {
            return new ChatBGMOptionMenuDialogFragment();
        }

        @NonNull
        @Override
        public ChatBGMOptionMenuDialogFragment create() {
            // Fields are copied onto the instance that super.create returns, before it is handed
            // back to the caller.
            final ChatBGMOptionMenuDialogFragment instance = super.create();
            instance.image = image;
            instance.unSectionedBgmClickListener = unSectionedBgmClickListener;

            return instance;
        }

    }

}
