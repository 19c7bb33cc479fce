/*
 * Contract for a query run on an SQLiteDatabase that returns a Cursor and says whether it writes.
 */
package com.dorrefen.bk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseCommand {
	
	public Cursor execute(SQLiteDatabase database);
	
	public boolean isWritingQuery();
}
