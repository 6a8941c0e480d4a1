/*
 * Keeps Google purchase records in a local SQLite table, google_purchase, with one row per order
 * id. insertOrUpdate writes a full row the first time an order is seen and afterwards changes only
 * its purchase step. The select methods build a where clause from an escaped literal and pass it
 * to selectQuery, which rebuilds PurchaseDbData objects from the rows. The public read and write
 * methods are synchronized on the helper, and each opens its own database handle and closes it
 * when done. A change of DB_VERSION drops and recreates the table, so the stored rows are
 * discarded.
 */
package jp.quatenex.common.android.billing.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;

public final class BillingDBHelper extends SQLiteOpenHelper {
	private static BillingLog log = new BillingLog("billing_plugin_google");
	private static final String DB_NAME = "billing_pref.db";
	private static final int DB_VERSION = 2;

	public BillingDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * order_id is the primary key, so a second insert with the same order id fails; insertOrUpdate
	 * checks for an existing row first for this reason.
	 */
	private void createTable(SQLiteDatabase db) {
		String query = "CREATE TABLE google_purchase (" + "order_id STRING PRIMARY KEY," + "product_id STRING,"
				+ "user_id STRING," + "confirm_url STRING," + "signed_data STRING," + "signature STRING,"
				+ "token STRING," + "iab_version STRING," + "consumable INTEGER," + "purchase_step INTEGER,"
				+ "purchase_time LONG);";

		db.execSQL(query);
	}

	private void dropTable(SQLiteDatabase db) {
		log.debug("DROP TABLE IF EXISTS google_purchase");
		db.execSQL("DROP TABLE IF EXISTS google_purchase");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change runs this, and it keeps no existing rows: the table is dropped and
		// then rebuilt empty.
		log.debug("drop table!!");
		db.execSQL("DROP TABLE IF EXISTS google_purchase");
		createTable(db);
	}

	/**
	 * Empties the table by dropping and recreating it. A SQLiteException is caught with no log, so
	 * the caller gets no sign of failure.
	 */
	public synchronized void deleteTable() {
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
			dropTable(db);
			createTable(db);
		} catch (SQLiteException e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	public synchronized void insertOrUpdate(PurchaseDbData data) {
		ConfirmInfoGoogleV3 ci = data.ci;
		int purchaseStep = data.purchaseStep;

		Cursor cursor;
		SQLiteDatabase db = null;
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
		// order id 12.3 gives order_id='12.3'. String.valueOf turns a null id into the text null,
		// which then matches only the literal 'null'.
		String where = String.format("%s=%s", "order_id",
				DatabaseUtils.sqlEscapeString(String.valueOf(ci.nhnOrderId)));

		try {
			db = getWritableDatabase();
			cursor = db.query("google_purchase",
					new String[] { "order_id" }, where,
					null, null, null, null);
		} catch (Exception e) {
			log.error("insertOrUpdate query error ", e);
			return;
		}

		// For an existing order only purchase_step changes. The other columns, including
		// purchase_time, keep the values from the first insert.
		if (cursor != null && cursor.getCount() > 0) {
			// update
			ContentValues update = new ContentValues();
			update.put("purchase_step", purchaseStep);

			db.update("google_purchase", update, where, null);

		} else {
			// insert
			ContentValues values = new ContentValues();

			values.put("order_id", ci.nhnOrderId);
			values.put("product_id", ci.productId);
			values.put("user_id", ci.userId);
			values.put("confirm_url", ci.url);
			values.put("signed_data", ci.signedData);
			values.put("signature", ci.signature);
			values.put("token", ci.purchaseToken);
			values.put("iab_version", ci.iabVersion);
			// Booleans are stored as 1 or 0. selectQuery reads any nonzero value back as true.
			values.put("consumable", ci.consumable ? 1 : 0);
			values.put("purchase_step", purchaseStep);
			// The timestamp is the local insert time in milliseconds since the epoch. It is not
			// taken from the purchase data.
			values.put("purchase_time", System.currentTimeMillis());

			try {
				// insertOrThrow raises an exception on a constraint failure instead of returning
				// -1. Here that exception is logged and swallowed.
				db.insertOrThrow("google_purchase", null, values);
			} catch (Exception e) {
				log.error("insertOrUpdate insert", e);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * If no row has this order id, nothing is deleted and no error is reported.
	 */
	public synchronized void deleteByOrderId(String orderId) {
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
			String where = String.format("%s=%s", "order_id",
					DatabaseUtils.sqlEscapeString(String.valueOf(orderId)));
			db.delete("google_purchase", where, null);

		} catch (SQLiteException e) {
			log.error("deleteByOrderId", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Several orders can share a product id, so the list may hold more than one entry.
	 */
	public synchronized ArrayList<PurchaseDbData> selectByProductId(String productId) {
		String where = String.format("%s=%s", "product_id",
				DatabaseUtils.sqlEscapeString(String.valueOf(productId)));
		return selectQuery(where);
	}

	public synchronized ArrayList<PurchaseDbData> selectByOrderId(String orderId) {
		String where = String.format("%s=%s", "order_id",
				DatabaseUtils.sqlEscapeString(String.valueOf(orderId)));
		return selectQuery(where);
	}

	public synchronized ArrayList<PurchaseDbData> selectAll() {
		return selectQuery(null);
	}

	/**
	 * A null where returns every row. where is passed as raw SQL, so callers must escape values
	 * themselves, as the select helpers do. A query error gives an empty list rather than an
	 * exception.
	 */
	public synchronized ArrayList<PurchaseDbData> selectQuery(String where) {
		ArrayList<PurchaseDbData> list = new ArrayList<PurchaseDbData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = getWritableDatabase();
			cursor = db.query("google_purchase", PurchaseColumns.COLUMNS, where, null, null, null, null);

		} catch (SQLiteException e) {
			log.error("selectQuery", e);
			return list;
		}

		if (cursor == null) {
			if (db != null) {
				db.close();
			}

			return list;
		}

		// Column indexes are looked up once by name before the loop, so the order of
		// PurchaseColumns.COLUMNS does not affect the mapping.
		int order_id = cursor.getColumnIndex("order_id");
		int product_id = cursor.getColumnIndex("product_id");
		int user_id = cursor.getColumnIndex("user_id");
		int purchase_step = cursor.getColumnIndex("purchase_step");
		int confirm_url = cursor.getColumnIndex("confirm_url");
		int signed_data = cursor.getColumnIndex("signed_data");
		int signature = cursor.getColumnIndex("signature");
		int iab_version = cursor.getColumnIndex("iab_version");
		int token = cursor.getColumnIndex("token");
		int consumable = cursor.getColumnIndex("consumable");
		int purchase_time = cursor.getColumnIndex("purchase_time");

		while (cursor.moveToNext()) {
			PurchaseDbData data = null;

			String orderId = cursor.getString(order_id);
			String productId = cursor.getString(product_id);
			String userId = cursor.getString(user_id);
			String url = cursor.getString(confirm_url);
			String signedData = cursor.getString(signed_data);
			String signatureData = cursor.getString(signature);
			// The payment gateway is not stored in the table. Every rebuilt record is tagged
			// GOOGLE.
			PG pg = PG.GOOGLE;
			String ver = cursor.getString(iab_version);
			String purchaseToken = cursor.getString(token);
			boolean isConsumable = cursor.getInt(consumable) == 0 ? false : true;

			ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(url,
					orderId, userId, signedData, signatureData, pg, ver,
					productId, purchaseToken, isConsumable);

			int purchaseStep = cursor.getInt(purchase_step);
			long purchaseTime = cursor.getLong(purchase_time);
			data = new PurchaseDbData(ci, purchaseStep, purchaseTime);

			list.add(data);
		}

		cursor.close();
		db.close();

		return list;
	}

	/**
	 * This is the projection used by selectQuery. It must name every column that the loop reads by
	 * name.
	 */
	final static class PurchaseColumns implements BaseColumns {
		public static final String COLUMNS[] = { "order_id",
				"product_id", "user_id",
				"confirm_url", "signed_data",
				"signature", "token", "iab_version",
				"consumable", "purchase_step",
				"purchase_time" };
	};

	/**
	 * A plain mutable holder; the no-argument constructor leaves the id and timestamp at zero and
	 * the JSON text null.
	 */
	public static class PurchasePrefData {
		public long notiId;
		public String notiJsonData;
		public long notiReadTimestamp;

		public PurchasePrefData() {
			super();
		}

		public PurchasePrefData(long notiId, String notiJsonData, long notiReadTimestamp) {
			super();

			this.notiId = notiId;
			this.notiJsonData = notiJsonData;
			this.notiReadTimestamp = notiReadTimestamp;
		}
	}
}
