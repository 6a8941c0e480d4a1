/*
 * Abstract base for log entries, with an OnEvent callback set for preparing to send, beginning,
 * ending and timestamp updates.
 */
package com.linecorp.linemusic.android.model.log;

import com.linecorp.linemusic.android.model.BaseModel;

public abstract class BaseLogModel extends BaseModel {
	private static final long serialVersionUID = -2076358324221125913L;

	public interface OnEvent {
		void onPrepareToSend();
		void onBegin();
		void onEnd();

		void updateTimestamp(long timestamp);
	}
}
