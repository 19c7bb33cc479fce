/*
 * Carries one reservation record, with ids, two dates, a status and a clash flag, parsed from a
 * property-list dictionary. instantiateFromNSObject builds a blank instance and delegates to
 * updateFromNSObject. That method copies each present key through a BkServerUtils converter, and
 * absent keys leave the field as it was.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerReservation implements IParseableObject {
	/**
	 * Neither parse method here assigns this field.
	 */
	public BkContext	context;
	public int			id;
	public int			player;
	public Date			reservationDate;
	public Date			expirationDate;
	public int			status;
	public int			habitat;
	/**
	 * Defaults to false, so a record without a hasClash key reads as having no clash.
	 */
	public boolean		hasClash;

	@Override
	public void onCreate() {
		// Implementation left blank
	}

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {
		// Implementation left blank
	}

	public static BkServerReservation instantiateFromNSObject(NSObject pObject) {
		BkServerReservation instance = new BkServerReservation();
		BkServerReservation.updateFromNSObject(instance, pObject);
		return instance;
	}

	/**
	 * Can also refresh an existing instance: fields whose keys appear are overwritten and the rest
	 * keep their earlier values. A null or non-dictionary pObject changes nothing.
	 */
	public static void updateFromNSObject(BkServerReservation pData,
			NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) pObject;
			NSObject child;

			child = dict.get("id");
			if (child != null) {
				pData.id = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("player");
			if (child != null) {
				pData.player = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("reservationDate");
			if (child != null) {
				pData.reservationDate = BkServerUtils.getDateFrom(child);
			}
			child = dict.get("expirationDate");
			if (child != null) {
				pData.expirationDate = BkServerUtils.getDateFrom(child);
			}
			child = dict.get("status");
			if (child != null) {
				pData.status = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("habitat");
			if (child != null) {
				pData.habitat = BkServerUtils.getIntFrom(child);
			}
			child = dict.get("hasClash");
			if (child != null) {
				pData.hasClash = BkServerUtils.getBoolFrom(child);
			}
		}
	}
}
