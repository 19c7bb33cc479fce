/*
 * Holds one sharing link between two alliances read from a property list: source and destination
 * alliance ids, an accepted flag, a type and an id. instantiateFromNSObject creates an empty
 * instance, and updateFromNSObject then copies each present key, leaving absent ones at false, 0
 * or null.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerAllianceSharing implements IParseableObject {
    public int sourceAlliance;

    public int destinationAlliance;

    public boolean accepted;

    public int type;

    /**
     * Unlike the alliance ids, this identifier is read as a string through getStringFrom.
     */
    public String id;

    public static BkServerAllianceSharing instantiateFromNSObject(NSObject pObject) {
        BkServerAllianceSharing element = new BkServerAllianceSharing();
        updateFromNSObject(element, pObject);
        return element;
    }

    public static void updateFromNSObject(BkServerAllianceSharing pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject field;

            field = dictionary.get("sourceAlliance");
            if (field != null) {
                pData.sourceAlliance = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("destinationAlliance");
            if (field != null) {
                pData.destinationAlliance = BkServerUtils.getIntFrom(field);
            }

            // Read through getBoolFrom; without the key, accepted stays false on a new instance or
            // keeps its earlier value on an updated one.
            field = dictionary.get("accepted");
            if (field != null) {
                pData.accepted = BkServerUtils.getBoolFrom(field);
            }

            field = dictionary.get("type");
            if (field != null) {
                pData.type = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("id");
            if (field != null) {
                pData.id = BkServerUtils.getStringFrom(field);
            }

        }
    }

    @Override
    public void onUpdate(IParseableObject pParsedInstance) {
    }

    @Override
    public void onCreate() {
    }

}
