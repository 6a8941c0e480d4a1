/*
 * Background job that replays purchases left unfinished in the local billing database.
 * doInBackground reads every stored row and routes it by purchaseStep. A step 3 row is confirmed
 * with the server and, if it is consumable, moved to step 4 and consumed. A step 4 row is
 * consumed, and a row at any other step is deleted. A row is deleted once its work succeeds. On
 * failure a fail log is sent, and the row is kept for the next run until it is older than
 * GoogleConfig.logDeleteTime. When the table is empty, the task stops FailLogRestoreManager, which
 * ends the periodic runs.
 */
package jp.quatenex.common.android.billing.google.bo;

import android.content.Context;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

/**
 * 
 * fail_log 에 있는 결제 미처리 상태를 복원시킨다.
 */
public class FailLogRestoreAsyncTask extends AsyncTask<Void, Void, Boolean>{

	private static BillingLog log = new BillingLog("billing_plugin_google");
	/**
	 * Stays null when the plugin has no context; doInBackground then returns false without
	 * touching the database.
	 */
	private BillingDBHelper dbHelper = null;
	BillingManagerGooglePlugin plugin;

	public FailLogRestoreAsyncTask(BillingManagerGooglePlugin plugin) {
		this.plugin = plugin;
		Context context = plugin.getContext();

		if (context != null) {
			dbHelper = new BillingDBHelper(context);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		log.debug("FailRestoreAsyncTask start ");

		if (dbHelper == null) {
			log.debug("FailRestoreAsyncTask dbHelper is null ");
			return false;
		}

		ArrayList<PurchaseDbData> list = dbHelper.selectAll();
		// An empty table means nothing is left to retry, so the periodic timer is stopped from
		// inside the task and the run reports true.
		if (list != null && list.size() == 0) {
			log.debug("FailedData size 0. stop FailLogRestoreManager");
			FailLogRestoreManager.stop();
			return true;
		}

		log.debug("FailedData cnt " + list.size());

		for (PurchaseDbData data : list) {
			ConfirmInfoGoogleV3 ci = data.ci;
			log.debug("restore Failed Data " + ci.productId);

			// Cancellation is checked before each row, so a cancel from FailLogRestoreManager.stop
			// leaves the remaining rows in the database untouched.
			if (!isCancelled()) {

				// 3: confirm 단계, 4: consume 단계
				switch (data.purchaseStep) {
				case 3:
					confirmRestoredData(data);
					break;
				case 4:
					consumeRestoredData(data);
					break;
				default:
					log.debug("unknown step. delete db data " + data);
					// Rows with an unrecognised step are removed so they aren't picked up again on
					// every run.
					dbHelper.deleteByOrderId(ci.nhnOrderId);
					break;
				}

			} else {
				log.debug("FailRestoreAsyncTask canceled");
				break;
			}
		}

		log.debug("FailRestoreAsyncTask end");
		return true;
	}
	
	private void confirmRestoredData(PurchaseDbData data){

		ConfirmInfoGoogleV3 ci = data.ci;

		if (isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		
		ConfirmAPIImpl confirmImpl = new ConfirmAPIImpl();
		ConfirmResult resultItem = confirmImpl.confirmPurchase(ci);

		log.debug("FailRestoreAsyncTask confirm " + resultItem);

		if (resultItem.isSucceed()) {
			// confirm 성공 시 consumable 상품들은 consume 처리한다.
			if (ci.consumable) {
				// The row is rewritten at step 4 before consuming, so if consumption fails or the
				// task is cancelled, the next run resumes at consume instead of confirming again.
				dbHelper.insertOrUpdate(new PurchaseDbData(
						ci, 4, data.time));
				consumeRestoredData(data);

			} else {
				// non consumable 상품인 경우 db data 만 삭제하고 종료한다.
				dbHelper.deleteByOrderId(ci.nhnOrderId);
			}

		} else {
			// 서버통신이 실패할 경우 일정 시간 이후로 로그정보를 삭제한다.
			PurchaseFailInfo info = createFailInfo(data);
			info.statusCode = String.valueOf(401);
			info.statusMsg = "FailLogRestore_confirm_fail";
			info.addExtraData(resultItem.errorCode, resultItem.message);
			
			BillingManager.getInstance().sendFailLog(info);

			// The row stays for a later retry unless it has already outlived logDeleteTime.
			deleteIfExpired(data);
		}
	}
	
	/**
	 * Fills the fields shared by both failure paths from the stored row; receipt is left empty,
	 * and callers add statusCode, statusMsg and extra data.
	 */
	private PurchaseFailInfo createFailInfo(PurchaseDbData data){
		PurchaseFailInfo info = new PurchaseFailInfo();
		info.issueTime = System.currentTimeMillis();
		info.userHash = data.ci.userId;
		info.orderId = data.ci.nhnOrderId;
		info.receipt = "";
		info.productId = data.ci.productId;
		info.confirmUrl = data.ci.url;
		info.pgCode = data.ci.pg.name();
		info.iabVersion = data.ci.iabVersion;

		return info;
	}

	/**
	 * A consumable row is deleted only when the consume call succeeds; a non-consumable row is
	 * simply deleted because there is nothing to consume.
	 */
	private void consumeRestoredData(PurchaseDbData data) {
		ConfirmInfoGoogleV3 ci = data.ci;

		if (isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		
		// consume
		if (ci.consumable) {
			IabResult result = plugin.consumePurchase(ci.productId,
					ci.purchaseToken);
			// consume api 성공인 경우 db data를 삭제한다.
			if (result.isSuccess()) {

				dbHelper.deleteByOrderId(ci.nhnOrderId);
				log.debug("FailRestoreAsyncTask consume success. delete db data " + ci.productId);

			} else {
				log.error("FailRestoreAsyncTask consume fail");
				
				// 서버통신이 실패할 경우 일정 시간 이후로 로그정보를 삭제한다.
				PurchaseFailInfo info = createFailInfo(data);
				info.statusCode = String.valueOf(523);
				info.statusMsg = "FailLogRestore_consume_fail";
				info.addExtraData(String.valueOf(result.getResponse()), result.getMessage());
				
				BillingManager.getInstance().sendFailLog(info);

				deleteIfExpired(data);

			}

		} else {
			log.debug("FailRestoreAsyncTask confirmFailData non consumable");
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}

	private void deleteIfExpired(PurchaseDbData data) {
		if (isExpired(data.time)) {
			log.debug("old data delete " + formatTime(data.time));
			ConfirmInfoGoogleV3 ci = data.ci;
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}

	private boolean isExpired(long time) {
		// Expired when the current time is past the stored time plus GoogleConfig.logDeleteTime;
		// for example, a row stored at 1,000 ms with a delete time of 5,000 ms expires only after
		// 6,000 ms.
		return (System.currentTimeMillis()) > time + GoogleConfig.logDeleteTime;
	}
	private String formatTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		String formatTime = sdf.format(date);
		return formatTime;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The helper reference is dropped after the run; the task isn't reused, because each timer
		// tick builds a new one.
		dbHelper = null;
		super.onPostExecute(result);
	}

}
