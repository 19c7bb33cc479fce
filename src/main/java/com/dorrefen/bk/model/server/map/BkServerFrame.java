/*
 * Holds a rectangle as a size and an origin, each parsed by its own class from the nested
 * dictionaries under the size and origin keys. The factory creates the frame and fills it through
 * updateFromNSObject. A missing key leaves that part null, which BkServerTile.onCreate does not
 * tolerate for origin.
 */
package com.dorrefen.bk.model.server.map;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

// SERVER

@SuppressWarnings("all")
public class BkServerFrame {

	public BkServerSize size;
	public BkServerOrigin origin;

	public static BkServerFrame instantiateFromNSObject(NSObject pObject) {
		BkServerFrame data = new BkServerFrame();
		BkServerFrame.updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(BkServerFrame pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("size");
			if (child != null) {
				pData.size = BkServerSize.instantiateFromNSObject(child);
			}
			child = dictionary.get("origin");
			if (child != null) {
				pData.origin = BkServerOrigin.instantiateFromNSObject(child);
			}
		}
	}
}
