/*
 * Parses a trackable event from a property-list dictionary into public fields. They cover its
 * definition (name, conditions, reward maps, limits, client display info) and per-player progress
 * (remaining conditions, completion time and count, success). instantiateFromNSObject runs
 * updateFromNSObject and then onCreate. onCreate fills in eventName from id when the data
 * describes only a definition. Conditions and client info are parsed through their own
 * instantiateFromNSObject methods.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BkServerTrackableEvent implements IParseableObject {
	/**
	 * Neither parse method sets this field.
	 */
	public BkContext context;
	public String id;
	public String eventName;
	public boolean requiresAllConditions;
	public Date deadline;
	public Date playerDeadline;
	/**
	 * Boxed, so it stays null when "timeLimitSeconds" is absent; a present value is autoboxed from
	 * getIntFrom.
	 */
	public Integer timeLimitSeconds;
	public List<BkServerTrackableEventCondition> conditions;
	public Map<String, Integer> rewards;
	public Map<String, Integer> rewardsOnFailure;
	/**
	 * Starts at -1 and keeps it when "completionLimit" is not sent.
	 */
	public int completionLimit = -1;
	public boolean canSkip;
	public BkServerTrackableEventClientInfo clientInfo;

	public Map<String, Integer> remainingConditions;
	public Date completedAt;
	public int completionCount;

	public boolean success;

	public static BkServerTrackableEvent instantiateFromNSObject(NSObject object) {
		BkServerTrackableEvent data = new BkServerTrackableEvent();
		BkServerTrackableEvent.updateFromNSObject(data, object);
		// onCreate must run after the whole parse because it compares eventName with id, and id is
		// read late in updateFromNSObject.
		data.onCreate();
		return data;
	}

	/**
	 * A non-dictionary object changes nothing. Absent keys keep their earlier values, except
	 * completionCount, and lists and maps that are present are replaced rather than merged.
	 */
	public static void updateFromNSObject(BkServerTrackableEvent instance, NSObject object) {
		if (object instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) object;
			NSObject member = null;
			member = dictionary.get("eventName");
			if (null != member) {
				instance.eventName = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("requiresAllConditions");
			if (null != member) {
				instance.requiresAllConditions = BkServerUtils.getBoolFrom(member);
			}
			member = dictionary.get("deadline");
			if (null != member) {
				instance.deadline = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("timeLimitSeconds");
			if (null != member) {
				instance.timeLimitSeconds = BkServerUtils.getIntFrom(member);
			}

			member = dictionary.get("conditions");
			if (null != member) {
				// Conditions are added in server order, each parsed by
				// BkServerTrackableEventCondition; a non-array value throws ClassCastException at
				// the cast.
				NSArray array = (NSArray) member;
				instance.conditions = new ArrayList<BkServerTrackableEventCondition>(array.count());
				NSObject[] memberArray = array.getArray();
				for (NSObject item : memberArray) {
					instance.conditions.add(BkServerTrackableEventCondition.instantiateFromNSObject(item));
				}
			}
			member = dictionary.get("rewards");
			if (null != member) {
				NSDictionary dictionary1 = (NSDictionary) member;
				instance.rewards = new HashMap<String, Integer>(dictionary1.count());
				// Each reward map is sized with the dictionary count and filled by
				// fillMapOfStringIntFrom; rewardsOnFailure and remainingConditions are read the
				// same way.
				BkServerUtils.fillMapOfStringIntFrom(dictionary1, instance.rewards);
			}
			member = dictionary.get("rewardsOnFailure");
			if (null != member) {
				NSDictionary dictionary1 = (NSDictionary) member;
				instance.rewardsOnFailure = new HashMap<String, Integer>(dictionary1.count());
				BkServerUtils.fillMapOfStringIntFrom(dictionary1, instance.rewardsOnFailure);
			}
			member = dictionary.get("completionLimit");
			if (null != member) {
				instance.completionLimit = BkServerUtils.getIntFrom(member);
			}
			member = dictionary.get("canSkip");
			if (null != member) {
				instance.canSkip = BkServerUtils.getBoolFrom(member);
			}
			member = dictionary.get("clientInfo");
			if (null != member) {
				instance.clientInfo = BkServerTrackableEventClientInfo.instantiateFromNSObject(member);
			}
			member = dictionary.get("id");
			if (null != member) {
				instance.id = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("playerDeadline");
			if (null != member) {
				instance.playerDeadline = BkServerUtils.getDateFrom(member);
			}

			member = dictionary.get("remainingConditions");
			if (null != member) {
				NSDictionary dictionary1 = (NSDictionary) member;
				instance.remainingConditions = new HashMap<String, Integer>(dictionary1.count());
				BkServerUtils.fillMapOfStringIntFrom(dictionary1, instance.remainingConditions);
			}
			member = dictionary.get("completedAt");
			if (null != member) {
				instance.completedAt = BkServerUtils.getDateFrom(member);
			}

			member = dictionary.get("success");
			if (null != member) {
				instance.success = BkServerUtils.getBoolFrom(member);
			}

			// completionCount is the one field reset to 0 when its key is absent. Updating an
			// existing instance from data without the key therefore clears an earlier count.
			member = dictionary.get("completionCount");
			if (null != member) {
				instance.completionCount = BkServerUtils.getIntFrom(member);
			} else {
				instance.completionCount = 0;
			}
		}
	}

	@Override
	public void onCreate() {
		// With id "a" and no eventName, eventName becomes "a", and isEventDefinitionOnly stays
		// true because the two now match. When both are null, eventName stays null.
		if (this.isEventDefinitionOnly() && this.eventName == null) {
			this.eventName = this.id;
		}
	}

	/**
	 * True when eventName is null or equals id; with eventName "b" and id "a" it is false. A null
	 * id with a non-null eventName also gives false, since equals(null) is false.
	 */
	public boolean isEventDefinitionOnly() {
		return this.eventName == null || this.eventName.equals(this.id);
	}

	@Override
	public void onUpdate(IParseableObject tParsedInstance) {}
}
