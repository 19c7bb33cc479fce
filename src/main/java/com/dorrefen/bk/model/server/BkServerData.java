/*
 * Turns a property-list dictionary of server data into typed record arrays, one public field per
 * top-level key. instantiateFromNSObject creates an empty object and hands it to
 * updateFromNSObject. That method checks each known key in turn and, when the key is present,
 * casts its value to an NSArray and builds each element through the matching record class's own
 * instantiateFromNSObject. Keys that are absent leave their field as it was, so calling
 * updateFromNSObject again on the same object replaces only the arrays the new dictionary carries.
 * HabitatUnit is kept as the raw NSArray instead of being converted, and getPlayer reads the first
 * entry of Player.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;

/**
 * Contains information about a player and his or her habitats.
 */
public class BkServerData implements IParseableObject {
	/**
	 * Filled from the "Player" key; getPlayer returns element 0 of this array, or null when the
	 * array is null or empty.
	 */
	public BkServerPlayer[] Player;
	public BkServerHabitat[] Habitat;
	public BkServerBuildingUpgrade[] HabitatBuildingUpgrade;
	/**
	 * Unlike the other fields, holds the "HabitatUnit" value exactly as it came in, with no
	 * per-element conversion, so readers must walk the NSObject entries themselves.
	 */
	public NSArray HabitatUnit;// TODO: check how this could be parsed
	public BkServerTransit[] Transit;
	public BkServerPlayerArtifact[] PlayerArtifact;
	public BkServerDiscussion[] Discussion;
	public BkServerDiscussionEntry[] DiscussionEntry;
	public BkServerSystemMessage[] SystemMessage;
	public BkServerUnitOrder[] HabitatUnitOrder;
	public BkServerHabitatMission[] HabitatMission;
	public BkServerKnowledgeOrder[] HabitatKnowledgeOrder;
	public BkServerAlliance[] Alliance;
	public BkServerAllianceReport[] AllianceReport;
	public BkServerDiplomacy[] Diplomacy;
	public BkServerForumThread[] ForumThread;
	public BkServerForumThreadEntry[] ForumMessage;
	public BkServerReport[] Report;
	public BkServerGood[] Goods;
	public BkServerHabitatBuff[] HabitatBuff;
	public BkServerReservation[] HabitatReservation;
	/**
	 * Filled from the "TrackingEvent" key; TrackableEvent below uses the same element type but is
	 * read from its own "TrackableEvent" key, and the two arrays are filled independently of each
	 * other.
	 */
	public BkServerTrackableEvent[] TrackingEvent;
	public BkServerAllianceBattleClash[] AllianceClashBattle;
	public BkServerAllianceClashTransit[] AllianceClashTransit;
	public BkServerAllianceSharing[] AllianceSharing;
	public BkServerTrackableEvent[] TrackableEvent;

	/**
	 * Returns a new object even when pObject is not an NSDictionary; in that case every field
	 * stays null.
	 */
	public static BkServerData instantiateFromNSObject(NSObject pObject) {
		BkServerData instance = new BkServerData();
		updateFromNSObject(instance, pObject);
		return instance;
	}

	/**
	 * Updates pData in place, key by key, and each present key replaces the whole field with a
	 * freshly built array rather than merging with the previous one. Example: a dictionary holding
	 * "Player" with one entry and "Habitat" with none gives Player of length 1 and Habitat of
	 * length 0 (empty, not null), while every other field keeps its earlier value.
	 */
	public static void updateFromNSObject(BkServerData pData, NSObject pObject) {
		// Any other kind of NSObject, and null, fails this test, so pData is left unchanged.
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;
			NSObject object = dictionary.get("Player");
			// A missing key yields null from get, which skips this block; the same null check
			// guards every key below.
			if (object != null) {
				// The cast throws ClassCastException if the key holds something other than an
				// array; the exception leaves this method before later keys are read, and fields
				// already assigned keep their new values.
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				// Sized to the element count so each index receives exactly one parsed record, in
				// the same order as the plist array.
				pData.Player = new BkServerPlayer[arrayObjects.length];
				for (int i = 0; i < arrayObjects.length; i++) {
					// Each element is passed on as it is; how an element that is not a dictionary
					// is handled depends on the record class's own parser.
					pData.Player[i] = BkServerPlayer.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("Habitat");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.Habitat = new BkServerHabitat[arrayObjects.length];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.Habitat[i] = BkServerHabitat.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("HabitatBuildingUpgrade");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.HabitatBuildingUpgrade = new BkServerBuildingUpgrade[arrayObjects.length];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.HabitatBuildingUpgrade[i] = BkServerBuildingUpgrade.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("HabitatUnit");
			if (object != null) {
				// The field stores the same NSArray reference taken from the dictionary, so later
				// changes to that array object are visible through this field.
				pData.HabitatUnit = (NSArray) object;
			}
			object = dictionary.get("Transit");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.Transit = new BkServerTransit[arrayObjects.length];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.Transit[i] = BkServerTransit.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("PlayerArtifact");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.PlayerArtifact = new BkServerPlayerArtifact[arrayObjects.length];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.PlayerArtifact[i] = BkServerPlayerArtifact.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("Discussion");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.Discussion = new BkServerDiscussion[arrayObjects.length];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.Discussion[i] = BkServerDiscussion.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("DiscussionEntry");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.DiscussionEntry = new BkServerDiscussionEntry[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.DiscussionEntry[i] = BkServerDiscussionEntry.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("SystemMessage");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.SystemMessage = new BkServerSystemMessage[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.SystemMessage[i] = BkServerSystemMessage.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("HabitatUnitOrder");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.HabitatUnitOrder = new BkServerUnitOrder[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.HabitatUnitOrder[i] = BkServerUnitOrder.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("HabitatMission");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.HabitatMission = new BkServerHabitatMission[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.HabitatMission[i] = BkServerHabitatMission.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("HabitatKnowledgeOrder");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.HabitatKnowledgeOrder = new BkServerKnowledgeOrder[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.HabitatKnowledgeOrder[i] = BkServerKnowledgeOrder.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("Alliance");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.Alliance = new BkServerAlliance[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.Alliance[i] = BkServerAlliance.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("AllianceReport");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.AllianceReport = new BkServerAllianceReport[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.AllianceReport[i] = BkServerAllianceReport.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("Diplomacy");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.Diplomacy = new BkServerDiplomacy[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.Diplomacy[i] = BkServerDiplomacy.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("ForumThread");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.ForumThread = new BkServerForumThread[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.ForumThread[i] = BkServerForumThread.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("ForumMessage");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.ForumMessage = new BkServerForumThreadEntry[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.ForumMessage[i] = BkServerForumThreadEntry.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("Report");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.Report = new BkServerReport[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.Report[i] = BkServerReport.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("Goods");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.Goods = new BkServerGood[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.Goods[i] = BkServerGood.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("HabitatBuff");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.HabitatBuff = new BkServerHabitatBuff[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.HabitatBuff[i] = BkServerHabitatBuff.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("HabitatReservation");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.HabitatReservation = new BkServerReservation[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.HabitatReservation[i] = BkServerReservation.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("TrackingEvent");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.TrackingEvent = new BkServerTrackableEvent[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.TrackingEvent[i] = BkServerTrackableEvent.instantiateFromNSObject(arrayObjects[i]);
				}
			}

			object = dictionary.get("AllianceClashBattle");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.AllianceClashBattle = new BkServerAllianceBattleClash[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.AllianceClashBattle[i] = BkServerAllianceBattleClash.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("AllianceClashTransit");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.AllianceClashTransit = new BkServerAllianceClashTransit[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.AllianceClashTransit[i] = BkServerAllianceClashTransit.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			object = dictionary.get("AllianceSharing");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.AllianceSharing = new BkServerAllianceSharing[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.AllianceSharing[i] = BkServerAllianceSharing.instantiateFromNSObject(arrayObjects[i]);
				}
			}
			// Read last and stored apart from TrackingEvent, so when both keys are present the two
			// event arrays coexist.
			object = dictionary.get("TrackableEvent");
			if (object != null) {
				NSArray array = (NSArray) object;
				NSObject[] arrayObjects = array.getArray();
				pData.TrackableEvent = new BkServerTrackableEvent[array.count()];
				for (int i = 0; i < arrayObjects.length; i++) {
					pData.TrackableEvent[i] = BkServerTrackableEvent.instantiateFromNSObject(arrayObjects[i]);
				}
			}
		}
	}

	/**
	 * Returns the first index of the {@link BkServerData#Player} array.
	 */
	public BkServerPlayer getPlayer() {
		// Starts as null so that a missing Player array and an empty one both give null; callers
		// must check before use.
		BkServerPlayer playerData = null;
		// The length test keeps an empty array, which the parser produces for an empty "Player"
		// list, from throwing ArrayIndexOutOfBoundsException.
		if (Player != null && Player.length > 0) {
			playerData = Player[0];
		}
		return playerData;
	}

	@Override
	public void onCreate() {
	}

	/**
	 * Left empty, so merging another parsed instance through this hook changes nothing here; data
	 * is refreshed through updateFromNSObject instead.
	 */
	@Override
	public void onUpdate(IParseableObject pParsedInstance) {

	}
}
