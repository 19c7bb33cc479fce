/*
 * Parses one map tile: its habitat ids into an integer list and its frame into a BkServerFrame.
 * instantiateFromNSObject runs updateFromNSObject and then onCreate, which replaces any parsed id
 * with one built from the frame origin. That order matters because onCreate needs frame and
 * frame.origin to be set.
 */
package com.dorrefen.bk.model.server.map;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.List;

// SERVER

@SuppressWarnings("all")
public class BkServerTile implements IParseableObject {

	public String id;
	public List<Integer> habitatArray;
	public BkServerFrame frame;
	public BkContext context;

	public void onCreate() {
		// Overrides the id read from the dictionary; an origin at x 3, y 7 gives "3_7". A null
		// frame or origin throws NullPointerException.
		this.id = frame.origin.x + "_" + frame.origin.y;
	}

	public void onUpdate(IParseableObject newInstance) {
	}

	public static BkServerTile instantiateFromNSObject(NSObject pObject) {
		BkServerTile data = new BkServerTile();
		BkServerTile.updateFromNSObject(data, pObject);
		data.onCreate();
		return data;
	}

	public static void updateFromNSObject(BkServerTile pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("id");
			if (child != null) {
				pData.id = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("habitatArray");
			if (child != null) {
				NSArray array = (NSArray) child;
				// Sized to the array count before BkServerUtils.fillListOfIntFrom adds the values.
				pData.habitatArray = new ArrayList<Integer>(array.count());
				BkServerUtils.fillListOfIntFrom(array, pData.habitatArray);
			}
			child = dictionary.get("frame");
			if (child != null) {
				pData.frame = BkServerFrame.instantiateFromNSObject(child);
			}
		}
	}
}
