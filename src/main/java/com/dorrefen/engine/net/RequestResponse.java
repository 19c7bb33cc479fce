package com.dorrefen.engine.net;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

/**
 * Response envelope: an optional client command plus info and touchDate strings.
 */
public class RequestResponse {
	public ClientCommand clientCommand;
	public String info;
	public String touchDate;
	
	/**
	 * instantiate a new RequestResponse object and initialize it with the data sent by the server
	 * 
	 * @param pObject	NSObject dictionary with the RequestResponse data sent from the server.
	 * @return	RequestResponse object with the data sent from the server.
	 */
	public static RequestResponse instantiateFromNSObject(NSObject pObject) {
		RequestResponse data = new RequestResponse();
		updateFromNSObject(data, pObject);
		return data;
	}
	
	/**
	 * Update the RequestResponse with the information sent from the server.
	 * 
	 * @param pData		RequestResponse to update.
	 * @param pObject	NSObject dictionary with the RequestResponse data sent from the server.
	 */
	public static void updateFromNSObject(RequestResponse pData, NSObject pObject) {
		// Input that is not a dictionary leaves pData unchanged. Absent keys keep their existing
		// values.
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject field;

			field = dictionary.get("clientCommand");
			if (field != null) {
				// Replaces any existing clientCommand with a new object instead of updating it in
				// place.
				pData.clientCommand = ClientCommand.instantiateFromNSObject(field);
			}

			field = dictionary.get("info");
			if (field != null) {
				pData.info = BkServerUtils.getStringFrom(field);
			}

			field = dictionary.get("touchDate");
			if (field != null) {
				pData.touchDate = BkServerUtils.getStringFrom(field);
			}
		}
	}
}
