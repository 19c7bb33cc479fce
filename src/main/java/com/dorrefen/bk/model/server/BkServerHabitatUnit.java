/*
 * Decodes one unit stack of a habitat from a property-list dictionary using the create-then-update
 * pattern: updateFromNSObject overwrites only fields whose keys are present and ignores
 * non-dictionary input.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerHabitatUnit implements IParseableObject {

	public String id;
	/**
	 * All int fields except amount start at -1, so a stack that never received "unitId",
	 * "sourceHabitat", "habitat" or "battleType" keeps a value distinct from 0; amount starts at
	 * 0.
	 */
	public int unitId = -1;
	public int amount;
	public int sourceHabitat = -1;
	public int habitat = -1;
	public int battleType = -1;
	

	public static BkServerHabitatUnit instantiateFromNSObject(NSObject pObject) {
		BkServerHabitatUnit data = new BkServerHabitatUnit();
		updateFromNSObject(data, pObject);
		return data;
	}

	/**
	 * Calling this on an existing instance merges an update. For example, a dictionary holding
	 * only "amount" changes the amount and keeps the earlier unitId and habitat.
	 */
	public static void updateFromNSObject(BkServerHabitatUnit pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary data = (NSDictionary) pObject;

			NSObject _id = data.get("id");
			if (_id != null) {
				pData.id = BkServerUtils.getStringFrom(_id);
			}

			NSObject _unitId = data.get("unitId");
			if (_unitId != null) {
				pData.unitId = BkServerUtils.getIntFrom(_unitId);
			}

			NSObject _amount = data.get("amount");
			if (_amount != null) {
				pData.amount = BkServerUtils.getIntFrom(_amount);
			}

			NSObject _sourceHabitat = data.get("sourceHabitat");
			if (_sourceHabitat != null) {
				pData.sourceHabitat = BkServerUtils.getIntFrom(_sourceHabitat);
			}

			NSObject _habitat = data.get("habitat");
			if (_habitat != null) {
				pData.habitat = BkServerUtils.getIntFrom(_habitat);
			}
			
			NSObject _battleType = data.get("battleType");
			if (_battleType != null) {
				pData.battleType = BkServerUtils.getIntFrom(_battleType);
			}
		}
	}

	@Override
	public void onCreate() {
		// Override this to prepare this instance for an update.
	}

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {
		// Override this to prepare your server data for use.
	}

}
