/*
 * Holds one discussion message parsed from a dictionary, whose identity rests on id alone. Parsing
 * fills id, creationDate, player and content from the keys that are present. equals and hashCode
 * compare only id, so two entries with the same id but different text count as equal in sets and
 * maps. onUpdate copies over only the fields the other instance actually carries.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.io.Serializable;
import java.util.Date;

public class BkServerDiscussionEntry implements Serializable, IParseableObject {
	public String id;
	public Date creationDate;
	/**
	 * -1 marks that no player key was parsed; onUpdate relies on this value to skip copying the
	 * player.
	 */
	public Integer player = -1;
	public String content;
	/* context reference */
	public BkContext context;

	public static BkServerDiscussionEntry instantiateFromNSObject(NSObject pObject) {
		BkServerDiscussionEntry instance = new BkServerDiscussionEntry();
		updateFromNSObject(instance, pObject);
		return instance;
	}

	public static void updateFromNSObject(BkServerDiscussionEntry pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject object = dictionary.get("id");
			if (object != null) {
				pData.id = BkServerUtils.getStringFrom(object);
			}
			object = dictionary.get("creationDate");
			if (object != null) {
				pData.creationDate = BkServerUtils.getDateFrom(object);
			}
			object = dictionary.get("player");
			if (object != null) {
				pData.player = BkServerUtils.getIntFrom(object);
			}
			object = dictionary.get("content");
			if (object != null) {
				pData.content = BkServerUtils.getStringFrom(object);
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With prime 31 and result 1, a null id gives 31 and any other id gives 31 +
		// id.hashCode(), consistent with equals comparing id only.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof BkServerDiscussionEntry)) return false;
		BkServerDiscussionEntry other = (BkServerDiscussionEntry) obj;
		if (id == null) {
			if (other.id != null) return false;
		} else if (!id.equals(other.id)) return false;
		return true;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {
		if (pParsedInstance instanceof BkServerDiscussionEntry) {
			BkServerDiscussionEntry other = (BkServerDiscussionEntry) pParsedInstance;
			if (other.id != null) id = other.id;
			if (other.content != null) content = other.content;
			if (other.creationDate != null) creationDate = other.creationDate;
			// The >= 0 test skips an entry whose player stayed at -1, so a partial update does not
			// overwrite a known player.
			if (other.player >= 0) player = other.player;
		}
	}
}
