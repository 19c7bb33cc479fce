package com.dorrefen.bk.model.server;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.engine.parsing.IParseableObject;

/**
 * Receives the database together with a parsed object whose relationships get updated.
 */
public interface IDatabaseChanged {

	/**
	 * @param db
	 *            reference to the Database
	 * @param data
	 *            reference to a Parsed object
	 */
	public void updateRelationship(IDatabase db, IParseableObject data);
}
