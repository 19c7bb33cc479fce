/*
 * Holds one alliance clash event read from a property list: an identifier, an event date, a battle
 * type and an affected habitat. instantiateFromNSObject creates an instance and hands it to
 * updateFromNSObject, which copies only the keys present in an NSDictionary. The battle and
 * transit subclasses reuse both through their own factories.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerAllianceClash implements IParseableObject {
    public int id;
    
    public Date eventDate;

    public int battleType;
    
    public int affectedHabitat;

    public BkServerAllianceClash() {
        battleType = 0;
    }

    /**
     * Subclasses hide this factory with their own, so calling it on this class yields a plain
     * BkServerAllianceClash.
     */
    public static BkServerAllianceClash instantiateFromNSObject(NSObject pObject) {
        BkServerAllianceClash element = new BkServerAllianceClash();
        updateFromNSObject(element, pObject);
        return element;
    }

    /**
     * Typed to the base class so subclass instances can be passed in; missing keys keep their
     * current values, such as battleType 0.
     */
    public static void updateFromNSObject(BkServerAllianceClash pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject field;

            field = dictionary.get("id");
            if (field != null) {
                pData.id = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("eventDate");
            if (field != null) {
                pData.eventDate = BkServerUtils.getDateFrom(field);
            }

            field = dictionary.get("battleType");
            if (field != null) {
                pData.battleType = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("affectedHabitat");
            if (field != null) {
                pData.affectedHabitat = BkServerUtils.getIntFrom(field);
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
