package com.dorrefen.bk.net;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.engine.net.RequestResponse;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the server response of a route
 *
 */
public class BkServerWorldsResponse extends RequestResponse {

	/** List of the worlds in which the user is allowed to login */
	public List<BkServerWorld> loginConnectedWorlds = new ArrayList<BkServerWorld>();
	/** List of all worlds */
	public List<BkServerWorld> allAvailableWorlds = new ArrayList<BkServerWorld>();
	
	/** Whether the Facebook login switch is on */
	public boolean facebookLoginSwitchOn = false;
	/** Device token sent by the server */
	public String deviceToken = null;
	/** Bitmap of the enabled notifications */
	public int notificationEnabledBitmap = -1;
	/**
	 * Version of the server
	 */
	public String serverVersion;
	/**
	 * Create a response object.
	 * @param pObject the server response
	 */
	public static BkServerWorldsResponse instantiateFromNSObject(NSObject pObject) {
		// A field keeps its default when its key is absent or pObject is not a dictionary. The
		// lists stay empty, facebookLoginSwitchOn stays false and notificationEnabledBitmap stays
		// -1.
		BkServerWorldsResponse response = new BkServerWorldsResponse();

		RequestResponse.updateFromNSObject(response, pObject);
		
		if (pObject instanceof NSDictionary) {
			NSObject obj;

			NSDictionary dict = (NSDictionary) pObject;

			obj = dict.get("serverVersion");
			if (obj != null) {
				response.serverVersion = BkServerUtils.getStringFrom(obj);
			}
			
			obj = dict.get("facebookLoginSwitchOn");
			if (obj != null) {
				response.facebookLoginSwitchOn = BkServerUtils.getBoolFrom(obj);
			}
			
			obj = dict.get("deviceToken");
			if (obj != null) {
				response.deviceToken = BkServerUtils.getStringFrom(obj);
			}
			
			obj = dict.get("loginConnectedWorlds");
			if (null != obj) {
				// The value must be an NSArray, or the cast throws. Each element becomes one
				// world, in server order.
				NSArray na = (NSArray) obj;
				NSObject[] objs = na.getArray();
				for (int i= 0; i < objs.length; i++) {
					response.loginConnectedWorlds.add(BkServerWorld.instantiateFromNSObject(objs[i]));
				}
			}
			obj = dict.get("allAvailableWorlds");
			if (null != obj) {
				NSArray na = (NSArray) obj;
				NSObject[] objs = na.getArray();
				for (int i= 0; i < objs.length; i++) {
					response.allAvailableWorlds.add(BkServerWorld.instantiateFromNSObject(objs[i]));
				}
			}

			// The bitmap stays -1 when the key is absent, which is distinct from any set of bits
			// the server sends.
			obj = dict.get("notificationEnabledBitmap");
			if (obj != null) {
				response.notificationEnabledBitmap = BkServerUtils.getIntFrom(obj);
			}
		}

		return response;
	}
}
