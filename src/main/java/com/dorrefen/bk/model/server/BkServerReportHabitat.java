/*
 * Holds the id, name and map coordinates of a habitat named in a report. updateFromNSObject fills
 * these from a property-list dictionary, and instantiateFromNSObject calls it on a fresh instance.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerReportHabitat implements IParseableObject{
	/**
	 * Neither parse method here assigns this field.
	 */
	public BkContext context;
	public int		id;
	public String	name;				
	public int		mapX;					
	public int		mapY;					
	
	@Override
	public void onCreate() {
		// Implementation left blank
	}

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {
		// Implementation left blank
	}
	
	public static BkServerReportHabitat instantiateFromNSObject(NSObject pObject) {
		BkServerReportHabitat instance = new BkServerReportHabitat();
		BkServerReportHabitat.updateFromNSObject(instance, pObject);
		return instance;
	}
	
	/**
	 * Only keys that are present are written, so a missing mapX or mapY leaves 0 on a new
	 * instance. A null or non-dictionary input leaves every field untouched.
	 */
	public static void updateFromNSObject(BkServerReportHabitat pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary)pObject;
			NSObject child;

			child = dict.get("id");
			if (child != null)  { pData.id = BkServerUtils.getIntFrom(child); }
			child = dict.get("name");
			if (child != null)  { pData.name = BkServerUtils.getStringFrom(child); }
			child = dict.get("mapX");
			if (child != null)  { pData.mapX = BkServerUtils.getIntFrom(child); }
			child = dict.get("mapY");
			if (child != null)  { pData.mapY = BkServerUtils.getIntFrom(child); }
		}
	}
}
