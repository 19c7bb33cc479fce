/*
 * Parses a unit order. updateFromNSObject first lets BkServerOrder.updateFromNSObject read the
 * shared order fields, then reads the completion date, amount and unit id from the same object.
 * The factory returns the filled instance without calling onCreate. Missing keys leave the int
 * fields at 0 and the date null.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

// SERVER

/**
 * Order of units.
 */
@SuppressWarnings("all")
public class BkServerUnitOrder extends BkServerOrder {

	public Date nextUnitComplete;
	public int orderAmount;
	public int unitId;
	public BkContext context;

	public static BkServerUnitOrder instantiateFromNSObject(NSObject pObject) {
		BkServerUnitOrder data = new BkServerUnitOrder();
		BkServerUnitOrder.updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(BkServerUnitOrder pData, NSObject pObject) {
		// Called first so the base-class fields are read before the subclass fields from the same
		// object.
		BkServerOrder.updateFromNSObject(pData, pObject);
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("nextUnitComplete");
			if (child != null) {
				pData.nextUnitComplete = BkServerUtils.getDateFrom(child);
			}
			child = dictionary.get("orderAmount");
			if (child != null) {
				pData.orderAmount = BkServerUtils.getIntFrom(child);
			}
			child = dictionary.get("unitId");
			if (child != null) {
				pData.unitId = BkServerUtils.getIntFrom(child);
			}
		}
	}
}
