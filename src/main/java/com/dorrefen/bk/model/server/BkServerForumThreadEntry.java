/*
 * Holds one forum thread entry decoded from a property-list dictionary: instantiateFromNSObject
 * creates an empty instance and hands it to updateFromNSObject, which copies each recognised key
 * into the matching public field. Absent keys leave the field untouched, and input that is not an
 * NSDictionary leaves the whole instance as it was.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerForumThreadEntry implements IParseableObject {

	public String id;
	public int forumThread;
	public String content;
	public int author;
	public Date creationDate;
	public BkContext context;
	
	
	@Override
	public void onCreate() {
		// Override this to prepare this instance for an update.
	}

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {		
		// Override this to prepare your server data for use.
	}

	public static BkServerForumThreadEntry instantiateFromNSObject(NSObject pObject) {
		BkServerForumThreadEntry data = new BkServerForumThreadEntry();
		updateFromNSObject(data, pObject);
		return data;
	}

	/**
	 * Can be called again on an existing instance to apply a partial update: only keys present in
	 * pObject overwrite fields, so a missing "author" keeps its earlier value, or 0 on a fresh
	 * instance.
	 */
	public static void updateFromNSObject(BkServerForumThreadEntry pData, NSObject pObject) {
		if(pObject instanceof NSDictionary) {
			NSDictionary data = (NSDictionary)pObject;
			
			NSObject _id = data.get("id");
			if(_id != null) {
				pData.id = BkServerUtils.getStringFrom(_id);
			}
			
			NSObject _forumThread = data.get("forumThread");
			if(_forumThread != null) {
				pData.forumThread = BkServerUtils.getIntFrom(_forumThread);
			}
			
			NSObject _content = data.get("content");
			if(_content != null) {
				pData.content = BkServerUtils.getStringFrom(_content);
			}
			
			NSObject _author = data.get("author");
			if(_author != null) {
				pData.author = BkServerUtils.getIntFrom(_author);
			}
			
			NSObject _creationDate = data.get("creationDate");
			if(_creationDate != null) {
				pData.creationDate = BkServerUtils.getDateFrom(_creationDate);
			}
			
		}
	}

}
