// Stand-in for the nelo2 crash/log reporting SDK (com.nhncorp.nelo2.android.NeloLog), which is
// not served. Instead of sending reports to the nelo2 server it writes them to the Android log,
// tagged with the project name, and keeps the user id and custom messages it was given.
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class NeloLog {

    private static final String TAG = "NeloLog";

    private static String projectName;
    private static String projectVersion;
    private static String userId;
    private static final Map<String, String> customMessages = new LinkedHashMap<>();

    /**
     * The application, reportServer and reportPort arguments are ignored in this stub; the nelo2
     * SDK sends its reports to that server and port.
     */
    public static synchronized void init(Application application, String reportServer, int reportPort,
                                         String projectName, String projectVersion) {
        NeloLog.projectName = projectName;
        NeloLog.projectVersion = projectVersion;
    }

    public static synchronized void setUserID(String userId) {
        NeloLog.userId = userId;
    }

    public static synchronized void putCustomMessage(String key, String value) {
        customMessages.put(key, value);
    }

    public static void info(String logType, String logName) {
        info(logType, logName, "");
    }

    public static void info(String logType, String logName, String message) {
        Log.i(TAG, format(logType, logName, message));
    }

    public static void error(String logType, String logName, String message) {
        Log.e(TAG, format(logType, logName, message) + " " + customMessages);
    }

    public static void flush() {
    }

    private static synchronized String format(String logType, String logName, String message) {
        return "[" + projectName + " " + projectVersion + " user=" + userId + "] " + logType + "/" + logName + ": " + message;
    }
}
