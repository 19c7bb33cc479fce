/*
 * Plain holder for one habitat entry of map data, filled from a property-list dictionary by key.
 */
package com.dorrefen.bk.map.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class PmapHabitat {

    public int id;
    public int mapX;
    public int mapY;
    public int points;
    public int playerId;
    public int allianceId;

    /**
     * Builds a new instance and fills it through updateFromNSObject.
     */
    public static PmapHabitat instantiateFromNSObject(NSObject pObject)
    {
        PmapHabitat data = new PmapHabitat();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * Only keys present in the dictionary overwrite fields, so a fresh object keeps 0 for missing
     * ones and an existing object keeps its old values; a non-dictionary object changes nothing.
     */
    public static void updateFromNSObject(PmapHabitat pData, NSObject pObject)
    {
        if (pObject instanceof NSDictionary)
        {
            NSDictionary dict = (NSDictionary)pObject;
            NSObject obj = null;
            // Each lookup is stored in obj and tested for null in one step before conversion by
            // BkServerUtils.
            if ((obj = dict.get("id")) != null)
            {
                pData.id = BkServerUtils.getIntFrom(obj);
            }
            if ((obj = dict.get("mapX")) != null)
            {
                pData.mapX = BkServerUtils.getIntFrom(obj);
            }
            if ((obj = dict.get("mapY")) != null)
            {
                pData.mapY = BkServerUtils.getIntFrom(obj);
            }
            if ((obj = dict.get("points")) != null)
            {
                pData.points = BkServerUtils.getIntFrom(obj);
            }
            if ((obj = dict.get("playerId")) != null)
            {
                pData.playerId = BkServerUtils.getIntFrom(obj);
            }
            if ((obj = dict.get("allianceId")) != null)
            {
                pData.allianceId = BkServerUtils.getIntFrom(obj);
            }
        }
    }
}
