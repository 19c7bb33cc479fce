/*
 * Maps string keys to string-to-integer maps parsed from a property list dictionary.
 */
package com.dorrefen.bk.model;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.server.helper.MapStringInteger;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BattleValues extends HashMap<String, MapStringInteger> {
	public BattleValues() {
		super();
	}

	public BattleValues(int pCapacity) {
		super(pCapacity);
	}

	public BattleValues(Map<? extends String, ? extends MapStringInteger> pMap) {
		super(pMap);
	}

	public static BattleValues instantiateFromNSObject(NSObject pObject) {
		final BattleValues data = new BattleValues();
		updateFromNSObject(data, pObject);
		return data;
	}

	/**
	 * Does nothing unless the object is an NSDictionary, and each entry value must itself be an
	 * NSDictionary or the cast throws ClassCastException. An existing key is replaced by the new
	 * inner map, while other keys already in pData stay.
	 */
	public static void updateFromNSObject(BattleValues pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			final NSDictionary dictionary = (NSDictionary) pObject;
			final Set<Map.Entry<String, NSObject>> entrySet = dictionary.entrySet();
			for (Map.Entry<String, NSObject> entry : entrySet) {
				NSDictionary value = (NSDictionary) entry.getValue();
				// Sized to the entry count before BkServerUtils fills it.
				MapStringInteger map = new MapStringInteger(value.count());
				BkServerUtils.fillMapOfStringIntFrom(value, map);
				pData.put(entry.getKey(), map);
			}
		}
	}

}
