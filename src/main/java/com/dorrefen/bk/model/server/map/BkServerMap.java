/*
 * Parses a map section: tileArray becomes a list with one BkServerTile per array element, and
 * frame becomes a BkServerFrame. Each tile runs its own onCreate while it is parsed, so a tile
 * lacking frame or origin makes this parse throw.
 */
package com.dorrefen.bk.model.server.map;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

// SERVER

@SuppressWarnings("all")
public class BkServerMap {

	public List<BkServerTile> tileArray;
	public BkServerFrame frame;

	public static BkServerMap instantiateFromNSObject(NSObject pObject) {
		BkServerMap data = new BkServerMap();
		BkServerMap.updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(BkServerMap pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("tileArray");
			if (child != null) {
				// Assumes the value is an NSArray whose elements are NSObject values; other types
				// throw ClassCastException.
				NSArray array = (NSArray) child;
				Object[] children = array.getArray();
				// calculate needed capacity
				pData.tileArray = new ArrayList<BkServerTile>(children.length);
				for (int i = 0; i < children.length; ++i) {
					// Tiles keep the order of the source array.
					pData.tileArray.add(BkServerTile.instantiateFromNSObject((NSObject) children[i]));
				}
			}
			child = dictionary.get("frame");
			if (child != null) {
				pData.frame = BkServerFrame.instantiateFromNSObject(child);
			}
		}
	}
}
