/*
 * Reads a dictionary into a diplomacy record with two integer fields and a string id, converting
 * each present key through BkServerUtils and leaving the fields of absent keys at their defaults
 * (0 for the ints, null for id); a non-dictionary input changes nothing.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerDiplomacy implements IParseableObject {
	/**
	 * Stays 0 when the key is absent, so a parsed 0 cannot be told apart from a missing value
	 * here.
	 */
	public int relationship;

	public int targetAlliance;

	public String id;

	public static BkServerDiplomacy instantiateFromNSObject(NSObject pObject) {
		BkServerDiplomacy instance = new BkServerDiplomacy();
		updateFromNSObject(instance, pObject);
		return instance;
	}

	public static void updateFromNSObject(BkServerDiplomacy pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject object = dictionary.get("relationship");
			if (object != null) {
				pData.relationship = BkServerUtils.getIntFrom(object);
			}
			object = dictionary.get("targetAlliance");
			if (object != null) {
				pData.targetAlliance = BkServerUtils.getIntFrom(object);
			}
			object = dictionary.get("id");
			if (object != null) {
				pData.id = BkServerUtils.getStringFrom(object);
			}
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {

	}
}
