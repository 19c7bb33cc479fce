package com.dorrefen.engine.net;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.io.Serializable;

/**
 * Server instruction read from a plist dictionary. action is a bit mask of the flag constants,
 * which can be combined.
 */
public class ClientCommand implements Serializable{

	private static final long serialVersionUID = 312289461982534662L;

	/** Display a dialog with the message */
	public static final int DISPLAY_DIALOG = 1;

	/** update the player's session object */
	public static final int UPDATE_SESSION = 2;

	/** Log out the player */
	public static final int LOGOUT = 4;

	/** Clear cached data */
	public static final int CLEAR_CACHES = 8;

	/**
	 * localization necessary
	 */
	public boolean isLocalized = false;

	/**
	 * message to send in dialog
	 */
	public String message;

	/**
	 * sender has to handle action
	 */
	public int action = 0;

	/**
	 * Check if the client should display a dialog and message based on the action variable.
	 * 
	 * @return
	 * 		True if the client should display a dialog.
	 */
	public boolean shouldDisplayDialog() {
		// Each check tests one bit. Example: action 5 is DISPLAY_DIALOG | LOGOUT, so both
		// shouldDisplayDialog and shouldLogOut return true.
		return (this.action & DISPLAY_DIALOG) != 0;
	}

	/**
	 * Check if the client should update the session based on the action variable.
	 * 
	 * @return
	 * 		True if the client should update the session.
	 */
	public boolean shouldUpdateSession() {
		return (this.action & UPDATE_SESSION) != 0;
	}

	/**
	 * Check if the client should log out based on the action variable.
	 * 
	 * @return
	 * 		True if the client should log out.
	 */
	public boolean shouldLogOut() {
		return (this.action & LOGOUT) != 0;
	}

	/**
	 * Check if the client should remove the cached data based on the action variable.
	 * 
	 * @return
	 * 		True if the client should clear the cached data.
	 */
	public boolean shouldClearCachedData() {
		return (this.action & CLEAR_CACHES) != 0;
	}



	/**
	 * instantiate a new ClientCommand object and initialize it with the data sent by the server
	 * 
	 * @param pObject	NSObject dictionary with the ClientCommand data sent from the server.
	 * @return	ClientCommand object with the data sent from the server.
	 */
	public static ClientCommand instantiateFromNSObject(NSObject pObject) {
		ClientCommand data = new ClientCommand();
		updateFromNSObject(data, pObject);
		return data;
	}
	
	/**
	 * Update the ClientCommand with the information sent from the server.
	 * 
	 * @param pData		ClientCommand to update.
	 * @param pObject	NSObject dictionary with the ClientCommand data sent from the server.
	 */
	public static void updateFromNSObject(ClientCommand pData, NSObject pObject) {
		// Input that is not a dictionary leaves pData unchanged. Absent keys keep their current
		// values, so the defaults (not localized, action 0) remain.
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject field;

			field = dictionary.get("message");
			if (field != null) {
				pData.message = BkServerUtils.getStringFrom(field);
			}

			field = dictionary.get("isLocalized");
			if (field != null) {
				pData.isLocalized = BkServerUtils.getBoolFrom(field);
			}

			field = dictionary.get("action");
			if (field != null) {
				pData.action = BkServerUtils.getIntFrom(field);
			}
		}
	}
}
