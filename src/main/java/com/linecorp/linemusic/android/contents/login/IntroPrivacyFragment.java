/*
 * Lets the user choose a public or private setting with a toggle and then submit it. One click
 * listener serves both the toggle and the start button. The toggle flips isPublic and recolors the
 * two labels, while start sends isPublic through UserHelper.setPrivacy with a progress dialog. On
 * success the flow ends like the pager's close button, finishing a non-bridge activity or starting
 * BridgeActivity's login; on failure it shows a network-unavailable snack bar. isPublic is reset
 * to true whenever the view is generated.
 */
package com.linecorp.linemusic.android.contents.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.view.ToggleButtonEx;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.contents.common.CountDownProgressDialog;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.model.BooleanResponse;

public class IntroPrivacyFragment extends AbstractFragment {

    private ToggleButtonEx toggleButton;
    private TextView privateTextView;
    private TextView publicTextView;

    /**
     * Selected setting, where true means public; it is set before updateTextColors is first
     * called, since that method reads it.
     */
    private boolean isPublic;

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.privacy_toggle_button:
                    // The flag flips first so that the event, the toggle animation and the label
                    // colors all reflect the new value.
                    isPublic = !isPublic;

                    if (isPublic) {
                        GAManager.GA.send3("v3_Intro_BGMMelody", "v3_Public");
                    } else {
                        GAManager.GA.send3("v3_Intro_BGMMelody", "v3_Private");
                    }

                    toggleButton.smoothSelection(isPublic);
                    updateTextColors();
                    break;

                case R.id.start:
                    GAManager.GA.send3("v3_Intro_BGMMelody", "v3_Start");

                    final FragmentActivity activity = getActivity();
                    // Nothing is sent once the fragment is no longer attached to an activity.
                    if (activity != null) {
                        UserHelper.setPrivacy(isPublic, new SimpleOnCallback<BooleanResponse>(new CountDownProgressDialog(activity)) {
                            @Override
                            public void onSuccess(BooleanResponse result) {
                                super.onSuccess(result);

                                // The activity is fetched again because the request finishes
                                // later, when the fragment may have been detached or its activity
                                // replaced.
                                final FragmentActivity activity = IntroPrivacyFragment.this.getActivity();
                                if (!(activity instanceof BridgeActivity)) {
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                    return;
                                }

                                BridgeActivity bridgeActivity = (BridgeActivity)activity;

                                // 끝난 다음에 로그인으로 다시 한번 더 이동 시킨다.
                                bridgeActivity.showProgress();
                                bridgeActivity.performLogin(null);

                            }

                            @Override
                            public void onFail(@NonNull Throwable t) {
                                super.onFail(t);

                                // Uses the activity captured when start was clicked, not the one
                                // current when the failure arrives.
                                SnackBarHelper.show(activity, R.string.alert_message_unavailable_network);
                            }
                        });
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public String getGAScreenName(@Nullable final String screenName) {
        // Ignores the given name and always reports this page's fixed name; this page is
        // instantiated with no arguments, unlike the scene pages, which carry "gaScreenName" in
        // their bundle.
        return "v3_Intro_BGMMelody";
    }

    @Override
    @Nullable
    protected LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    @Nullable
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    protected void restoreParam(@NonNull final Bundle args) {

    }

    @Override
    @Nullable
    protected View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.v3_introtab_privacy_fragment, container, false);

        toggleButton = (ToggleButtonEx)rootView.findViewById(R.id.privacy_toggle_button);
        toggleButton.setOnClickListener(clickListener);
        toggleButton.setToggleResource(R.drawable.intro_toggle_gray, R.drawable.intro_toggle_green, R.dimen.v3_intro_togglebutton_overlap);
        privateTextView = (TextView)rootView.findViewById(R.id.privacy_private);
        publicTextView = (TextView)rootView.findViewById(R.id.privacy_public);

        rootView.findViewById(R.id.start).setOnClickListener(clickListener);

        // Public is the default each time the view is created, so a recreated view does not keep
        // an earlier choice.
        isPublic = true;
        toggleButton.setSelection(isPublic); // selection Default : true.
        updateTextColors();

        return rootView;
    }

    private void updateTextColors() {
        // The chosen side gets v3_color09 and the other gets v3_com06: with isPublic true,
        // publicTextView is v3_color09 and privateTextView is v3_com06.
        privateTextView.setTextColor(ResourceHelper.getColor(isPublic ? R.color.v3_com06 : R.color.v3_color09));
        publicTextView.setTextColor(ResourceHelper.getColor(!isPublic ? R.color.v3_com06 : R.color.v3_color09));
    }
}
