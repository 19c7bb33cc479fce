/*
 * Builds a ranking response: RequestResponse.updateFromNSObject fills the shared response fields,
 * then each element of the "ranking" array becomes a BkServerPlayerRanking, kept in array order.
 * If the root is not a dictionary or has no "ranking" key, ranking stays null rather than empty.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.net.RequestResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class BkServerPlayerRankingList extends RequestResponse {
  
  public List<BkServerPlayerRanking> ranking;

  /**
   * Parses an instance of <code>BkServerPlayerRankingList</code> from a plist.
   * 
   * @param pObject The root object of the plist.
   * @return The {@link BkServerPlayerRankingList} represented by the plist.
   */
  public static BkServerPlayerRankingList instantiateFromNSObject(NSObject pObject) {
    BkServerPlayerRankingList data = new BkServerPlayerRankingList();
    RequestResponse.updateFromNSObject(data, pObject);
    if (pObject instanceof NSDictionary) {
      NSDictionary nsDictionary = (NSDictionary) pObject;

      NSObject nsObject = nsDictionary.get("ranking");
      if (nsObject != null) {
        // A present but non-array value throws ClassCastException. Each element is parsed on its
        // own; one that is not a dictionary still adds an entry, with id 0, nick null, and zero
        // points and rank.
        NSArray array = (NSArray) nsObject;
        
        NSObject[] nsArray = array.getArray();
        data.ranking = new ArrayList<BkServerPlayerRanking>(nsArray.length);
        for (int i = 0; i < nsArray.length; ++i) {
          data.ranking.add(BkServerPlayerRanking.instantiateFromNSObject(nsArray[i]));
        }
      }
    }
    return data;
  }

}
