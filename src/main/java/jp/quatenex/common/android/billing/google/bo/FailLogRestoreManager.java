/*
 * Lazily created singleton that runs FailLogRestoreAsyncTask periodically. start schedules a Timer
 * whose tick posts to a Handler, and the posted Runnable builds and executes a new task each
 * period, with the first run one period after start. stop cancels the current task and the timer,
 * and the task itself calls stop when it finds no stored rows.
 */
package jp.quatenex.common.android.billing.google.bo;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;

/**
 * 
 * fail_log 에 있는 결제 미처리 상태를 복원시킨다. 각 단계별 미처리된 데이터가 있는지 일정 시간 간격으로 체크한다.
 * 
 */
public class FailLogRestoreManager {

	private static FailLogRestoreManager instance;
	/**
	 * 복원 체크 간격 (5분)
	 */
	public static long failRestorePeriod = 1000 * 60 * 5;

	private FailLogRestoreAsyncTask restoreTask;
	private TimerTask timerTask = null;
	private Timer timer = null;
	/**
	 * Handler() binds to the looper of whichever thread first calls getInstance; Timer ticks run
	 * on a background thread, so posting through this handler starts each AsyncTask from that
	 * looper thread.
	 */
	private Handler handler = new Handler();

	public static FailLogRestoreManager getInstance() {
		if (instance == null) {
			instance = new FailLogRestoreManager();
		}
		return instance;
	}

	public static void start() {
		getInstance().startRestoreTimer();
	}

	public static void stop() {
		getInstance().stopRestoreTimer();
	}
	
	private boolean running = false;

	private void startRestoreTimer() {
		// Stopping first means a second call to start never leaves two timers scheduled.
		stopRestoreTimer();

		running = true;
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE
								.getPlugin();
						restoreTask = new FailLogRestoreAsyncTask(plugin);
						// A fresh task is created each tick because an AsyncTask can be executed
						// only once.
						restoreTask.execute((Void) null);
					}
				});
			}
		};

		timer = new Timer();

		// 일정 시간 간격으로 작동
		timer.schedule(timerTask, failRestorePeriod, failRestorePeriod);
	}

	private void stopRestoreTimer() {

		if (restoreTask != null) {
			// cancel(true) sets the flag the task checks between rows and may interrupt its
			// thread.
			restoreTask.cancel(true);
			restoreTask = null;
		}
		running = false;
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	public boolean isRunning() {
		return running;
	}
}
