/*
 * Shows a family plan invitation popup and sends the user's answer. The Builder stores the
 * invitation key and inviter name, which create() copies into the fragment, and generateView()
 * lays out the invitation text and routes clicks through clickController. Accept and refuse both
 * go to respondToInvitation, which posts the key and choice and, on success, shows the server's
 * message in a confirm dialog whose button also closes this popup. Skipping shows a reminder alert
 * and dismisses at once, and every dismissal tells MainFragmentActivity to reset its invitation
 * flag.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.FamilyPlanInvitationDialogLayout;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.model.SimpleValueResponse;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FamilyPlanInvitationDialogFragment extends AbstractDialogFragment {

    private String userName;
    private String invitationKey;

    /**
     * Each handled click records an analytics event under "v3_FamilyMemberInvitationPopup" before
     * acting; ids other than the three buttons fall through the switch and do nothing.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {

        @Override
        public void onOtherwiseClick(View v, int viewId, int position,
                Null item, boolean longClick) {
            handleClick(v, viewId, position, item, longClick);
        }

        protected void handleClick(View v, int viewId, int position,
                Null item, boolean longClick) {

            switch (viewId) {
                // 초대 수락/거절
                case R.id.confirm_btn: { // 수락
                    AnalysisManager.event(new AnalysisManager.Event("v3_FamilyMemberInvitationPopup", "v3_Accept"));
                    respondToInvitation(true);
                    break;
                }
                case R.id.refuse_btn: { // 거절
                    AnalysisManager.event(new AnalysisManager.Event("v3_FamilyMemberInvitationPopup", "v3_Refuse"));
                    respondToInvitation(false);
                    break;
                }

                // 다음에 하기
                case R.id.close_btn: { // 다음에 할래요
                    AnalysisManager.event(new AnalysisManager.Event("v3_FamilyMemberInvitationPopup", "v3_Skip"));
                    // The reminder is shown on the activity rather than inside this popup, names
                    // the inviter via userName, and its button only closes the reminder itself.
                    String message = MessageUtils.format(ResourceHelper.getString(R.string.alert_inform_invitation),
                            userName);

                    AlertDialogHelper.showConfirmDialog(FamilyPlanInvitationDialogFragment.this.getActivity(), null, message,
                            false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    FamilyPlanInvitationDialogFragment.this.dismiss();
                    break;
                }
            }
        }
    };

    @Override
    public View generateView() {
        FamilyPlanInvitationDialogLayout view = new FamilyPlanInvitationDialogLayout(getContext());
        view.setOnClickListener(clickController);
        // Japanese puts the name and the two title strings in separate views; other languages join
        // the two strings with a space, fill in userName with MessageUtils.format, color the name,
        // and hide the separate name views.
        String language = Locale.getDefault().getLanguage();
        if (Locale.JAPAN.getLanguage().equals(language)) { // 일본어 일 경우
            view.mUserNameText.setText(userName);
            view.mUserNameSubText.setText(R.string.popup_title_family_invited_01);
            view.mTitleText.setText(R.string.popup_title_family_invited_02);

        } else { // 일본어 외의 다른 언어 일 경우
            // [닉네임:userName]님이 사용하는 패밀리 요금제 초대가 도착했습니다.
            String title = ResourceHelper.getString(R.string.popup_title_family_invited_01)
                    + " " + ResourceHelper.getString(R.string.popup_title_family_invited_02);
            String message = MessageUtils.format(title, userName);
            int color = ResourceHelper.getColor(R.color.v3_color47);
            // Highlights userName inside the formatted title with v3_color47.
            Spannable spannable = TextDecoratorHelper.getHighlight(message, userName, color);
            view.mTitleText.setText(spannable);
            view.mUserNameText.setVisibility(View.GONE);
            view.mUserNameSubText.setVisibility(View.GONE);
        }

        view.mSubTitleText.setText(R.string.popup_message_family_invited);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Only MainFragmentActivity holds the invitation flag; other host activities are left
        // alone. This runs on any dismissal, whether by skip, answer, error or cancel.
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).initFamilyPlanInvitationSchemeFlag();
        }
    }

    /**
     * 초대 수락/거절 요청
     */
    private void respondToInvitation(final boolean join) {
        // Without a key nothing is sent and the popup stays open.
        if (TextUtils.isEmpty(invitationKey)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("key", invitationKey);
        params.put("join", join);
        // Posts the map {"key": invitationKey, "join": true or false} to POST_FAMILY_PLAN_ANSWER,
        // bound to this fragment.
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.POST_FAMILY_PLAN_ANSWER)
                .setFragment(this)
                .setAllErrorSkip(true)
                .setContent(params)
                .create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object result) {
                super.onResult(param, result);

                // A result that isn't a SimpleValueResponse, or one with no value, leaves the
                // popup open and shows nothing.
                if (!(result instanceof SimpleValueResponse)){
                    return;
                }

                SimpleValue value = ((SimpleValueResponse) result).result;
                if(value == null){
                    return;
                }

                // Only an accepted invitation triggers a new profile request.
                if (join) {
                    UserHelper.requestProfile(null, true, null);
                }

                String message = value.value;
                // Shows the server's text; tapping its button closes both that dialog and this
                // popup.
                AlertDialogHelper.showConfirmDialog(FamilyPlanInvitationDialogFragment.this.getActivity(), null, message, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FamilyPlanInvitationDialogFragment.this.dismiss();
                    }
                });

            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);
                ErrorType errorType = ExceptionHelper.getErrorType(e);
                // For these three error types the popup closes; for any other error it stays open
                // so the user can answer again. Either way the error is then reported below.
                if ( errorType == ErrorType.FAMILYPLAN_GROUP_NOT_FOUND
                        || errorType == ErrorType.FAMILYPLAN_ALREADY_JOINED
                        || errorType == ErrorType.FAMILYPLAN_INVALID_INVITATION) {
                    // 그룹 정보가 삭제됨
                    // 이미 가입되어 있음
                    // 해당 초대키 정보찾을 수 없음
                    FamilyPlanInvitationDialogFragment.this.dismiss();
                }
                // 에러 알림 또는 토스트를 보여줌
                if (e instanceof ApiResponseException) {
                    // An ApiResponseException is shown in an alert; any other exception is shown
                    // as a toast.
                    AlertDialogHelper.showConfirmDialog(FamilyPlanInvitationDialogFragment.this.getActivity(), null, e,false);
                } else {
                    ToastHelper.show(e);
                }
            }
        };

        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(this, null, false, R.style.MusicDialogTheme);

        DataProvider.query(new ApiAccess(), apiParam, listener, progressParam, null);
    }

    /**
     * Each setter stores a value that create() copies onto the new fragment; setId sets the
     * invitation key sent with the answer.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<FamilyPlanInvitationDialogFragment> {
        String invitationKey;
        String userName;

        public Builder() {
            setCancelable(true, true);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public Builder setId(String id) {
            invitationKey = id;
            return this;
        }

        public Builder setUserName(String name) {
            userName = name;
            return this;
        }

        @NonNull
        @Override
        protected FamilyPlanInvitationDialogFragment instantiate() {
            return new FamilyPlanInvitationDialogFragment();
        }

        @NonNull
        @Override
        public FamilyPlanInvitationDialogFragment create() {
            // A null fragment from the base builder is returned as is, without copying the key or
            // name.
            FamilyPlanInvitationDialogFragment fragment = super.create();
            if (fragment == null) {
                return null;
            }
            fragment.invitationKey = invitationKey;
            fragment.userName = userName;

            return fragment;
        }
    }
}
