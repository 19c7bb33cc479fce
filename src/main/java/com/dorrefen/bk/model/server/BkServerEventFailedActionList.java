/*
 * Parses a dictionary with keys "abandon", "acknowledge", "start" and "skip" into four string
 * arrays, one per key. Each present key is cast to NSArray, a String array of its count is
 * allocated, and BkServerUtils.fillArrayOfStringFrom writes into it. Absent keys leave their array
 * unchanged. Unlike the other server records, this class does not implement IParseableObject.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.List;

public class BkServerEventFailedActionList {
    public String[] abandonArray;
    public String[] acknowledgeArray;
    public String[] startArray;
    public String[] skipArray;
    /** list of observer types to be notified */
    public List<Controller.OBSERVER_TYPE> observerListToNotify;

    public static BkServerEventFailedActionList instantiateFromNSObject(NSObject pObject) {
        BkServerEventFailedActionList instance = new BkServerEventFailedActionList();
        updateFromNSObject(instance, pObject);
        return instance;
    }

    public static void updateFromNSObject(BkServerEventFailedActionList pData,
            NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject object = dictionary.get("abandon");
            if (object != null) { 
                NSArray array = (NSArray) object;
                // The target array has exactly count slots, so the fill helper receives a
                // fixed-size array matching the plist list.
                pData.abandonArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.abandonArray);
            }
            object = dictionary.get("acknowledge");
            if (object != null) { 
                NSArray array = (NSArray) object;
                pData.acknowledgeArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.acknowledgeArray);
            }
            object = dictionary.get("start");
            if (object != null) {
                NSArray array = (NSArray) object;
                pData.startArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.startArray);
            }
            object = dictionary.get("skip");
            if (object != null) {
                NSArray array = (NSArray) object;
                pData.skipArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.skipArray);
            }
        }
    }
}
