/*
 * Writes messages under one fixed tag at info or warning level. A Throwable passed as the message
 * is logged with its stack trace, with its toString as the text; any other object is logged
 * through String.valueOf, so null prints as "null".
 */
package jp.quatenex.common.android.notice.commons;

import android.util.Log;

/**
 * A logger bound to one tag.
 */
public class LogObject {
    private final String tag;

    public LogObject(String tag) {
        this.tag = tag;
    }

    public void info(Object message) {
        if (message instanceof Throwable) {
            Log.i(tag, String.valueOf(message), (Throwable) message);
        } else {
            Log.i(tag, String.valueOf(message));
        }
    }

    public void warn(Object message) {
        if (message instanceof Throwable) {
            Log.w(tag, String.valueOf(message), (Throwable) message);
        } else {
            Log.w(tag, String.valueOf(message));
        }
    }
}
