/*
 * Builds a battle clash from a property list: the factory creates this subclass and fills it
 * through the inherited clash parser, adding no fields.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;

/**
 * Alliance battle clash server object.
 */
public class BkServerAllianceBattleClash extends BkServerAllianceClash {
    public static BkServerAllianceBattleClash instantiateFromNSObject(NSObject pObject) {
        BkServerAllianceBattleClash element = new BkServerAllianceBattleClash();
        updateFromNSObject(element, pObject);
        return element;
    }

}
