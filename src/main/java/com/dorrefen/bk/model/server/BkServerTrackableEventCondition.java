/*
 * Builds a condition object from a property-list dictionary: instantiateFromNSObject makes an
 * empty instance, lets updateFromNSObject copy the value, identifier and comparison entries into
 * the public fields, then calls onCreate, which does nothing here. A key missing from the
 * dictionary leaves its field untouched. Input that is not a dictionary yields an instance with
 * all three fields null.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

// SERVER

@SuppressWarnings("all")
public class BkServerTrackableEventCondition implements IParseableObject {

	public String identifier;
	/**
	 * Boxed, so it stays null when the dictionary has no value key.
	 */
	public Integer value;
	public String comparison;

	public void onCreate() {
	}

	public void onUpdate(IParseableObject newInstance) {
	}

	public static BkServerTrackableEventCondition instantiateFromNSObject(NSObject pObject) {
		BkServerTrackableEventCondition data = new BkServerTrackableEventCondition();
		BkServerTrackableEventCondition.updateFromNSObject(data, pObject);
		data.onCreate();
		return data;
	}

	public static void updateFromNSObject(BkServerTrackableEventCondition pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("value");
			if (child != null) {
				pData.value = BkServerUtils.getIntFrom(child);
			}
			child = dictionary.get("identifier");
			if (child != null) {
				pData.identifier = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("comparison");
			if (child != null) {
				pData.comparison = BkServerUtils.getStringFrom(child);
			}
		}
	}
}
