/*
 * Decodes a store good, a product id and an int state, from a property-list dictionary through the
 * same create-then-update pattern as the other server models; absent keys and non-dictionary input
 * leave fields unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerGood implements IParseableObject {

    public String productId;
    /**
     * Stays 0 on a fresh instance when the dictionary has no "state" key, so a state of 0 cannot
     * be told apart from a missing value.
     */
    public int state;


    public void onCreate() {
        // Override this to prepare this instance for an update.
    }

    public void onUpdate(IParseableObject pParsedInstance) {
        // Override this to prepare your server data for use.
    }

    public static BkServerGood instantiateFromNSObject(NSObject pObject) {
        BkServerGood data = new BkServerGood();
        updateFromNSObject(data, pObject);
        return data;
    }

    public static void updateFromNSObject(BkServerGood pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary data = (NSDictionary) pObject;

            NSObject _productId = data.get("productId");
            if (_productId != null) {
                pData.productId = BkServerUtils.getStringFrom(_productId);
            }

            NSObject _state = data.get("state");
            if (_state != null) {
                pData.state = BkServerUtils.getIntFrom(_state);
            }

        }
    }

}
