/*
 * Extends a server order with a target building id and a duration in seconds, both parsed from a
 * property list.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerBuildingUpgrade extends BkServerOrder {
    public int buildingTargetID;

    /**
     * Stays 0 on a freshly created instance when the dictionary has no durationInSeconds key.
     */
    public int durationInSeconds;

    public BkContext context;

    public static BkServerBuildingUpgrade instantiateFromNSObject(NSObject pObject) {
        BkServerBuildingUpgrade element = new BkServerBuildingUpgrade();
        updateFromNSObject(element, pObject);
        return element;
    }

    public static void updateFromNSObject(BkServerBuildingUpgrade data, NSObject pObject) {
        // The inherited order fields are parsed first from the same object; only then are the two
        // upgrade keys read, each left unchanged when absent.
        BkServerOrder.updateFromNSObject(data, pObject);
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject field;

            field = dictionary.get("buildingTargetID");
            if (field != null) {
                data.buildingTargetID = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("durationInSeconds");
            if (field != null) {
                data.durationInSeconds = BkServerUtils.getIntFrom(field);
            }
        }
    }
}
