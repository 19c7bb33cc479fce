/*
 * Maps a transit record from a property-list dictionary onto public fields, with
 * instantiateFromNSObject creating an instance and delegating to updateFromNSObject. Unlike the
 * condition class, this factory does not call onCreate. The int fields start at -1, so -1 marks a
 * key the dictionary lacked. The two maps are allocated up front and filled in place.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// SERVER

@SuppressWarnings("all")
public class BkServerTransit implements IParseableObject {

	public String id;
	/**
	 * Created eagerly so updateFromNSObject can fill it through BkServerUtils.fillMapOfIntIntFrom;
	 * when the key is absent it stays empty rather than null.
	 */
	public Map<Integer, Integer> unitDictionary = new HashMap<Integer, Integer>();
	public Map<Integer, Integer> resourceDictionary = new HashMap<Integer, Integer>();
	public int destinationHabitat = -1;
	public int sourceHabitat = -1;
	public Date destinationETA;
	public int transitType = -1;
	public int slowestUnitId = -1;
	/**
	 * Not set anywhere by the parsing code in this class.
	 */
	public BkContext context;

	public void onCreate() {
	}

	public void onUpdate(IParseableObject newInstance) {
	}

	public static BkServerTransit instantiateFromNSObject(NSObject pObject) {
		BkServerTransit data = new BkServerTransit();
		BkServerTransit.updateFromNSObject(data, pObject);
		return data;
	}

	/**
	 * Scalar fields are only overwritten when their key is present, so calling this on an existing
	 * instance keeps earlier values for keys the new dictionary lacks.
	 */
	public static void updateFromNSObject(BkServerTransit pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("id");
			if (child != null) {
				pData.id = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("unitDictionary");
			if (child != null) {
				// The cast throws ClassCastException if the value under this key is not a
				// dictionary.
				BkServerUtils.fillMapOfIntIntFrom((NSDictionary) child, pData.unitDictionary);
			}
			child = dictionary.get("resourceDictionary");
			if (child != null) {
				BkServerUtils.fillMapOfIntIntFrom((NSDictionary) child, pData.resourceDictionary);
			}
			child = dictionary.get("destinationHabitat");
			if (child != null) {
				pData.destinationHabitat = BkServerUtils.getIntFrom(child);
			}
			child = dictionary.get("sourceHabitat");
			if (child != null) {
				pData.sourceHabitat = BkServerUtils.getIntFrom(child);
			}
			child = dictionary.get("destinationETA");
			if (child != null) {
				pData.destinationETA = BkServerUtils.getDateFrom(child);
			}
			child = dictionary.get("transitType");
			if (child != null) {
				pData.transitType = BkServerUtils.getIntFrom(child);
			}
			child = dictionary.get("slowestUnitId");
			if (child != null) {
				pData.slowestUnitId = BkServerUtils.getIntFrom(child);
			}
		}
	}
}
