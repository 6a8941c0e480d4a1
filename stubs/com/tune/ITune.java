/*
 * Stand-in for the Tune attribution SDK (com.tune, not served): its public interface.
 */
package com.tune;

import android.app.Activity;

public interface ITune {
	void setReferralSources(Activity activity);

	void setUserId(String userId);

	void measureSession();

	void measureEvent(TuneEvent event);
}
