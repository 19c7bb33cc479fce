/*
 * Abstract base holding the fields shared by server orders, with a static parser that the mission
 * and knowledge orders call before reading their own keys.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public abstract class BkServerOrder implements IParseableObject {
    public Date complete;
    /**
     * Parsed as a double, unlike the int fields; stays 0.0 if the key never arrives.
     */
    public double durationFactor;
    public int durationPerUnitInSeconds;
    public String id;


    public void onCreate() {
        // Override this to prepare this instance for an update.
    }

    public void onUpdate(IParseableObject pParsedInstance) {
        // Override this to prepare your server data for use.
    }

    /**
     * Fills only the shared fields and leaves subclass fields alone. Present keys overwrite and
     * absent keys change nothing, and non-dictionary input is ignored, so subclass parsers can
     * call it on the same pObject before handling their own keys.
     */
    public static void updateFromNSObject(BkServerOrder pOrder, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary data = (NSDictionary) pObject;

            NSObject _complete = data.get("complete");
            if (_complete != null) {
                pOrder.complete = BkServerUtils.getDateFrom(_complete);
            }

            NSObject _durationFactor = data.get("durationFactor");
            if (_durationFactor != null) {
                pOrder.durationFactor = BkServerUtils.getDoubleFrom(_durationFactor);
            }

            NSObject _durationPerUnitInSeconds = data.get("durationPerUnitInSeconds");
            if (_durationPerUnitInSeconds != null) {
                pOrder.durationPerUnitInSeconds = BkServerUtils.getIntFrom(_durationPerUnitInSeconds);
            }

            NSObject _id = data.get("id");
            if (_id != null) {
                pOrder.id = BkServerUtils.getStringFrom(_id);
            }

        }
    }
}
