/*
 * Parses one side of a battle: its nested habitat is delegated to
 * BkServerReportHabitat.instantiateFromNSObject, battleType is read as an int, and two int-to-int
 * maps are filled through BkServerUtils.fillMapOfIntIntFrom. Keys missing from the plist leave
 * their fields as they were.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.HashMap;
import java.util.Map;

public class BkServerReportBattleParty {
  
  public BkServerReportHabitat habitatDictionary;
  /**
   * Stays 0 if the key is missing.
   */
  public int battleType;
  /**
   * These maps start empty rather than null, so a party parsed without the key still gives a
   * usable empty map; a present key replaces the map with a new one instead of adding to it.
   */
  public Map<Integer, Integer> unitDictionary = new HashMap<Integer, Integer>();
  public Map<Integer, Integer> lossDictionary = new HashMap<Integer, Integer>();
  
  public static BkServerReportBattleParty instantiateFromNSObject(NSObject pObject) {
    BkServerReportBattleParty data = new BkServerReportBattleParty();
    updateFromNSObject(data, pObject);
    return data;
  }
  
  public static void updateFromNSObject(BkServerReportBattleParty pData, NSObject pObject) {
    if (!(pObject instanceof NSDictionary)) {
      return;
    }
    
    NSDictionary nsDictionary = (NSDictionary) pObject;
    NSObject nsObject;
    
    nsObject = nsDictionary.get("habitatDictionary");
    if (nsObject != null) {
      pData.habitatDictionary = BkServerReportHabitat.instantiateFromNSObject(nsObject);
    }

    nsObject = nsDictionary.get("battleType");
    if (nsObject != null) {
      pData.battleType = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("unitDictionary");
    if (nsObject != null) {
      // A value that is not a dictionary throws ClassCastException.
      NSDictionary dictionary = (NSDictionary) nsObject;
      pData.unitDictionary = new HashMap<Integer, Integer>(dictionary.count());
      BkServerUtils.fillMapOfIntIntFrom(dictionary, pData.unitDictionary);
    }
    
    nsObject = nsDictionary.get("lossDictionary");
    if (nsObject != null) {
      NSDictionary dictionary = (NSDictionary) nsObject;
      pData.lossDictionary = new HashMap<Integer, Integer>(dictionary.count());
      BkServerUtils.fillMapOfIntIntFrom(dictionary, pData.lossDictionary);
    }
  }

}
