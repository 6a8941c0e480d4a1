/*
 * Holds one process-wide flag, through a lazily created instance, telling whether the app is in
 * the normal or the scheme launch state. The two change methods simply overwrite it.
 */
package com.linecorp.linemusic.android.framework;

public class ApplicationLaunchStateManager {
    static final class LaunchStateManagerHolder {
        static final ApplicationLaunchStateManager instance = new ApplicationLaunchStateManager();
    }

    public enum ApplicationLaunchState {
        APPLICATION_STATE_NORMAL,                  /** Normal */
        APPLICATION_STATE_SCHEME                   /** Scheme */
    }

    public static ApplicationLaunchStateManager getInstance() {
        return LaunchStateManagerHolder.instance;
    }

    /**
     * Starts as normal, so isApplicationLaunchStateNormal returns true until
     * changeApplicationLaunchStateToScheme is called.
     */
    private ApplicationLaunchState launchState = ApplicationLaunchState.APPLICATION_STATE_NORMAL;

    private ApplicationLaunchStateManager(){}

    public boolean isApplicationLaunchStateNormal() {
        return launchState == ApplicationLaunchState.APPLICATION_STATE_NORMAL;
    }

    public void changeApplicationLaunchStateToNormal() {
        launchState = ApplicationLaunchState.APPLICATION_STATE_NORMAL;
    }

    public void changeApplicationLaunchStateToScheme() {
        launchState = ApplicationLaunchState.APPLICATION_STATE_SCHEME;
    }
}
