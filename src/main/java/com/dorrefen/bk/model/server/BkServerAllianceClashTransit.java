/*
 * Creates this subclass and fills it through the inherited clash parser, so a transit carries the
 * same four fields as any clash.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;

/**
 * Alliance clash transit server object.
 */
public class BkServerAllianceClashTransit extends BkServerAllianceClash {
    public static BkServerAllianceClashTransit instantiateFromNSObject(NSObject pObject) {
        BkServerAllianceClashTransit element = new BkServerAllianceClashTransit();
        updateFromNSObject(element, pObject);
        return element;
    }

}
