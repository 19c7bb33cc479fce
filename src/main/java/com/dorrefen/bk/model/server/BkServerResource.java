/*
 * Represents one resource's amount, storage and generation figures and its last update time,
 * parsed from a property-list dictionary. instantiateFromNSObject creates an instance, and
 * updateFromNSObject copies each key that is present through a BkServerUtils converter.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerResource implements IParseableObject {
	public BkContext	context;
	/**
	 * amount, storeAmount and generateAmount start at -1 rather than 0, so when their keys are
	 * missing a reader sees -1. A missing resourceId stays 0.
	 */
	public int			amount			= -1;
	public int			resourceId;
	public int			storeAmount		= -1;
	public int			generateAmount	= -1;
	public Date			lastUpdate;

	@Override
	public void onCreate() {
		// Implementation left blank
	}

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {
		// Implementation left blank
	}

	public static BkServerResource instantiateFromNSObject(NSObject pObject) {
		BkServerResource instance = new BkServerResource();
		BkServerResource.updateFromNSObject(instance, pObject);
		return instance;
	}

	/**
	 * A null or non-dictionary pObject leaves pData unchanged, including the -1 defaults, and
	 * lastUpdate stays null when its key is absent.
	 */
	public static void updateFromNSObject(BkServerResource pData,
			NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) pObject;
			NSObject child;

			child = dict.get("amount");
			if (child != null) {
				pData.amount = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("resourceId");
			if (child != null) {
				pData.resourceId = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("storeAmount");
			if (child != null) {
				pData.storeAmount = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("generateAmount");
			if (child != null) {
				pData.generateAmount = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("lastUpdate");
			if (child != null) {
				pData.lastUpdate = BkServerUtils.getDateFrom(child);
			}
		}
	}
}
