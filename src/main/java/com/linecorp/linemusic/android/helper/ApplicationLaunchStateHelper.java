package com.linecorp.linemusic.android.helper;

import com.linecorp.linemusic.android.framework.ApplicationLaunchStateManager.ApplicationLaunchState;

/**
 * Helper Class : ApplicationLaunchStateHelper
 */
public class ApplicationLaunchStateHelper {	
	/**
	 * Single shared instance created eagerly at class load; the field is public and not final, so
	 * callers can replace it.
	 */
	public static ApplicationLaunchStateHelper instance = new ApplicationLaunchStateHelper();

	/**
	 * 어플리케이션 시작시 Launch State
	 */
	private ApplicationLaunchState applicationLaunchState = ApplicationLaunchState.APPLICATION_STATE_NORMAL;
	
	/**
	 * Accepts any value, including null; a null state makes both isApplicationLaunchState checks
	 * return false.
	 */
	public void setApplicationLaunchState(ApplicationLaunchState state) {
		this.applicationLaunchState = state;
	}
	
	/**
	 * 현재 어플리케이션이 Scheme State 로 시작 됐는가 ?
	 * @return
	 */
	public boolean isApplicationLaunchStateScheme() {
		// True only while the state is SCHEME; it stays true until
		// changeApplicationLaunchStateToNormal or a setter resets it.
		return applicationLaunchState == ApplicationLaunchState.APPLICATION_STATE_SCHEME;
	}
	
	/**
	 * 현재 어플리케이션이 Normal State 로 시작 됐는가 ?
	 * @return
	 */
	public boolean isApplicationLaunchStateNormal() {
		return applicationLaunchState == ApplicationLaunchState.APPLICATION_STATE_NORMAL;
	}
	
	/**
	 * 어플리케이션 Scheme State 를 Normal 로 변경함
	 */
	public void changeApplicationLaunchStateToNormal() {
		applicationLaunchState = ApplicationLaunchState.APPLICATION_STATE_NORMAL;
	}
	
	/**
	 * 어플리케이션 Scheme State 를 Scheme 로 변경함
	 */
	public void changeApplicationLaunchStateToScheme() {
		applicationLaunchState = ApplicationLaunchState.APPLICATION_STATE_SCHEME;
	}
}
