/*
 * Runs a login on behalf of another activity and returns the outcome as its result.
 * startFragmentActivity launches it for a result with the chosen login method. onCreate starts
 * LineSdkManager.login only when the manager's status is -2, and the callback's onFinally calls
 * finishLogin. finishLogin passes the status back as the result code and the error under "id". For
 * any other status, onCreate starts nothing.
 */
package com.linecorp.linemusic.android.contents.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.OnCallback;
import com.linecorp.linemusic.android.framework.account.LineSdkManager;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * 로그인 프로세스를 처리하고, 그 결과값을 호출한 activity 로 반환한다.
 */
public class LoginProcessFragmentActivity extends FragmentActivity {
    public static final String TAG = "LoginProcessFragmentActivity";

    private final LineSdkManager lineSdkManager = LineSdkManager.getInstance();

    public static void startFragmentActivity(@NonNull final FragmentActivity activity, @NonNull final LineSdkManager.LoginMethod loginMethod) {
        JavaUtils.log(TAG, "startFragmentActivity() - activity: {0}, loginMethod: {1}", activity, loginMethod);

        final Intent intent = IntentHelper.buildExplicit(LoginProcessFragmentActivity.class);
        intent.putExtra("launchMode", loginMethod);
        // 8006 is the request code the caller gets back in onActivityResult; the zero transition
        // animations make the switch to this screen invisible.
        activity.startActivityForResult(intent, 8006);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Most recently created instance, reached from the login callback and cleared in finishLogin.
     */
    private static LoginProcessFragmentActivity instance;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setContentView(R.layout.v3_loginprocess_fragmentactivity);

        final int status = lineSdkManager.getLoginStatus();
        JavaUtils.log(TAG, "onCreate() - status: {0}", status);
        // -2 : 로그인 진행 중
        if (status == -2) {
            JavaUtils.log(TAG, "onCreate() - login processing.");

            final Intent intent = getIntent();
            final LineSdkManager.LoginMethod loginMethod = intent == null ? null : (LineSdkManager.LoginMethod) intent.getSerializableExtra("launchMode");
            // Falls back to LoginMethod.A2A when the intent or its "launchMode" extra is missing.
            lineSdkManager.login(this, loginMethod == null ? LineSdkManager.LoginMethod.A2A : loginMethod, new OnCallback<Void>() {

                @Override
                public void onTry() {
                }

                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onFail(@NonNull Throwable t) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinally() {
                    // Goes through the static field rather than this activity, so the call is
                    // skipped once finishLogin has already run and cleared it.
                    if (instance != null) {
                        instance.finishLogin();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // 로그인 처리 중에는 뒤로가기를 무시한다.
    }

    private void finishLogin() {
        // Both values are read before clearLoginStatus runs, and the status itself becomes the
        // result code below.
        final int status = lineSdkManager.getLoginStatus();
        final int id = lineSdkManager.getLoginError();

        lineSdkManager.clearLoginStatus();

        final Intent intent = IntentHelper.build();
        intent.putExtra("id", id);

        setResult(status, intent);

        instance = null;

        finish();
    }

}
