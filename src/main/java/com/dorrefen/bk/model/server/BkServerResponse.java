/*
 * Turns one property-list dictionary from the game server into a BkServerResponse whose public
 * fields hold session scalars, game-entity collections and per-player lists.
 * instantiateFromNSObject creates an empty instance and passes it to updateFromNSObject. That
 * method first runs the RequestResponse parsing on the same object, then reads each known key in
 * turn. A second call on the same instance overwrites only the keys present in the new data.
 * Entity arrays are built element by element through each entity type's own
 * instantiateFromNSObject, and missions are sorted once all of them are added.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.DefaultValues;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.ArtifactPattern;
import com.dorrefen.bk.model.game.ArtifactPatterns;
import com.dorrefen.bk.model.game.Artifacts;
import com.dorrefen.bk.model.game.Buff;
import com.dorrefen.bk.model.game.Buffs;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Knowledges;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.server.map.BkServerMap;
import com.dorrefen.engine.net.RequestResponse;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BkServerResponse extends RequestResponse implements IParseableObject {
	/**
	 * Built by BkServerData from the "Data" key; stays null when that key is absent.
	 */
	public BkServerData Data;
	public DefaultValues defaultValues;
	public Date worldDawn;
	public Date worldDusk;
	public double sessionTimeout;
	public Date time;
	public String serverVersion;
	/**
	 * Starts at -1 and keeps it when the key is missing, which sets it apart from a sent count of
	 * 0; unreadReportCount and selectedPlayer follow the same rule.
	 */
	public int unreadDiscussionCount = -1;
	public int unreadReportCount = -1;
	public String serverName;
	public int selectedPlayer = -1;
	/**
	 * Boxed, so it stays null rather than false when "advCluster" is absent.
	 */
	public Boolean advCluster;

	/**
	 * Each collection with the _2 suffix is filled from the key without the suffix, for example
	 * the "Building" array into Building_2.
	 */
	public Buildings Building_2;
	public Knowledges Knowledge_2;
	public Modifiers Modifier_2;
	public GameResourceList Resource;
	public MissionList Mission_2;
	public Artifacts Artifact_2;
	public Buffs Buff_2;
	public Units Unit_2;
	public ArtifactPatterns ArtifactPattern_2;
	public BkServerMap map;
	public Date vacationStartDate;
	public String possibleNickname;
	/**
	 * Pre-sized with the array count and filled by BkServerUtils.fillListOfStringFrom; null when
	 * the key is absent.
	 */
	public List<String> omittedEntityArray;
	public List<Integer> habitatUnderAttackArray;

	public Date nextUpdateDate;
	/**
	 * Left at 0 when "currentDataLag" is absent, unlike the -1 defaults above; sessionTimeout
	 * likewise stays 0.0.
	 */
	public int currentDataLag;

	/**
	 * The previously failed event actions, as sent by the server.
	 */
	public BkServerEventFailedActionList trackableEventFailedBatchActions;
	// ids of threads with unread messages
	public String[] unreadThreadArray;

	@Override
	public void onCreate()
	{
	}
	@Override
	public void onUpdate(IParseableObject parsedInstance)
	{
	}
	/**
	 * Does not call onCreate or onUpdate, both of which are empty in this class.
	 */
	public static BkServerResponse instantiateFromNSObject ( NSObject object )
	{
		BkServerResponse data = new BkServerResponse();
		BkServerResponse.updateFromNSObject(data, object);
		return data;
	}
	/**
	 * A missing key leaves its field as it was, so on a fresh instance the field keeps its
	 * declared default. A non-dictionary object changes nothing beyond what the base call does.
	 * Collections that are present are replaced by new ones and never merged with earlier
	 * contents.
	 */
	public static void updateFromNSObject (BkServerResponse instance, NSObject object )
	{
		// Runs the RequestResponse parsing on the same instance before any field of this class is
		// set.
		RequestResponse.updateFromNSObject(instance, object);
		if ( object instanceof NSDictionary )
		{
			NSDictionary dictionary = (NSDictionary)object;
			NSObject member = null;
			// get returns null for a missing key, and every block below skips its field in that
			// case.
			member = dictionary.get("Data");
			if (null != member )
			{
				instance.Data = BkServerData.instantiateFromNSObject(member);
			}
			member = dictionary.get("defaultValues");
			if (null != member )
			{
				instance.defaultValues = DefaultValues.instantiateFromNSObject(member);
			}
			member = dictionary.get("worldDawn");
			if (null != member )
			{
				instance.worldDawn = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("worldDusk");
			if (null != member )
			{
				instance.worldDusk = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("sessionTimeout");
			if (null != member )
			{
				instance.sessionTimeout = BkServerUtils.getDoubleFrom(member);
			}
			member = dictionary.get("time");
			if (null != member )
			{
				instance.time = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("serverVersion");
			if (null != member )
			{
				instance.serverVersion = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("unreadDiscussionCount");
			if (null != member )
			{
				instance.unreadDiscussionCount = BkServerUtils.getIntFrom(member);
			}
			member = dictionary.get("unreadReportCount");
			if (null != member )
			{
				instance.unreadReportCount = BkServerUtils.getIntFrom(member);
			}
			member = dictionary.get("serverName");
			if (null != member )
			{
				instance.serverName = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("selectedPlayer");
			if (null != member)
			{
				instance.selectedPlayer = BkServerUtils.getIntFrom(member);
			}
			member = dictionary.get("advCluster");
			if (null != member)
			{
				instance.advCluster = BkServerUtils.getBoolFrom(member);
			}
			// Catch up the reference types
			member = dictionary.get("Building");
			// The value is cast straight to NSArray, so any other plist type under this key throws
			// ClassCastException and the keys after it are not read.
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				// The collection is sized with the element count, and each element is parsed by
				// its own type in server order; an empty array still yields a new, empty
				// collection.
				instance.Building_2 = new Buildings(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Building_2.add(Building.instantiateFromNSObject(memberArray[i]));
				}
			}
			member = dictionary.get("Knowledge");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.Knowledge_2 = new Knowledges(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Knowledge_2.add(Knowledge.instantiateFromNSObject(memberArray[i]));
				}
			}
			member = dictionary.get("Modifier");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.Modifier_2 = new Modifiers(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Modifier_2.add(Modifier.instantiateFromNSObject(memberArray[i]));
				}
			}
			member = dictionary.get("Resource");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.Resource = new GameResourceList(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Resource.add(GameResource.instantiateFromNSObject(memberArray[i]));
				}
			}
			// Missions are the only collection reordered after parsing: once all are added they
			// are sorted with MissionList.MISSION_COMPARATOR, so their final order need not match
			// the server array.
			member = dictionary.get("Mission");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.Mission_2 = new MissionList(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Mission_2.add(Mission.instantiateFromNSObject(memberArray[i]));
				}
				// Sort the missions with the mission comparator
				Collections.sort(instance.Mission_2, MissionList.MISSION_COMPARATOR);
			}
			member = dictionary.get("Artifact");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.Artifact_2 = new Artifacts(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Artifact_2.add(Artifact.instantiateFromNSObject(memberArray[i]));
				}
			} else {
				// Artifacts, buffs and artifact patterns fall back to an empty collection when
				// their key is absent. After parsing a dictionary, these three are therefore never
				// null, and an update without the key clears their earlier contents. The other
				// entity collections stay null, or keep an earlier value, instead.
				instance.Artifact_2 = new Artifacts();
			}
			member = dictionary.get("Buff");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.Buff_2 = new Buffs(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Buff_2.add(Buff.instantiateFromNSObject(memberArray[i]));
				}
			} else {
				instance.Buff_2 = new Buffs();
			}
			member = dictionary.get("Unit");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.Unit_2 = new Units(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.Unit_2.add(Unit.instantiateFromNSObject(memberArray[i]));
				}
			}
			member = dictionary.get("ArtifactPattern");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				NSObject[] memberArray = array.getArray();
				instance.ArtifactPattern_2 = new ArtifactPatterns(memberArray.length);
				for ( int i = 0; i < memberArray.length; i++ ) {
					instance.ArtifactPattern_2.add(ArtifactPattern.instantiateFromNSObject(memberArray[i]));
				}
			} else {
				instance.ArtifactPattern_2 = new ArtifactPatterns();
			}
			// Parsed as a whole by BkServerMap; null when absent.
			member = dictionary.get("map");
			if (null != member )
			{
				instance.map = BkServerMap.instantiateFromNSObject(member);
			}
			member = dictionary.get("vacationStartDate");
			if (null != member )
			{
				instance.vacationStartDate = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("possibleNickname");
			if (null != member )
			{
				instance.possibleNickname = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("omittedEntityArray");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				// The list gets the array count as its capacity before the helper fills it; a
				// non-array value throws ClassCastException at the cast.
				instance.omittedEntityArray = new ArrayList<String>(array.count());
				BkServerUtils.fillListOfStringFrom(array, instance.omittedEntityArray);
			}
			member = dictionary.get("habitatUnderAttackArray");
			if (null != member )
			{
				NSArray array = (NSArray) member;
				instance.habitatUnderAttackArray = new ArrayList<Integer>(array.count());
				BkServerUtils.fillListOfIntFrom(array, instance.habitatUnderAttackArray);
			}
			member = dictionary.get("nextUpdateDate");
			if (null != member )
			{
				instance.nextUpdateDate = BkServerUtils.getDateFrom(member);
			}
			member = dictionary.get("currentDataLag");
			if (null != member )
			{
				instance.currentDataLag = BkServerUtils.getIntFrom(member);
			}
			// Parsed by BkServerEventFailedActionList from the nested value; stays null when the
			// key is absent.
			member = dictionary.get("trackableEventFailedBatchActions");
			if (null != member) {
				instance.trackableEventFailedBatchActions = BkServerEventFailedActionList.instantiateFromNSObject(member);
			}
			// array of unread threads
			member = dictionary.get("unreadThreadArray");
			if (null != member) {
				NSArray array = (NSArray) member;
				// Unlike the lists above, this is a fixed-size array of array.count() slots that
				// fillArrayOfStringFrom writes into; an empty server array gives a zero-length
				// array, not null.
				instance.unreadThreadArray = new String [array.count()];
				BkServerUtils.fillArrayOfStringFrom(array, instance.unreadThreadArray);
			}
			
		}
	}
}
