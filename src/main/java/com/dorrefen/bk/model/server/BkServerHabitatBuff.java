/*
 * Decodes a habitat buff from a property-list dictionary: instantiateFromNSObject creates an
 * instance, and updateFromNSObject copies the "id", "identityName", "expirationDate" and "buffId"
 * keys into fields when present. Missing keys and non-dictionary input leave fields unchanged, so
 * repeated calls on one instance merge successive partial updates.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerHabitatBuff implements IParseableObject {

    public String id;
    public String identityName;
    public Date expirationDate;
    /**
     * Defaults to 0 with no sentinel, so an absent "buffId" cannot be distinguished from a buff id
     * of 0.
     */
    public int buffId;
    public BkContext context;


    public void onCreate() {
        // Override this to prepare this instance for an update.
    }

    public void onUpdate(IParseableObject pParsedInstance) {
        // Override this to prepare your server data for use.
    }

    public static BkServerHabitatBuff instantiateFromNSObject(NSObject pObject) {
        BkServerHabitatBuff data = new BkServerHabitatBuff();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * Unlike the order subclasses, there is no parent parser to run first; all four keys are
     * handled here.
     */
    public static void updateFromNSObject(BkServerHabitatBuff pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary data = (NSDictionary) pObject;

            NSObject _id = data.get("id");
            if (_id != null) {
                pData.id = BkServerUtils.getStringFrom(_id);
            }

            NSObject _identityName = data.get("identityName");
            if (_identityName != null) {
                pData.identityName = BkServerUtils.getStringFrom(_identityName);
            }

            NSObject _expirationDate = data.get("expirationDate");
            if (_expirationDate != null) {
                pData.expirationDate = BkServerUtils.getDateFrom(_expirationDate);
            }

            NSObject _buffId = data.get("buffId");
            if (_buffId != null) {
                pData.buffId = BkServerUtils.getIntFrom(_buffId);
            }

        }
    }

}
