/*
 * Runs the startup sequence behind the splash screen and then hands control to the activity's
 * login. A LoginProcessor is created once the activity is attached, and each onStart shows the
 * activity's progress and requests CONFIGURATION. loginCallback chains a successful CONFIGURATION
 * into MIGRATION and a successful MIGRATION into proceedToLogin, which hides progress and calls
 * BridgeActivity.performLogin. A START_MIGRATION progress event swaps the progress indicator for
 * the migration view, failures are only logged, and onDestroy disposes the processor.
 */
package com.linecorp.linemusic.android.contents.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.framework.LoginProcessor;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class SplashScreenFragment extends AbstractFragment {

    public static final String TAG = "SplashScreenFragment";

    /**
     * Stays null when the activity is not available, and then startConfiguration does nothing and
     * no progress is shown.
     */
    private LoginProcessor loginProcessor;

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        // do nothing
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Nullable
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_splashscreen_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Creating it only while the field is null keeps one processor per fragment until
        // onDestroy disposes and clears it.
        if (loginProcessor == null) {
            FragmentActivity activity = getActivity();

            ActivityResponsable activityResponsable = new ActivityResponsable(activity);
            if (activityResponsable.isAvailable()) {
                loginProcessor = new LoginProcessor(activity);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this screen requests CONFIGURATION again through
        // the same processor.
        startConfiguration();
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Splash");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, startConfiguration and startMigration do nothing, because both check the
        // field first.
        if (loginProcessor != null) {
            loginProcessor.disposal();
            loginProcessor = null;
        }
    }

    private final LoginProcessor.OnCallback loginCallback = new LoginProcessor.OnCallback() {
        @Override
        public void onProgress(@NonNull LoginProcessor.ProgressEvent event) {
            switch (event) {
                case START_MIGRATION:
                    showMigrationView();
                    break;
            }
        }

        @Override
        public void onSuccess(@NonNull LoginProcessor.Action action) {
            // Only these two actions move the flow forward, and each success starts the next step,
            // so MIGRATION runs only after CONFIGURATION succeeds.
            switch (action) {
                case CONFIGURATION:
                    startMigration();
                    break;

                case MIGRATION:
                    proceedToLogin();
                    break;
            }
        }

        @Override
        public void onFail(@NonNull LoginProcessor.Action action, @NonNull Throwable throwable) {
            // A failure is logged and the chain stops here: no further action is requested and the
            // progress state is left as it was.
            JavaUtils.log(TAG, "onFail({0}) - action: {1}, throwable: {2}", SplashScreenFragment.this.IDENTITY_HASHCODE, action, throwable);
        }
    };

    private void startConfiguration() {
        if (loginProcessor != null) {
            setProgressVisible(true);
            loginProcessor.performAction(LoginProcessor.Action.CONFIGURATION, loginCallback);
        }
    }

    private void startMigration() {
        if (loginProcessor != null) {
            loginProcessor.performAction(LoginProcessor.Action.MIGRATION, loginCallback);
        }
    }

    /**
     * Progress is hidden first; a non-bridge activity is finished instead of logged in, and a
     * detached fragment does nothing more.
     */
    private void proceedToLogin() {
        setProgressVisible(false);

        FragmentActivity activity = getActivity();
        if (activity instanceof BridgeActivity) {
            ((BridgeActivity) activity).performLogin(null);
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * getView returns null once the view is gone, so a late START_MIGRATION event neither hides
     * progress nor inflates the stub.
     */
    private void showMigrationView() {
        View rootView = getView();
        if (rootView != null) {
            setProgressVisible(false);

            ViewUtils.inflateViewStub(rootView, R.id.splash_migration, R.id.viewstub_splash_migration);
        }
    }

    /**
     * Only BridgeActivity owns the progress indicator; on any other activity both showing and
     * hiding are skipped.
     */
    private void setProgressVisible(boolean progressVisible) {
        FragmentActivity activity = getActivity();

        if (activity instanceof BridgeActivity) {
            if (progressVisible) {
                ((BridgeActivity) activity).showProgress();
            } else {
                ((BridgeActivity) activity).dismissProgress();
            }
        }
    }
}
