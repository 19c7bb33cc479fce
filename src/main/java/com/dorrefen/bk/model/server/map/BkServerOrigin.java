/*
 * Reads the x and y integers of a point from a property-list dictionary through
 * BkServerUtils.getIntFrom, with the factory delegating to updateFromNSObject. Missing keys, or
 * input that is not a dictionary, leave the coordinates at 0. BkServerTile builds its id from
 * these two values.
 */
package com.dorrefen.bk.model.server.map;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

// SERVER

@SuppressWarnings("all")
public class BkServerOrigin {

	public int x;
	public int y;

	public static BkServerOrigin instantiateFromNSObject(NSObject pObject) {
		BkServerOrigin data = new BkServerOrigin();
		BkServerOrigin.updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(BkServerOrigin pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("x");
			if (child != null) {
				pData.x = BkServerUtils.getIntFrom(child);
			}
			child = dictionary.get("y");
			if (child != null) {
				pData.y = BkServerUtils.getIntFrom(child);
			}
		}
	}
}
