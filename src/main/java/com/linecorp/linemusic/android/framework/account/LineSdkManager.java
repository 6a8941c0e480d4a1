/*
 * Connects the app's account layer to the LINE SDK: it confirms the SDK context exists, then runs
 * login, logout, profile and token requests through it and copies each login outcome into
 * UserManager. awaitInitializeAndClearStatus must succeed before anything else; until then every
 * public action returns without doing anything or calling back. Each action posts callback.onTry
 * first, then one outcome callback, then onFinally, all through the same handler. Because they are
 * queued in that order, onFinally always runs after the outcome. login also records a status code
 * and an error string resource in volatile fields for later polling.
 */
package com.linecorp.linemusic.android.framework.account;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.OnCallback;
import com.linecorp.linemusic.android.util.JavaUtils;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;
import jp.line.android.sdk.model.AccessToken;
import jp.line.android.sdk.model.Profile;

public final class LineSdkManager {
    public static final String TAG = "LineSdkManager";

    /**
     * Codes stored in loginStatus during and after login; clearLoginStatus uses -2, which is
     * outside this set, to mean that no attempt has been made.
     */
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 2;

    public static enum LoginMethod {
        A2A, ACCOUNT;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE only on the first getInstance call and guarantees it
     * is created exactly once, even when several threads call getInstance at the same time.
     */
    static final class InstanceHolder {
        static final LineSdkManager INSTANCE
            = new LineSdkManager();
    }

    public static LineSdkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every callback in this class is posted through this handler, so none of them runs on the
     * SDK's listener thread or inside a synchronized method.
     */
    private final Handler mainHandler;
    /**
     * Set to true only after the SDK context has been seen to be non-null, and never reset to
     * false, so one successful initialization enables login, logout, getMyProfile and
     * requestAccessToken for the life of the process.
     */
    private volatile boolean initialized;

    /**
     * Volatile because the login listener writes these fields on the SDK's thread while
     * getLoginStatus and getLoginError read them from other threads without the lock.
     */
    private volatile int loginStatus;
    private volatile int loginError;

    private LineSdkManager() {
        this.mainHandler = MusicApplication.getHandler();
        this.initialized = false;
    }

    /**
     * Checks up to three times whether the SDK context is available, with no delay between checks.
     * A null context returns early and leaves the login status as it was; any other call clears
     * the status whether or not initialization worked.
     */
    public synchronized void awaitInitializeAndClearStatus(Context context) {
        if (context == null) {
            return;
        }

        // A check that throws counts as a failed attempt, so after three exceptions initialized
        // stays false.
        for (int i = 0; i < 3; i++) {
            JavaUtils.log(LineSdkManager.TAG, "initialize() - count: {0}, MAX_RETRY_COUNT: {1}",
                i, 3);

            try {
                if (LineSdkContextManager.getSdkContext() != null) {
                    this.initialized = true;
                    break;
                }
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

        if (!this.initialized) {
            JavaUtils.log(LineSdkManager.TAG, "initialize() - initialize fail");
        }

        // Runs even when initialization fails, so the status reads as 'no attempt' (-2) after
        // every non-null call.
        clearLoginStatus();
    }

    public int getLoginStatus() {
        return this.loginStatus;
    }

    public int getLoginError() {
        return this.loginError;
    }

    public void clearLoginStatus() {
        // -2: no login attempted yet, 0: no error message
        this.loginStatus = -2;
        this.loginError = 0;
    }

    /**
     * Starts an asynchronous LINE login and returns at once. The result arrives later in the
     * future listener, which sets loginStatus and loginError and stores or clears the LINE
     * credentials in UserManager. If initialization has not succeeded, the method returns before
     * the status changes and before any callback.
     */
    public synchronized void login(FragmentActivity activity, LoginMethod method, final OnCallback<Void> callback) {
        if (!this.initialized) {
            return;
        }

        // Reset before the login starts, so a poll made while the login is in progress sees
        // STATUS_STARTED with no error instead of the previous result.
        this.loginStatus = STATUS_STARTED;
        this.loginError = 0;

        if (callback != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTry();
                }
            });
        }

        LineAuthManager am = LineSdkContextManager.getSdkContext().getAuthManager();
        LineLoginFuture future = null;
        // ACCOUNT uses loginByAccount and A2A uses login; either way the SDK needs the activity to
        // show its login UI.
        switch (method) {
            case ACCOUNT:
                future = am.loginByAccount(activity);
                break;

            case A2A:
                future = am.login(activity);
                break;

            default:
                return;
        }

        // The listener runs after the synchronized method has returned, so its writes to the
        // status fields are not made under the lock.
        future.addFutureListener(new LineLoginFutureListener() {
            @Override
            public void loginComplete(LineLoginFuture future) {
                JavaUtils.log(LineSdkManager.TAG, "login() - future: {0}", future);

                UserManager um = UserManager.getInstance();

                switch (future.getProgress()) {
                    case SUCCESS:
                        AccessToken accessToken = future.getAccessToken();
                        // Saves the token and mid so that UserManager counts as logged on;
                        // requestAccessToken depends on that.
                        um.updateLineLogin(accessToken.accessToken, accessToken.mid);

                        LineSdkManager.this.loginStatus = STATUS_SUCCESS;
                        LineSdkManager.this.loginError = 0;

                        if (callback != null) {
                            LineSdkManager.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(null);
                                }
                            });
                        }

                        break;

                    case FAILED:
                        final Throwable cause = future.getCause();
                        // Clears the stored LINE login and passes the failure cause on, so an
                        // earlier successful login no longer counts.
                        um.clearLineLogin(cause);

                        LineSdkManager.this.loginStatus = STATUS_ERROR;

                        // Maps the SDK's error kind to a message resource: FAILED_WEB_LOGIN gets
                        // the wrong-info message; FAILED_A2A_LOGIN, FAILED_START_LOGIN_ACTIVITY
                        // and UNKNOWN get the default message.
                        if (cause instanceof LineSdkLoginException) {
                            LineSdkLoginException e = (LineSdkLoginException) cause;
                            switch (e.error) {
                                case FAILED_WEB_LOGIN:
                                    LineSdkManager.this.loginError = R.string.alert_message_login_fail_for_wrong_info;
                                    break;

                                case FAILED_A2A_LOGIN:
                                case FAILED_START_LOGIN_ACTIVITY:
                                case UNKNOWN:
                                    LineSdkManager.this.loginError = R.string.alert_message_login_fail_default;
                                    break;

                                // Any other SDK error kind keeps loginError at 0, the value set
                                // when the login started, so the status is STATUS_ERROR with no
                                // message.
                                default:
                                    break;
                            }
                        } else {
                            // A cause that is not a LineSdkLoginException, including null, gets
                            // the default failure message.
                            LineSdkManager.this.loginError = R.string.alert_message_login_fail_default;
                        }

                        if (callback != null) {
                            LineSdkManager.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cause is wrapped in a new Exception, so the callback
                                    // receives a non-null Throwable even when the SDK gives no
                                    // cause.
                                    callback.onFail(new Exception(cause));
                                }
                            });
                        }

                        break;

                    case CANCELED:
                        // A cancelled login also clears the stored credentials; a fresh
                        // RuntimeException stands in as the cause because the future gives none.
                        um.clearLineLogin(new RuntimeException());
                        LineSdkManager.this.loginStatus = STATUS_ERROR;
                        LineSdkManager.this.loginError = R.string.alert_message_login_fail_for_line_disallowed;

                        if (callback != null) {
                            LineSdkManager.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCancel();
                                }
                            });
                        }

                        break;
                }

                // Posted after the outcome callback in every progress case, so onFinally always
                // comes last on the handler queue.
                if (callback != null) {
                    LineSdkManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinally();
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs out of the SDK and clears the stored LINE login with a null cause. It reports only
     * onTry and onFinally, with no success or failure callback, and leaves loginStatus unchanged.
     */
    public synchronized void logout(final OnCallback<Void> callback) {
        if (!this.initialized) {
            return;
        }

        if (callback != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTry();
                }
            });
        }

        LineAuthManager am = LineSdkContextManager.getSdkContext().getAuthManager();
        am.logout();

        UserManager um = UserManager.getInstance();
        um.clearLineLogin((Throwable) null);

        if (callback != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinally();
                }
            });
        }
    }

    /**
     * Fetches the LINE profile asynchronously. A null callback means nothing is requested. The
     * Profile reaches the callback only through onSuccess; onFail receives the cause exactly as
     * the future gives it.
     */
    public synchronized void getMyProfile(final OnCallback<Profile> callback) {
        if (!this.initialized || callback == null) {
            return;
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTry();
            }
        });

        LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(new ApiRequestFutureListener<Profile>() {
            @Override
            public void requestComplete(ApiRequestFuture<Profile> future) {
                switch (future.getStatus()) {
                    case SUCCESS: {
                        final Profile profile = future.getResponseObject();

                        LineSdkManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(profile);
                            }
                        });

                        break;
                    }

                    case FAILED: {
                        final Throwable cause = future.getCause();
                        LineSdkManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(cause);
                            }
                        });
                        break;
                    }

                    case CANCELED: {
                        LineSdkManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCancel();
                            }
                        });
                        break;
                    }

                    // An unknown status posts no outcome callback, but onFinally below still runs,
                    // so callers always get an onTry and onFinally pair.
                    default:
                        break;
                }

                LineSdkManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinally();
                    }
                });
            }
        });
    }

    /**
     * Gets the current access token by starting an SDK login with no activity, and only when
     * UserManager already reports a logged-on user. On success the token is stored again, just as
     * login does, but loginStatus and loginError are left untouched.
     */
    public synchronized void requestAccessToken(final OnCallback<AccessToken> callback) {
        if (!this.initialized || callback == null) {
            return;
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTry();
            }
        });

        UserManager um = UserManager.getInstance();
        // When the user is not logged on, onFail and onFinally are posted together in one
        // runnable, so they run back to back, and no SDK call is made.
        if (!um.isLogon()) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(new IllegalStateException());
                    callback.onFinally();
                }
            });

            return;
        }

        LineAuthManager am = LineSdkContextManager.getSdkContext().getAuthManager();
        LineLoginFuture future = am.login(null);
        future.addFutureListener(new LineLoginFutureListener() {
            @Override
            public void loginComplete(LineLoginFuture future) {
                JavaUtils.log(LineSdkManager.TAG, "requestAccessToken() - future: {0}", future);

                UserManager um = UserManager.getInstance();

                switch (future.getProgress()) {
                    case SUCCESS:
                        final AccessToken accessToken = future.getAccessToken();
                        um.updateLineLogin(accessToken.accessToken, accessToken.mid);

                        if (callback != null) {
                            LineSdkManager.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(accessToken);
                                }
                            });
                        }
                        break;

                    case FAILED:
                        final Throwable cause = future.getCause();
                        // A failed token refresh clears the stored LINE login, so isLogon may
                        // report false on the next call.
                        um.clearLineLogin(cause);

                        if (callback != null) {
                            LineSdkManager.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(cause);
                                }
                            });
                        }
                        break;

                    case CANCELED:
                        um.clearLineLogin(new RuntimeException());

                        if (callback != null) {
                            LineSdkManager.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCancel();
                                }
                            });
                        }

                        break;
                }

                if (callback != null) {
                    LineSdkManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinally();
                        }
                    });
                }
            }
        });
    }
}
