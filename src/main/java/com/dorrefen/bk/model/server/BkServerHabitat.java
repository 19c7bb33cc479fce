/*
 * Decodes a habitat record from a property-list dictionary into public fields: scalar values,
 * dates, string arrays, a building list and a map of resources keyed by integer.
 * instantiateFromNSObject builds an empty instance and passes it to updateFromNSObject, which
 * checks each known key and overwrites only the fields whose keys are present. The same method
 * therefore serves both full loads and partial updates of an existing object. Nested resources are
 * decoded through BkServerResource.instantiateFromNSObject, and isPrivateData reports whether
 * building data has ever arrived.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.HabitatBuildings;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BkServerHabitat implements IParseableObject {

    public int id;
    public int mapX;
    public int mapY;
    /**
     * Some int fields start at -1 rather than 0: points, player, knowledgeBitmap and transitCount.
     * A habitat that never received those keys keeps a value distinct from a real zero, while
     * relationship, blinkStatus and allianceId have no such sentinel and stay 0.
     */
    public int points = -1;
    public String name;
    /**
     * Keyed by the integer parsed from each dictionary key. The map is built afresh on every
     * update that contains the key, so entries from an earlier update are dropped rather than
     * merged.
     */
    public Map<Integer, BkServerResource> habitatResourceDictionary;
    public String[] habitatMissionArray;
    public int player = -1;
    public int knowledgeBitmap = -1;
    public Date creationDate;
    public Date nextNpcUpgradeDate;
    /**
     * Non-null only after some update carried "habitatBuildingKeyArray"; isPrivateData depends on
     * this.
     */
    public HabitatBuildings habitatBuildingKeyArray;
    public String[] habitatUnitOrderArray;
    public String[] habitatTransitArray;
    public String[] habitatKnowledgeOrderArray;
    public String[] habitatBuildingUpgradeArray;
    public Date nextBattleDate;
    public int relationship;
    public int blinkStatus;
    public int allianceId;
    public String[] localHabitatUnitArray;
    public String[] remoteHabitatUnitArray;
    public Date noobProtectionEndDate;
    public Date nextLegalRestockDate;
    public String[] habitatBuffArray;
    public int transitCount = -1;
    public Date nextTransitArrivalDate;


    public BkContext context;

    public void onCreate() {
        // Override this to prepare this instance for an update.
    }

    public void onUpdate(IParseableObject pParsedInstance) {
        // Override this to prepare your server data for use.
    }

    /**
     * Returns true once any update has supplied building keys. Updates never reset the field to
     * null, so the result cannot go back to false for this instance.
     */
    public boolean isPrivateData() {
        return habitatBuildingKeyArray != null;
    }

    public static BkServerHabitat instantiateFromNSObject(NSObject pObject) {
        BkServerHabitat data = new BkServerHabitat();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * Every key is optional, and a missing key leaves its field as it was. Keys holding containers
     * are cast without a type check, so a value of the wrong plist type raises ClassCastException
     * part-way through, after the earlier fields have already been written.
     */
    public static void updateFromNSObject(BkServerHabitat pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary data = (NSDictionary) pObject;

            // The id is read as an int here, whereas the forum entry, buff, unit and order models
            // read their "id" as a string.
            NSObject _id = data.get("id");
            if (_id != null) {
                pData.id = BkServerUtils.getIntFrom(_id);
            }

            NSObject _mapX = data.get("mapX");
            if (_mapX != null) {
                pData.mapX = BkServerUtils.getIntFrom(_mapX);
            }

            NSObject _mapY = data.get("mapY");
            if (_mapY != null) {
                pData.mapY = BkServerUtils.getIntFrom(_mapY);
            }

            NSObject _points = data.get("points");
            if (_points != null) {
                pData.points = BkServerUtils.getIntFrom(_points);
            }

            NSObject _name = data.get("name");
            if (_name != null) {
                pData.name = BkServerUtils.getStringFrom(_name);
            }

            NSObject _player = data.get("player");
            if (_player != null) {
                pData.player = BkServerUtils.getIntFrom(_player);
            }

            NSObject _knowledgeBitmap = data.get("knowledgeBitmap");
            if (_knowledgeBitmap != null) {
                pData.knowledgeBitmap = BkServerUtils.getIntFrom(_knowledgeBitmap);
            }

            NSObject _creationDate = data.get("creationDate");
            if (_creationDate != null) {
                pData.creationDate = BkServerUtils.getDateFrom(_creationDate);
            }

            NSObject _nextNpcUpgradeDate = data.get("nextNpcUpgradeDate");
            if (_nextNpcUpgradeDate != null) {
                pData.nextNpcUpgradeDate = BkServerUtils.getDateFrom(_nextNpcUpgradeDate);
            }

            NSObject _habitatResourceDictionary = data.get("habitatResourceDictionary");
            if (_habitatResourceDictionary != null) {
                NSDictionary dict = (NSDictionary) _habitatResourceDictionary;
                // Sized to the entry count before filling. For example, a dictionary with keys "1"
                // and "3" yields Integer keys 1 and 3, each mapped to a BkServerResource decoded
                // from its value.
                pData.habitatResourceDictionary = new HashMap<Integer, BkServerResource>(dict.count());
                Set<Map.Entry<String, NSObject>> entrySet = dict.entrySet();
                for (Map.Entry<String, NSObject> entry : entrySet) {
                    // Integer.parseInt throws NumberFormatException for a key that is not a
                    // decimal integer, which aborts the rest of the update with the map only
                    // partly filled.
                    pData.habitatResourceDictionary.put(Integer.parseInt(entry.getKey()),
                            BkServerResource.instantiateFromNSObject(entry.getValue()));
                }
            }

            NSObject _habitatMissionArray = data.get("habitatMissionArray");
            if (_habitatMissionArray != null) {
                NSArray array = (NSArray) _habitatMissionArray;
                // A new array sized to the plist array is allocated each time, so the previous
                // array object is replaced, not modified; the same holds for every string-array
                // key below.
                pData.habitatMissionArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.habitatMissionArray);
            }

            NSObject _habitatBuildingKeyArray = data.get("habitatBuildingKeyArray");
            if (_habitatBuildingKeyArray != null) {
                NSArray array = (NSArray) _habitatBuildingKeyArray;
                // Created with the element count and filled as a list of ints, unlike the other
                // array keys, which become String arrays.
                pData.habitatBuildingKeyArray = new HabitatBuildings(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.habitatBuildingKeyArray);
            }

            NSObject _habitatUnitOrderArray = data.get("habitatUnitOrderArray");
            if (_habitatUnitOrderArray != null) {
                NSArray array = (NSArray) _habitatUnitOrderArray;
                pData.habitatUnitOrderArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.habitatUnitOrderArray);
            }

            NSObject _habitatTransitArray = data.get("habitatTransitArray");
            if (_habitatTransitArray != null) {
                NSArray array = (NSArray) _habitatTransitArray;
                pData.habitatTransitArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.habitatTransitArray);
            }

            NSObject _habitatKnowledgeOrderArray = data.get("habitatKnowledgeOrderArray");
            if (_habitatKnowledgeOrderArray != null) {
                NSArray array = (NSArray) _habitatKnowledgeOrderArray;
                pData.habitatKnowledgeOrderArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.habitatKnowledgeOrderArray);
            }

            NSObject _habitatBuildingUpgradeArray = data.get("habitatBuildingUpgradeArray");
            if (_habitatBuildingUpgradeArray != null) {
                NSArray array = (NSArray) _habitatBuildingUpgradeArray;
                pData.habitatBuildingUpgradeArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.habitatBuildingUpgradeArray);
            }

            NSObject _nextBattleDate = data.get("nextBattleDate");
            if (_nextBattleDate != null) {
                pData.nextBattleDate = BkServerUtils.getDateFrom(_nextBattleDate);
            }

            NSObject _relationship = data.get("relationship");
            if (_relationship != null) {
                pData.relationship = BkServerUtils.getIntFrom(_relationship);
            }

            NSObject _blinkStatus = data.get("blinkStatus");
            if (_blinkStatus != null) {
                pData.blinkStatus = BkServerUtils.getIntFrom(_blinkStatus);
            }

            NSObject _allianceId = data.get("allianceId");
            if (_allianceId != null) {
                pData.allianceId = BkServerUtils.getIntFrom(_allianceId);
            }

            NSObject _localHabitatUnitArray = data.get("localHabitatUnitArray");
            if (_localHabitatUnitArray != null) {
                NSArray array = (NSArray) _localHabitatUnitArray;
                pData.localHabitatUnitArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.localHabitatUnitArray);
            }

            NSObject _remoteHabitatUnitArray = data.get("remoteHabitatUnitArray");
            if (_remoteHabitatUnitArray != null) {
                NSArray array = (NSArray) _remoteHabitatUnitArray;
                pData.remoteHabitatUnitArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.remoteHabitatUnitArray);
            }

            NSObject _noobProtectionEndDate = data.get("noobProtectionEndDate");
            if (_noobProtectionEndDate != null) {
                pData.noobProtectionEndDate = BkServerUtils.getDateFrom(_noobProtectionEndDate);
            }

            NSObject _nextLegalRestockDate = data.get("nextLegalRestockDate");
            if (_nextLegalRestockDate != null) {
                pData.nextLegalRestockDate = BkServerUtils.getDateFrom(_nextLegalRestockDate);
            }

            NSObject _habitatBuffArray = data.get("habitatBuffArray");
            if (_habitatBuffArray != null) {
                NSArray array = (NSArray) _habitatBuffArray;
                pData.habitatBuffArray = new String[array.count()];
                BkServerUtils.fillArrayOfStringFrom(array, pData.habitatBuffArray);
            }

            NSObject _transitCount = data.get("transitCount");
            if (_transitCount != null) {
                // Overwrites the -1 default only when the key is present; an update without
                // "transitCount" keeps the previous count.
                pData.transitCount = BkServerUtils.getIntFrom(_transitCount);
            }

            NSObject _nextTransitArrivalDate = data.get("nextTransitArrivalDate");
            if (_nextTransitArrivalDate != null) {
                pData.nextTransitArrivalDate = BkServerUtils.getDateFrom(_nextTransitArrivalDate);
            }

        }
    }

}
