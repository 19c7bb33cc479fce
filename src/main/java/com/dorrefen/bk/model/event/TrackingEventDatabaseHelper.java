/*
 * Stores text values keyed by id in a SQLite table named TrackingEvent and reads them back. Each
 * database action is wrapped in an IDatabaseCommand and run through the context's sqlDatabase.
 */
package com.dorrefen.bk.model.event;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.IDatabaseCommand;

import java.util.Map;

public class TrackingEventDatabaseHelper {
	
	private class FillTrackingEventTableCommand implements IDatabaseCommand {
		private Map<String, String> mStringMap;
		
		public FillTrackingEventTableCommand(Map<String, String> mStringMap) {
			super();
			this.mStringMap = mStringMap;
		}

		public Cursor execute(SQLiteDatabase db) {
			// All existing rows are removed first, so afterwards the table holds only the given
			// map's entries; the delete runs before the transaction begins.
			db.delete("TrackingEvent", null, null);
			final String insertQuery = "INSERT OR REPLACE INTO " 
				+ "TrackingEvent" + " ( "
				+ "id" + ", "
				+ "value" + ") VALUES "
				+ "( ?, ? )";
			
			// One compiled statement inside one transaction is reused for every row, and its
			// bindings are cleared between inserts.
			db.beginTransaction();
			SQLiteStatement statement = db.compileStatement(insertQuery);
			
			for (Map.Entry<String, String> entry : mStringMap.entrySet()) {
				statement.bindString(1,  entry.getKey());
				statement.bindString(2,  entry.getValue());
				statement.executeInsert();
				statement.clearBindings();
			}
			statement.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			return null;
		}

		public boolean isWritingQuery() {
			return true;
		}
	}
	
	private class QueryTrackingEventKeyCommand implements IDatabaseCommand {
		private String mKey;
		
		public QueryTrackingEventKeyCommand(final String key) {
			super();
			mKey = key;
		}

		public Cursor execute(final SQLiteDatabase db) {
			Cursor c = db.rawQuery(
				"SELECT " + "value" 
			+ " FROM " + "TrackingEvent" 
			+ " WHERE " + "id" + " = ? "
			+ ";", new String[]{mKey});
			return c;
		}

		public boolean isWritingQuery() {
			return false;
		}

		public void setKey(String key) {
			mKey = key;
		}
	}

	
	/**
	 * One query command is kept and reused; only its key changes per call.
	 */
	private QueryTrackingEventKeyCommand mQueryTrackingEventKeyCommand;

	public String getTranslationForKey(final String key, final BkContext context) {
		if (mQueryTrackingEventKeyCommand == null) {
			mQueryTrackingEventKeyCommand = new QueryTrackingEventKeyCommand(key);
		}
		else {
			mQueryTrackingEventKeyCommand.setKey(key);
		}
		
		IDatabaseCommand command = mQueryTrackingEventKeyCommand;
		Cursor cursor = context.sqlDatabase.execute(command);
		int valueColumnIndex = cursor.getColumnIndex("value");
		String value = null;
		// If several rows match, the last one read wins; with no match the result is null.
		while(cursor.moveToNext()) {
			value = cursor.getString(valueColumnIndex);
		}
		cursor.close();
		return value;
	}
	
	/**
	 * Replaces the table's contents with the map's entries.
	 */
	public void dropAndFillTableWithValues(Map<String, String> map, final BkContext context) {
		final IDatabaseCommand command = new FillTrackingEventTableCommand(map);
		context.sqlDatabase.execute(command);
	}
	
}
