/*
 * Reads width and height integers from a property-list dictionary, with the factory delegating to
 * updateFromNSObject. Missing keys, or input that is not a dictionary, leave both at 0.
 * BkServerFrame stores the result as its size.
 */
package com.dorrefen.bk.model.server.map;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

// SERVER

@SuppressWarnings("all")
public class BkServerSize {

	public int width;
	public int height;

	public static BkServerSize instantiateFromNSObject(NSObject pObject) {
		BkServerSize data = new BkServerSize();
		BkServerSize.updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(BkServerSize pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("width");
			if (child != null) {
				pData.width = BkServerUtils.getIntFrom(child);
			}
			child = dictionary.get("height");
			if (child != null) {
				pData.height = BkServerUtils.getIntFrom(child);
			}
		}
	}
}
