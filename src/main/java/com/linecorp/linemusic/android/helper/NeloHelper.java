/*
 * Wraps NeloLog for remote logging. Every call is a no-op until initialize has run, and the public
 * wrappers hand any thrown exception to JavaUtils.eat, so logging never throws into the caller.
 * Three in-memory queues keep recent text: last logs and analysis logs are republished in full as
 * custom messages on each add, while diagnostic logs are batched and sent as one info log.
 */
package com.linecorp.linemusic.android.helper;

import android.app.Application;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NeloHelper {

	public static final String TAG = "NeloHelper";

	public static final String NELO2_NATIVE_REPORT_SERVER = "report-collector.example";
	public static final int NELO2_REPORT_PORT = 443;
	public static final String NELO2_REPORT_SERVER = "https://" + NELO2_NATIVE_REPORT_SERVER + "/_store";

	/**
	 * Set once by initialize and read by each private method before it touches NeloLog.
	 */
	private static final AtomicBoolean enabled = new AtomicBoolean(false);

	private static volatile ConcurrentLinkedQueue<String> lastLogs = new ConcurrentLinkedQueue<>();
	private static volatile ConcurrentLinkedQueue<String> analysisLogs = new ConcurrentLinkedQueue<>();
	private static volatile ConcurrentLinkedQueue<String> diagnosticLogs = new ConcurrentLinkedQueue<>();

	// Nelo 초기화 후 앱 정보를 custom message 로 등록
	public static void initialize(Application application) {
		NeloLog.init(application, NELO2_REPORT_SERVER, NELO2_REPORT_PORT, ManifestHelper.getNelo(), AppUtils.getVersionName());
		// Enabled before the custom messages so that the two calls below pass the enabled check.
		enabled.set(true);
		NeloHelper.putCustomMessage("lm_Environments", Environments.toInfoString());
		NeloHelper.putCustomMessage("lm_AppUtils", AppUtils.toInfoString());
	}

	// Nelo 설정에 UserId 입력
	public static void setUserId(String userId) {
		if (!enabled.get()) {
			return;
		}

		NeloLog.setUserID(userId);
	}

	public static void putCustomMessage(String key, String value) {
		try {
			NeloHelper.__putCustomMessage(key, value);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	private static void __putCustomMessage(String key, String value) {
		if (!enabled.get()) {
			return;
		}

		NeloLog.putCustomMessage(key, value);
	}

	public static void info(String projectName, String logName) {
		try {
			NeloHelper.__info(projectName, logName);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	private static void __info(String projectName, String logName) {
		if (!enabled.get()) {
			return;
		}

		NeloLog.info(projectName, logName);
	}

	public static void info(String logType, String logName, String message) {
		try {
			__info(logType, logName, message);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	private static void __info(String logType, String logName, String message) {
		if (!enabled.get()) {
			return;
		}

		NeloLog.info(logType, logName, message);
	}

	public static void error(String logType, String logName, String message) {
		try {
			__error(logType, logName, message);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	private static void __error(String logType, String logName, String message) {
		if (!enabled.get()) {
			return;
		}

		NeloLog.error(logType, logName, message);
	}

	public static void flush() {
		try {
			__flush();
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	private static void __flush() {
		if (!enabled.get()) {
			return;
		}

		NeloLog.flush();
	}

	public static void putLastException(String exception) {
		NeloHelper.putCustomMessage("lm_Last_EatException", exception);
	}

	public static void putLastLogs(String message) {
		try {
			lastLogs.add(message);
			NeloHelper.putCustomMessage("lm_Last_Logs", JavaUtils.mergeNewLine(lastLogs.iterator()));
			// Trimmed after publishing: adding the 101st message sends 101 lines, then drops the
			// oldest, leaving 100 queued.
			if (100 < lastLogs.size()) {
				lastLogs.poll();
			}
		} catch (Exception e) {
		}
	}
	public static void putAnalysisLogs(String message) {
		try {
			analysisLogs.add(message);
			NeloHelper.putCustomMessage("lm_Last_Analysis", JavaUtils.mergeNewLine(analysisLogs.iterator()));
			// Same publish-then-trim pattern, with a cap of 20 entries.
			if (20 < analysisLogs.size()) {
				analysisLogs.poll();
			}
		} catch (Exception e) {
		}
	}

	public static void putDiagnosticLogs(String message) {
		try {
			diagnosticLogs.add(message);
			// At 2000 queued entries the whole batch is sent and NeloLog is flushed, so the queue
			// does not keep growing between explicit flushes.
			if (2000 <= diagnosticLogs.size()) {
				NeloHelper.flushDiagnosticLogs();
				NeloHelper.flush();
			}
		} catch (Exception e) {
		}
	}

	public static void flushDiagnosticLogs() {
		// An empty queue sends nothing.
		if (diagnosticLogs.size() == 0) {
			return;
		}

		try {
			// The merged text goes in the logName position and "DiagnosticLogs" in the message
			// position; the queue is cleared after the batch is passed to info.
			NeloHelper.info("lm_DiagnosticLogs", JavaUtils.mergeNewLine(diagnosticLogs.iterator()), "DiagnosticLogs");
			diagnosticLogs.clear();
		} catch (Exception e) {
		}
	}
}
