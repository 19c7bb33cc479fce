package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

/**
 * One row of a ranking list. Its fields default to 0 rather than -1, so a missing rank or points
 * value cannot be told apart from a delivered 0.
 */
@SuppressWarnings("unused")
public class BkServerPlayerRanking {
  
  public int id;
  public String nick;
  public int points;
  public int rank;
  
  /**
   * Parses an instance of <code>BkServerPlayerRanking</code> from a plist.
   * 
   * @param pObject The root object of the plist.
   * @return The {@link BkServerPlayerRanking} represented by the plist.
   */
  public static BkServerPlayerRanking instantiateFromNSObject(NSObject pObject) {
    BkServerPlayerRanking data = new BkServerPlayerRanking();
    updateFromNSObject(data, pObject);
    return data;
  }
  
  /**
   * Updates an instance of <code>BkServerPlayerRanking</code> from a plist.
   * 
   * @param pData The {@link BkServerPlayerRanking} to update from the plist.
   * @param pObject The root object of the plist.
   */
  public static void updateFromNSObject(BkServerPlayerRanking pData, NSObject pObject) {
    // A non-dictionary root returns the instance unchanged, with all fields left at 0 or null.
    if (!(pObject instanceof NSDictionary))  {
      return;
    }
    
    NSDictionary nsDictionary = (NSDictionary) pObject;
    NSObject nsObject;

    nsObject = nsDictionary.get("id");
    if (nsObject != null) {
      pData.id = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("nick");
    if (nsObject != null) {
      pData.nick = BkServerUtils.getStringFrom(nsObject);
    }

    nsObject = nsDictionary.get("points");
    if (nsObject != null) {
      pData.points = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("rank");
    if (nsObject != null) {
      pData.rank = BkServerUtils.getIntFrom(nsObject);
    }

  }

}
