/*
 * Describes a game world parsed from a property-list dictionary, with nested Status and
 * BannedState objects, and supplies display text for bans. instantiateFromNSObject reads every key
 * itself, then calls onCreate, which parses the string id into the Integer identifier. That
 * identifier alone drives equals and hashCode, so two worlds with the same numeric id compare
 * equal whatever their other fields. getBanMessage and getBanTitle read banned and need it to be
 * set.
 */
package com.dorrefen.bk.model.server;

import android.text.format.DateFormat;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

// SERVER

@SuppressWarnings("all")
public class BkServerWorld implements IParseableObject {

	public String id;
	public String mapURL;
	public String url;
	public Status worldStatus;
	public Date lastLoginDate;
	public String name;
	public String country;
	public String language;
	public BannedState banned;

	/**
	 * Numeric form of id, set only by onCreate; it is the equality key.
	 */
	public Integer identifier;

	public void onCreate() {
		// Integer.parseInt throws NumberFormatException when id is null or not numeric, so a
		// dictionary without a numeric id makes instantiateFromNSObject throw; an id of "42" gives
		// identifier 42.
		this.identifier = Integer.parseInt(id);
	}

	public void onUpdate(IParseableObject newInstance) {
	}

	public static BkServerWorld instantiateFromNSObject(NSObject pObject) {
		BkServerWorld data = new BkServerWorld();
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject child;
			child = dictionary.get("id");
			if (child != null) {
				data.id = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("mapURL");
			if (child != null) {
				data.mapURL = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("url");
			if (child != null) {
				data.url = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("worldStatus");
			if (child != null) {
				data.worldStatus = Status.instantiateFromNSObject(child);
			}
			child = dictionary.get("lastLoginDate");
			if (child != null) {
				data.lastLoginDate = BkServerUtils.getDateFrom(child);
			}
			child = dictionary.get("name");
			if (child != null) {
				data.name = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("country");
			if (child != null) {
				data.country = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("language");
			if (child != null) {
				data.language = BkServerUtils.getStringFrom(child);
			}
			child = dictionary.get("banned");
			if (child != null) {
				data.banned = BannedState.instantiateFromNSObject(child);
			}
		}
		data.onCreate();
		return data;
	}

	/**
	 * Ban details for the world; each field stays null when its key is missing.
	 */
	public static class BannedState {

		public Integer warnLevel;
		public Date startBanDate;
		public Date endBanDate;
		public String banNote;

		public static BannedState instantiateFromNSObject(NSObject pObject) {
			BannedState data = new BannedState();
			if (pObject instanceof NSDictionary) {
				NSDictionary dictionary = (NSDictionary) pObject;
				NSObject child;
				child = dictionary.get("warnLevel");
				if (child != null) {
					data.warnLevel = BkServerUtils.getIntFrom(child);
				}
				child = dictionary.get("startBanDate");
				if (child != null) {
					data.startBanDate = BkServerUtils.getDateFrom(child);
				}
				child = dictionary.get("endBanDate");
				if (child != null) {
					data.endBanDate = BkServerUtils.getDateFrom(child);
				}
				child = dictionary.get("banNote");
				if (child != null) {
					data.banNote = BkServerUtils.getStringFrom(child);
				}
			}
			return data;
		}
	}

	/**
	 * Status code and text of the world, parsed the same way as BannedState.
	 */
	public static class Status {

		public Integer id;
		public String description;

		public static Status instantiateFromNSObject(NSObject pObject) {
			Status data = new Status();
			if (pObject instanceof NSDictionary) {
				NSDictionary dictionary = (NSDictionary) pObject;
				NSObject child;
				child = dictionary.get("id");
				if (child != null) {
					data.id = BkServerUtils.getIntFrom(child);
				}
				child = dictionary.get("description");
				if (child != null) {
					data.description = BkServerUtils.getStringFrom(child);
				}
			}
			return data;
		}
	}

	@Override
	public String toString() {
		// Returns the world name, which is null if the dictionary had no name key.
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only identifier, matching equals: a null identifier gives 31 * 1 + 0 = 31, an
		// identifier of 5 gives 31 + 5 = 36.
		result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also accepts subclasses of BkServerWorld.
		if (!(obj instanceof BkServerWorld))
			return false;
		BkServerWorld other = (BkServerWorld) obj;
		if (identifier == null) {
			if (other.identifier != null)
				return false;
		} else if (!identifier.equals(other.identifier))
			return false;
		return true;
	}

	/**
	 * Returns the suitable ban message for this world
	 *
	 * @param context
	 * @return String
	 */
	public String getBanMessage(BkContext context) {
		// Puts the ban note on the first line and a localized date range on the second; banned and
		// both ban dates must be set, and a null note prints as the text null.
		return this.banned.banNote + "\n"
			+ context.getString(R.string.active_from_x_to_x, //
				DateFormat.getDateFormat(context).format(this.banned.startBanDate), //
				DateFormat.getDateFormat(context).format(this.banned.endBanDate) //
			);
	}

	/**
	 * Returns the suitable ban title for this world
	 *
	 * @param context
	 * @return String
	 */
	public String getBanTitle(BkContext context) {
		String msg = "";
		// Unboxing throws NullPointerException if warnLevel is null; levels other than 1, 2 and 3
		// match no case and return the empty string.
		switch (this.banned.warnLevel.intValue()) {
		case 1:
			msg = context.getString(R.string.warning_for_world);
			break;
		case 2:
			msg = context.getString(R.string.temporarily_banned_from_world);
			break;
		case 3:
			msg = context.getString(R.string.banned_from_world);
			break;
		}
		return msg;
	}
}
