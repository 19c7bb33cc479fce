/*
 * Holds a list of canvas buildings read from a property list array. instantiateFromNSObject starts
 * an empty list and fills it through updateFromNSObject.
 */
package com.dorrefen.bk.util;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvas;

import java.util.ArrayList;

public class BuildingState extends ArrayList<HabitatCanvas.Building> {

	public static BuildingState instantiateFromNSObject(NSObject object) {
	    BuildingState data = new BuildingState();
		updateFromNSObject(data, object);
		return data;
	}
	
	public static void updateFromNSObject(BuildingState data, NSObject object) {
		// Anything but an array adds nothing, and elements are appended in array order without
		// clearing what the list already holds.
		if(object instanceof NSArray) {
			NSArray array = (NSArray)object;
			NSObject[] arrayParts = array.getArray();
			
			for(int j=0;j<arrayParts.length;j++) {
				data.add( HabitatCanvas.Building.instantiateFromNSObject(arrayParts[j]));
			}
		}
	}
}
