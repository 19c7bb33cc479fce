/*
 * Builds a map from language key to NotificationLanguage out of a plist dictionary, with each
 * entry's value parsed by NotificationLanguage, and looks a notification up by language with an
 * English fallback.
 */
package com.dorrefen.bk.activity;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NotificationInfo {

	public HashMap<String, NotificationLanguage> notificationLanguages = new HashMap<String, NotificationLanguage>();

	public static NotificationInfo instantiateFromNSObject(NSObject pObject) {
		NotificationInfo data = new NotificationInfo();
		updateFromNSObject(data, pObject);
		return data;
	}

	public static void updateFromNSObject(NotificationInfo pData,
			NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;

			// load languages
			Set<Map.Entry<String, NSObject>> entrySet = dictionary.entrySet();
			// Replaces the map rather than merging, so keys from an earlier load are dropped;
			// input that is not a dictionary leaves the old map untouched.
			pData.notificationLanguages = new HashMap<String, NotificationLanguage>(
					dictionary.count());
			for (Map.Entry<String, NSObject> entry : entrySet) {
				pData.notificationLanguages.put(entry.getKey(),
						NotificationLanguage.instantiateFromNSObject(entry
								.getValue()));
			}
		}
	}

	/**
	 * @param pLang
	 *            - country code
	 * @return en (english) when there is no message for pLang otherwise the
	 *         specific message
	 */
	public NotificationLanguage getNotification(String pLang) {
		// Lookup order is the exact key, then "en", then null; with keys en and de, "fr" yields
		// the en entry, and with only de it yields null.
		if (this.notificationLanguages.containsKey(pLang)) {
			return this.notificationLanguages.get(pLang);
		} else if (this.notificationLanguages.containsKey("en")) {
			return this.notificationLanguages.get("en");
		} else {
			return null;
		}
	}
}
