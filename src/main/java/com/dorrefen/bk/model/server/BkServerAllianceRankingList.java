package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.net.RequestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Alliance ranking list object.
 */
public class BkServerAllianceRankingList extends RequestResponse {

    /**
     * The current ranking of all alliances.
     */
    public List<BkServerAllianceRanking> ranking;

    /**
     * Creates an alliance ranking list instance from the provided property list.
     *
     * @param pObject property list
     * @return new alliance ranking list instance.
     */
    public static BkServerAllianceRankingList instantiateFromNSObject(NSObject pObject) {
        BkServerAllianceRankingList element = new BkServerAllianceRankingList();
        // The inherited parser reads the general response first. Ranking entries are added
        // afterwards.
        updateFromNSObject(element, pObject);

        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject field;

            // ranking stays null when the key is absent and becomes an empty list for an empty
            // array. Server order is kept. A non-array value throws ClassCastException.
            field = dictionary.get("ranking");
            if (field != null) {
                NSArray array = (NSArray) field;
                element.ranking = new ArrayList<BkServerAllianceRanking>(array.getArray().length);
                for (int i = 0; i < array.getArray().length; i++) {
                    element.ranking.add(BkServerAllianceRanking
                            .instantiateFromNSObject(array.getArray()[i]));
                }
            }
        }

        return element;
    }
}
