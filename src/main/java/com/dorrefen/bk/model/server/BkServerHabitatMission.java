/*
 * Decodes a habitat mission order. It first runs BkServerOrder's shared parser for the common
 * order fields, then reads "missionId" and "durationInSeconds" from the same dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerHabitatMission extends BkServerOrder {

	public int missionId;
	public int durationInSeconds;
	public BkContext context;

	public static BkServerHabitatMission instantiateFromNSObject(NSObject pObject) {
		BkServerHabitatMission data = new BkServerHabitatMission();
		updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(BkServerHabitatMission pData, NSObject pObject) {
		// Must run first so the base fields, such as complete, durationFactor and id, are filled.
		// It also does nothing for non-dictionary input, just like the check below.
		BkServerOrder.updateFromNSObject(pData, pObject);
		if (pObject instanceof NSDictionary) {
			NSDictionary data = (NSDictionary) pObject;

			NSObject _missionId = data.get("missionId");
			if (_missionId != null) {
				pData.missionId = BkServerUtils.getIntFrom(_missionId);
			}

			NSObject _durationInSeconds = data.get("durationInSeconds");
			if (_durationInSeconds != null) {
				pData.durationInSeconds = BkServerUtils.getIntFrom(_durationInSeconds);
			}

		}
	}

}
