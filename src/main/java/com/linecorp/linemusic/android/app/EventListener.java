/*
 * Callback contract for reporting an event kind together with a success flag and an arbitrary
 * payload carried in EventArg.
 */
package com.linecorp.linemusic.android.app;

public interface EventListener {
    public enum EventType {
        ACTION_RESULT,
        APPEND_SELECTED_TRACK_N_COMMIT
    }

    public static class EventArg {
        public boolean mResult;
        public Object mResultArg;

        public EventArg(boolean result, Object resultArg) {
            super();
            mResult = result;
            mResultArg = resultArg;
        }
    }
    public void onEvent(EventType eventType, EventArg arg);
}
