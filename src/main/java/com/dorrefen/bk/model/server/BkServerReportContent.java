/*
 * Holds the decoded body of a server report as public fields and fills them from a property-list
 * dictionary. instantiateFromNSObject creates an empty instance and hands it to
 * updateFromNSObject, which looks up each known key and writes only the fields whose keys are
 * present. Numbers, flags and dates go through BkServerUtils converters, and integer-to-integer
 * maps go through fillMapOfIntIntFrom. Habitats and battle parties go through their own
 * instantiateFromNSObject factories. A field whose key is absent keeps its prior value, so a fresh
 * instance keeps zero, false, null or the empty maps set by the field initialisers.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BkServerReportContent {
	/**
	 * Stays null when the report has no impactDate key.
	 */
	public Date	impactDate;
	public int	copperAmount;
	/**
	 * The map fields start as empty maps rather than null, so a report missing any of these keys
	 * still yields a usable empty map. When the key is present, updateFromNSObject replaces the
	 * whole map instead of adding to it.
	 */
	public Map<Integer, Integer>						resourceDictionary					= new HashMap<Integer, Integer>();
	public Map<Integer, Integer>						unitDictionary						= new HashMap<Integer, Integer>();
	public Map<Integer, Integer>						buildings							= new HashMap<Integer, Integer>();												
	public Map<Integer, Integer>						unitProduction						= new HashMap<Integer, Integer>();
	public Map<Integer, Integer>						resourceProduction					= new HashMap<Integer, Integer>();
	public Map<Integer, Integer>						lossDictionary						= new HashMap<Integer, Integer>();
	public int											knowledgeId;
	public int											artifact;
	public BkServerReportHabitat						sourceHabitat;
	public BkServerReportHabitat						destinationHabitat;
	public int											missionId;
	public int											transitType;
	public Map<Integer, BkServerReportBattleParty>		conquerorUnitDictionary				= new HashMap<Integer, BkServerReportBattleParty>();																											
	public Map<Integer, BkServerReportBattleParty>		battlePartyDictionary				= new HashMap<Integer, BkServerReportBattleParty>();																											
	/**
	 * Unlike its neighbours this is a single battle party, not a map keyed by integer, and it
	 * starts as a fresh default party.
	 */
	public BkServerReportBattleParty					offenderUnitDictionary				= new BkServerReportBattleParty();						
	public Map<Integer, BkServerReportBattleParty>		ownOffenderUnitDictionary			= new HashMap<Integer, BkServerReportBattleParty>();																											
	public Map<Integer, BkServerReportBattleParty>		ownDefenderUnitDictionary			= new HashMap<Integer, BkServerReportBattleParty>();																											
	public Map<Integer, BkServerReportBattleParty>		defenderUnitDictionary				= new HashMap<Integer, BkServerReportBattleParty>();																											
	public Map<Integer, BkServerReportBattleParty>		foreignUnitDictionary				= new HashMap<Integer, BkServerReportBattleParty>();																											
	public int											silverAmount;
	public int											battleType;
	public boolean										successful;
	
	/**
	 * Returns a new instance even when pObject is not a dictionary; in that case every field stays
	 * at its initial value.
	 */
	public static BkServerReportContent instantiateFromNSObject(NSObject pObject) {
		BkServerReportContent instance = new BkServerReportContent();
		BkServerReportContent.updateFromNSObject(instance, pObject);
		return instance;
	}
	
	/**
	 * Fills pData in place from pObject; anything other than an NSDictionary, including null,
	 * fails the instanceof check and changes nothing. Each key writes only its own field, so the
	 * order of the lookups below does not affect the result.
	 */
	public static void updateFromNSObject(BkServerReportContent pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary)pObject;
			NSObject child;

			// get returns null for an absent key, and the null checks keep a missing key from
			// overwriting a value already in pData.
			child = dict.get("copperAmount");
			if (child != null)  { pData.copperAmount = BkServerUtils.getIntFrom(child); }
			child = dict.get("silverAmount");
			if (child != null)  { pData.silverAmount = BkServerUtils.getIntFrom(child); }
			child = dict.get("impactDate");
			if (child != null)  { pData.impactDate = BkServerUtils.getDateFrom(child); }
			child = dict.get("resourceDictionary");
			if (child != null)  {
				// The cast expects a dictionary; any other value type throws ClassCastException
				// and stops parsing, so fields handled after this point are left as they were. The
				// new map is sized from count() and replaces the old one, so entries from an
				// earlier update are discarded rather than merged.
				NSDictionary child_dict = (NSDictionary)child;
					pData.resourceDictionary= new HashMap<Integer, Integer>(child_dict.count());
					BkServerUtils.fillMapOfIntIntFrom(child_dict, pData.resourceDictionary);}
			child = dict.get("successful");
			if (child != null)  { pData.successful = BkServerUtils.getBoolFrom(child); }
			child = dict.get("destinationHabitat");
			// The habitat is built by BkServerReportHabitat's own factory, so a present but
			// non-dictionary value still yields a habitat object whose fields keep their defaults.
			if (child != null) { pData.destinationHabitat = BkServerReportHabitat.instantiateFromNSObject(child); }
			child = dict.get("unitDictionary");
			if (child != null)  {
				NSDictionary child_dict = (NSDictionary)child;
					pData.unitDictionary= new HashMap<Integer, Integer>(child_dict.count());
					BkServerUtils.fillMapOfIntIntFrom(child_dict, pData.unitDictionary);} 
			child = dict.get("buildings");
			if (child != null)  {
				NSDictionary child_dict = (NSDictionary)child;
					pData.buildings= new HashMap<Integer, Integer>(child_dict.count());
					BkServerUtils.fillMapOfIntIntFrom(child_dict, pData.buildings);} 
			child = dict.get("transitType");
			if (child != null)  { pData.transitType = BkServerUtils.getIntFrom(child); }
			child = dict.get("sourceHabitat");
			if (child != null) { pData.sourceHabitat = BkServerReportHabitat.instantiateFromNSObject(child); }
			child = dict.get("missionId");
			if (child != null)  { pData.missionId = BkServerUtils.getIntFrom(child); }
			child = dict.get("unitProduction");
			if (child != null)  {
				NSDictionary child_dict = (NSDictionary)child;
					pData.unitProduction= new HashMap<Integer, Integer>(child_dict.count());
					BkServerUtils.fillMapOfIntIntFrom(child_dict, pData.unitProduction);} 
			child = dict.get("resourceProduction");
			if (child != null)  {
				NSDictionary child_dict = (NSDictionary)child;
					pData.resourceProduction= new HashMap<Integer, Integer>(child_dict.count());
					BkServerUtils.fillMapOfIntIntFrom(child_dict, pData.resourceProduction);} 
			child = dict.get("battleType");
			if (child != null)  { pData.battleType = BkServerUtils.getIntFrom(child); }
			child = dict.get("lossDictionary");
			if (child != null)  {
				NSDictionary child_dict = (NSDictionary)child;
					pData.lossDictionary= new HashMap<Integer, Integer>(child_dict.count());
					BkServerUtils.fillMapOfIntIntFrom(child_dict, pData.lossDictionary);} 
			child = dict.get("knowledgeId");
			if (child != null)  { pData.knowledgeId = BkServerUtils.getIntFrom(child); }
			child = dict.get("artifact");
			if (child != null)  { pData.artifact = BkServerUtils.getIntFrom(child); }
			child = dict.get("battlePartyDictionary");
			if (child != null) {
				NSDictionary child_dict = (NSDictionary)child;
  			// Each string key becomes an Integer through parseInt, so key "3" stores its parsed
  			// party under 3. A non-numeric key throws NumberFormatException. Keys such as "3" and
  			// "03" parse to the same number and collide, and the one visited last wins.
  			pData.battlePartyDictionary = new HashMap<Integer, BkServerReportBattleParty>(child_dict.count());
  			Set<Map.Entry<String, NSObject>> entries = child_dict.entrySet();
  			for (Map.Entry<String, NSObject> entry : entries) {
  				pData.battlePartyDictionary.put(Integer.parseInt(entry.getKey()), BkServerReportBattleParty.instantiateFromNSObject(entry.getValue()));
  			}
  		}
			// The remaining party maps follow the same key conversion and whole-map replacement as
			// battlePartyDictionary.
			child = dict.get("defenderUnitDictionary");
			if (child != null) {
				NSDictionary child_dict = (NSDictionary)child;
  			pData.defenderUnitDictionary = new HashMap<Integer, BkServerReportBattleParty>(child_dict.count());
  			Set<Map.Entry<String, NSObject>> entries = child_dict.entrySet();
  			for (Map.Entry<String, NSObject> entry : entries) {
  				pData.defenderUnitDictionary.put(Integer.parseInt(entry.getKey()), BkServerReportBattleParty.instantiateFromNSObject(entry.getValue()));
  			}
  		}
			child = dict.get("ownOffenderUnitDictionary");
			if (child != null) {
				NSDictionary child_dict = (NSDictionary)child;
  			pData.ownOffenderUnitDictionary = new HashMap<Integer, BkServerReportBattleParty>(child_dict.count());
  			Set<Map.Entry<String, NSObject>> entries = child_dict.entrySet();
  			for (Map.Entry<String, NSObject> entry : entries) {
  				pData.ownOffenderUnitDictionary.put(Integer.parseInt(entry.getKey()), BkServerReportBattleParty.instantiateFromNSObject(entry.getValue()));
  			}
  		}
			child = dict.get("ownDefenderUnitDictionary");
			if (child != null) {
				NSDictionary child_dict = (NSDictionary)child;
  			pData.ownDefenderUnitDictionary = new HashMap<Integer, BkServerReportBattleParty>(child_dict.count());
  			Set<Map.Entry<String, NSObject>> entries = child_dict.entrySet();
  			for (Map.Entry<String, NSObject> entry : entries) {
  				pData.ownDefenderUnitDictionary.put(Integer.parseInt(entry.getKey()), BkServerReportBattleParty.instantiateFromNSObject(entry.getValue()));
  			}
  		}
			child = dict.get("offenderUnitDictionary");
			// Here the whole child is passed to the party factory, with no integer key parsing.
			if (child != null) { pData.offenderUnitDictionary = BkServerReportBattleParty.instantiateFromNSObject(child); }
			child = dict.get("foreignUnitDictionary");
			if (child != null) {
				NSDictionary child_dict = (NSDictionary)child;
  			pData.foreignUnitDictionary = new HashMap<Integer, BkServerReportBattleParty>(child_dict.count());
  			Set<Map.Entry<String, NSObject>> entries = child_dict.entrySet();
  			for (Map.Entry<String, NSObject> entry : entries) {
  				pData.foreignUnitDictionary.put(Integer.parseInt(entry.getKey()), BkServerReportBattleParty.instantiateFromNSObject(entry.getValue()));
  			}
  		}
			child = dict.get("conquerorUnitDictionary");
			if (child != null) {
				NSDictionary child_dict = (NSDictionary)child;
  			pData.conquerorUnitDictionary = new HashMap<Integer, BkServerReportBattleParty>(child_dict.count());
  			Set<Map.Entry<String, NSObject>> entries = child_dict.entrySet();
  			for (Map.Entry<String, NSObject> entry : entries) {
  				pData.conquerorUnitDictionary.put(Integer.parseInt(entry.getKey()), BkServerReportBattleParty.instantiateFromNSObject(entry.getValue()));
  			}
  		}
		}
	}
}
