/*
 * Stores downloaded SMS in one SQLite table, with each row holding a category name, the message
 * text and a numeric version. insertSMS adds a row, getLatestVersion scans every row for the
 * highest version, and listSMS returns all rows as string triplets. Every public method catches
 * any Throwable and logs it, so callers never see an exception: a failed insert is silently
 * dropped, and a failed read returns a default or partial result.
 */
package com.dravato.apps.sms.messages.collection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadedSMSProvider extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "smsapp";
	private static final int DATABASE_VERSION = 1;
	private static final String SMS_TABLE_NAME = "favorites";
	// Column names...
	private static final String CAT_NAME = "catname";
	private static final String SMS_TEXT = "smstext";
	private static final String VERSION = "version";
	/**
	 * The table has no key or uniqueness constraint, so inserting the same SMS twice stores two
	 * rows.
	 */
	private static final String SMS_TABLE_CREATE = "CREATE TABLE "
			+ SMS_TABLE_NAME + " (" + CAT_NAME + " VARCHAR , " + SMS_TEXT
			+ " VARCHAR , " + VERSION + " INTEGER" + ")";
	private static final String TAG = DownloadedSMSProvider.class
			.getSimpleName();

	public DownloadedSMSProvider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Creating Table");
		db.execSQL(SMS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int n) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Insert a single SMS into the downloaded SMS list in DB.
	 */
	public void insertSMS(String catName, String smsText, String vers) {
		try {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(CAT_NAME, catName);
			contentValues.put(SMS_TEXT, smsText);
			// Long.valueOf throws for a null or non-numeric vers; the catch below then logs it and
			// no row is written. For example, "12" is stored as the integer 12.
			contentValues.put(VERSION, Long.valueOf(vers));
			getWritableDatabase().insert(SMS_TABLE_NAME, null,
					contentValues);
		} catch (Throwable t) {
			Log.i(TAG, "Error in inserting SMS", t);
		}
	}

	/**
	 * Get the latest version of SMS loaded.
	 */
	public long getLatestVersion() {
		// Stays -1 when the table is empty or the query fails, so any stored version of 0 or more
		// counts as newer.
		long latestVersion = -1;
		try {
			Cursor c = getReadableDatabase().query(SMS_TABLE_NAME,
					new String[] { VERSION }, null, null, null, null, null);
			// Every row is read and compared in Java, so the time grows with the number of stored
			// SMS.
			while (c.moveToNext()) {
				long currentVersion = c.getLong(0);
				if (currentVersion > latestVersion) {
					latestVersion = currentVersion;
				}
			}
			c.close();
			return latestVersion;
		} catch (Throwable e) {
			Log.i(TAG, "Error reading latest sms version");
			return latestVersion;
		}
	}

	/**
	 * List all SMS available in DB.
	 */
	public List<String[]> listSMS() {
		List<String[]> list = new ArrayList<String[]>();
		try {
			Cursor c = getReadableDatabase().query(SMS_TABLE_NAME,
					new String[] { CAT_NAME, SMS_TEXT, VERSION }, null, null,
					null, null, null);
			while (c.moveToNext()) {
				// The version column is read back as text, so a stored 12 comes out as "12".
				String[] smsTriplet = new String[] { c.getString(0),
						c.getString(1), c.getString(2) };
				list.add(smsTriplet);
			}
			c.close();
			return list;
		} catch (Throwable e) {
			Log.i(TAG, "Error reading listing downloaded sms");
			return list;
		}
	}

}
