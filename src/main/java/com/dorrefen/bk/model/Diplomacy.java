/*
 * Represents this side's relation to one other alliance, built from a BkServerDiplomacy record in
 * two separate steps. onUpdate copies the id and the integer relationship, and updateRelationship
 * resolves the target alliance.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.server.BkServerDiplomacy;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

public class Diplomacy implements IParseableObject, IDatabaseChanged {
	// My relationship to the target alliance
	private int relationship;
	private PublicAlliance targetAlliance;

	private String id;

	public void onCreate() {
	}

	public void updateRelationship(IDatabase database, IParseableObject pParseable) {
		if (pParseable instanceof BkServerDiplomacy) {
			BkServerDiplomacy parseable = (BkServerDiplomacy) pParseable;
			// Looks up the alliance by the record's reference; records of any other type leave the
			// target unchanged.
			this.targetAlliance = database.getAlliance(parseable.targetAlliance);
		}
	}

	public void onUpdate(IParseableObject parseable) {
		if (parseable instanceof BkServerDiplomacy) {
			BkServerDiplomacy serverDiplomacy = (BkServerDiplomacy) parseable;
			this.id = serverDiplomacy.id;
			this.relationship = serverDiplomacy.relationship;
		}

	}

	/**
	 * @return the relationship
	 */
	public int getRelationship() {
		return this.relationship;
	}

	/**
	 * @return the target alliance
	 */
	public PublicAlliance getTargetAlliance() {
		return this.targetAlliance;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}

}
