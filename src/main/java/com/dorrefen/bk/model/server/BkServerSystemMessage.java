/*
 * Holds one system message read from a property-list dictionary: instantiateFromNSObject makes an
 * empty instance, and updateFromNSObject copies the id, two dates, title and content for each key
 * present.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerSystemMessage implements IParseableObject {

	/**
	 * Neither parse method sets this field.
	 */
	public BkContext context;
	public String id;
	public Date lastReadDate;
	public Date lastEntryDate;
	public String title;
	public String content;

	@Override
	public void onCreate() {}
	@Override
	public void onUpdate(IParseableObject tParsedInstance) {}

	/**
	 * Does not call onCreate, which is empty here anyway.
	 */
	public static BkServerSystemMessage instantiateFromNSObject(NSObject object) {
		BkServerSystemMessage data = new BkServerSystemMessage();
		BkServerSystemMessage.updateFromNSObject(data, object);
		return data;
	}

	public static void updateFromNSObject(BkServerSystemMessage instance, NSObject object) {
		// A non-dictionary object leaves every field untouched, which is null on a fresh instance;
		// absent keys likewise keep their earlier values.
		if (object instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) object;
			NSObject member = null;
			member = dictionary.get("id");
			if (null != member) {
				instance.id = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("lastReadDate");
			if (null != member) {
				instance.lastReadDate = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("lastEntryDate");
			if (null != member) {
				instance.lastEntryDate = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("title");
			if (null != member) {
				instance.title = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("content");
			if (null != member) {
				instance.content = BkServerUtils.getStringFrom(member);
			}
		}
	}

}
