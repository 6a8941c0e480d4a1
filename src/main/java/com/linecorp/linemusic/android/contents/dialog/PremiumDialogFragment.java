/*
 * Shows a dialog that prompts the user to buy a premium ticket or, when a free trial can be
 * purchased, to start that trial, with its picture and text chosen by a Type constant. The Builder
 * stores the type and a fromLine flag on the fragment it creates. generateView then fills a
 * PremiumDialogLayout from that type, choosing trial or ticket wording by asking UserManager.
 * onStart logs a display event, and the click controller logs a close or try event under the same
 * key before dismissing and, for try, opening the shop. The trial check is repeated on each of
 * these calls, so the key follows its current answer.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.shop.ShopFragment;
import com.linecorp.linemusic.android.contents.view.dialog.PremiumDialogLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;

public class PremiumDialogFragment extends AbstractDialogFragment {
    private Type type;
    private boolean fromLine;

    /**
     * Each constant bundles a picture, a ticket-mode title and description, an analytics key
     * prefix, and a trial-mode description with the part of it to highlight; all four share the
     * same title string.
     */
    public enum Type {
        DOWNLOAD_MUSIC(R.drawable.ticket_popup_img_download, R.string.popup_premium_noticket, R.string.popup_premium_offline_ticket, "v3_PremiumPopup_DownloadMusic_", R.string.popup_premium_offline_rft, R.string.popup_premium_offline_rft_highlighted),
        SECTIONED_BGM(R.drawable.ticket_popup_img_bgm, R.string.popup_premium_noticket, R.string.popup_premium_bgm_ticket, "v3_PremiumPopup_EditBGM_", R.string.popup_premium_bgm_rft, R.string.popup_premium_bgm_rft_highlighted),
        RING_TONE(R.drawable.ticket_popup_img_rbt, R.string.popup_premium_noticket, R.string.popup_premium_ringtone_ticket, "v3_PremiumPopup_Ringtone_", R.string.popup_premium_ringtone_rft, R.string.popup_premium_ringtone_rft_highlighted),
        RING_BACK_TONE(R.drawable.ticket_popup_img_rbt, R.string.popup_premium_noticket, R.string.popup_premium_ringbacktone_ticket, "v3_PremiumPopup_RingbackTone_", R.string.popup_premium_ringbacktone_rft, R.string.popup_premium_ringbacktone_rft_highlighted),;

        private final int iconRes;
        private final int titleRes;
        private final int ticketDescRes;
        private final String analysisPrefix;
        private final int rftDescRes;
        private final int rftHighlightRes;

        Type(final @DrawableRes int icon, final @StringRes int title, final @StringRes  int ticketDesc, final String analysisPrefix, final @StringRes int rftDesc, final @StringRes int rftHighlight) {
            this.iconRes = icon;
            this.titleRes = title;
            this.ticketDescRes = ticketDesc;
            this.analysisPrefix = analysisPrefix;
            this.rftDescRes = rftDesc;
            this.rftHighlightRes = rftHighlight;
        }
    }

    public static final class Builder extends AbstractDialogFragment.Builder<PremiumDialogFragment> {
        Type type;
        boolean fromLine;

        public Builder(final Type type) {
            this.type = type;

            // Every dialog built here gets these cancel settings and the untitled music dialog
            // theme, before any caller changes them.
            this.setCancelable(true, false);
            this.setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public final Builder setFromLine(final boolean fromLine) {
            this.fromLine = fromLine;
            return this;
        }

        @Override
        @NonNull
        public final PremiumDialogFragment create() {
            // When the base builder yields no fragment, null is returned and nothing is copied;
            // otherwise the type and flag are set on the new instance before it is handed back.
            final PremiumDialogFragment dialog = super.create();
            if (null == dialog) {
                return null;
            }

            dialog.type = this.type;
            dialog.fromLine = this.fromLine;

            return dialog;
        }

        @Override
        @NonNull
        protected final PremiumDialogFragment instantiate() {
            return new PremiumDialogFragment();
        }
    }

    @Override
    public View generateView() {
        // Without a type no layout is built, since every resource below comes from it.
        if (type == null) {
            return null;
        }

        final PremiumDialogLayout view = new PremiumDialogLayout(getContext());
        // Routes the layout's clicks to clickController, which tells the two buttons apart by view
        // id.
        view.applyOnClickListener(this.clickController);
        view.mImage.setImageResource(type.iconRes);

        // Trial mode hides the title and shows the trial description with its highlighted phrase
        // drawn in green; ticket mode shows the title and plain ticket description.
        if (UserManager.getInstance().isFreeTrialPurchasable()) {
            view.mTitle.setVisibility(View.GONE);
            final Spannable desc = TextDecoratorHelper.getHighlight(ResourceHelper.getString(type.rftDescRes),
                    ResourceHelper.getString(type.rftHighlightRes),
                    ResourceHelper.getColor(R.color.v3_green_new));

            view.mDesc.setText(desc);
            view.mTry.setText(R.string.button_buy_rft);
        } else {
            view.mTitle.setText(type.titleRes);
            view.mDesc.setText(type.ticketDescRes);
            view.mTry.setText(R.string.button_buy_ticket);
        }

        view.mLater.setText(R.string.button_notnow);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same type guard as generateView keeps buildAnalysisKey from reading a null type.
        if (type != null) {
            AnalysisManager.event(this.buildAnalysisKey(), "v3_DisplayPopup");
        }
    }

    /**
     * For example, DOWNLOAD_MUSIC gives "v3_PremiumPopup_DownloadMusic_RFT" while a trial is
     * purchasable and "v3_PremiumPopup_DownloadMusic_nonRFT" otherwise.
     */
    private String buildAnalysisKey() {
        return UserManager.getInstance().isFreeTrialPurchasable()?type.analysisPrefix + "RFT":type.analysisPrefix + "nonRFT";
    }

    private BasicClickEventController<Null> clickController
            = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(final View target, final int id, final int groupPosition, BaseModel model, boolean longClick) {
            // The model is cast to Null, matching the controller's Null type parameter.
            handleClick(target, id, groupPosition, (Null) model, longClick);
        }

        protected void handleClick(final View target, final int id, final int groupPosition, Null model, boolean longClick) {
            // Base handling runs first for every click, long ones included.
            super.onOtherwiseClick(target, id, groupPosition, model, longClick);

            // Long clicks stop after the base handling and trigger neither logging nor navigation.
            if (longClick) {
                return;
            }

            switch (id) {
            case R.id.premium_later_button:
                AnalysisManager.event(PremiumDialogFragment.this.buildAnalysisKey(), "v3_Close");

                PremiumDialogFragment.this.dismiss();
                break;

            case R.id.premium_try_button:
                // The activity is read before dismiss so that the shop is started from the same
                // activity the dialog was shown over.
                final FragmentActivity activity = PremiumDialogFragment.this.getActivity();
                AnalysisManager.event(PremiumDialogFragment.this.buildAnalysisKey(), "v3_SelectTryItFree");

                PremiumDialogFragment.this.dismiss();

                ShopFragment.startFragment(activity);
                break;
            }
        }
    };
}
