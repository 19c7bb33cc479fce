/*
 * Wraps an SQLite database that holds one TrackingEvent table of text id and value pairs. onCreate
 * must run before execute, because it builds the helper that execute relies on. Each command then
 * runs against a readable or writable handle, chosen by whether the command says it writes.
 */
package com.dorrefen.bk.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.util.BkLog;

public class BkSQLiteDatabase {

	/**
	 * Match the column names of the TrackingEvent table.
	 */
	public static final String KEY_TRACKING_ID = "id";
	public static final String KEY_TRACKING_VALUE = "value";

	private MySQLiteHelper mSqLiteHelper;

	private static class MySQLiteHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "localization.db";
		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade for existing databases.
		 */
		private static final int DATABASE_VERSION = 1;

		private static final String TABLE_TRACKING_CREATE = "CREATE TABLE TrackingEvent (id TEXT PRIMARY KEY, value TEXT NOT NULL);";

		public MySQLiteHelper(Context pContext, String pName, SQLiteDatabase.CursorFactory pFactory, int pVersion) {
			super(pContext, pName, pFactory, pVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase pDatabase) {
			pDatabase.execSQL(TABLE_TRACKING_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {
			BkLog.w(MySQLiteHelper.class.getName(), "Upgrading database from version " + pOldVersion + "  to " + pNewVersion);
			// Upgrading drops the table and recreates it, so stored tracking rows are lost.
			pDatabase.execSQL("DROP TABLE IF EXISTS TrackingEvent");
			onCreate(pDatabase);
		}
	}

	public void onCreate(BkContext pContext) {
		mSqLiteHelper = new MySQLiteHelper(pContext, MySQLiteHelper.DATABASE_NAME, null, MySQLiteHelper.DATABASE_VERSION);
	}

	public void onDestroy() {
		// Nothing needs to be cleaned up
	}

	public Cursor execute(IDatabaseCommand pCommand) {
		SQLiteDatabase db;
		if (pCommand.isWritingQuery()) {
			try {
				// If a writable handle cannot be opened, the command still runs on a readable one.
				db = mSqLiteHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				db = mSqLiteHelper.getReadableDatabase();
			}
		} else {
			db = mSqLiteHelper.getReadableDatabase();
		}

		return pCommand.execute(db);
	}

}
