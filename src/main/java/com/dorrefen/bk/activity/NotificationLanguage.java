/*
 * Reads the optional link, text and kill keys of a plist dictionary into public fields, converting
 * each through BkServerUtils.
 */
package com.dorrefen.bk.activity;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class NotificationLanguage {

	public boolean kill;
	public String link;
	public String text;

	public static NotificationLanguage instantiateFromNSObject(NSObject pObject) {
		NotificationLanguage data = new NotificationLanguage();
		updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(NotificationLanguage pData,
			NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject object = null;

			// A missing key leaves that field at its prior value, which on a fresh instance is
			// null for link and text and false for kill.
			object = dictionary.get("link");
			if (object != null) {
				pData.link = BkServerUtils.getStringFrom(object);
			}
			object = dictionary.get("text");
			if (object != null) {
				pData.text = BkServerUtils.getStringFrom(object);
			}
			object = dictionary.get("kill");
			if (object != null) {
				pData.kill = BkServerUtils.getBoolFrom(object);
			}
		}
	}
}
