// Stand-in for the log helper of the player engine SDK (com.nhn.android.naverplayer), which is not
// served: writes to android.util.Log, formatting the message with its arguments.
package com.nhn.android.naverplayer.player.telvinex;

import android.util.Log;

public final class voLog {

    private voLog() {
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }
}
