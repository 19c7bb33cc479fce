/*
 * Holds one building definition from the game data and moves it between two formats: a
 * property-list dictionary and the BuildingPB protocol buffer message. instantiateFromNSObject
 * builds a fresh object and hands it to updateFromNSObject, which copies over each key that is
 * present. convertToProtoBuf and convertFromProtoBuf translate the same fields to and from the
 * message. The icon, name, description, poster and sound ids are never read from either format;
 * they are filled afterwards by setResourceIds, which looks them up by the part of identifier
 * before the first "/". identifier must be set before setResourceIds, baseIdentifier or
 * convertToProtoBuf is called.
 */
package com.dorrefen.bk.model.game;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.resources.BuildingResources;
import com.dorrefen.bk.model.server.helper.MapIntegerInteger;
import com.dorrefen.bk.model.server.helper.MapStringInteger;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.bk.util.ProtocolBufferUtils;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A mutable value object with public fields; callers and the Buildings list read and write the
 * fields directly.
 */
public class Building implements IProtocollBufferObject {

    public List<String> functionArray;
    public String identifier;
    public List<Integer> upgradeToArray;
    public int primaryKey;
    public int order;
    public int buildSpeedupCost;
    public int buildDuration;
    public int level;
    public int volumeResource;
    public int volumeAmount;
    /**
     * Filled from a plist dictionary through fillMapOfIntIntFrom and sent to the message as
     * repeated entries through ProtocolBufferUtils.
     */
    public Map<Integer, Integer> buildResourceDictionary;
    public int upgradeOf;
    public List<Integer> requiredKnowledgeArray;
    public List<Integer> buffFactoryArray;
    public List<Integer> storeResourceArray;
    public int storeAmount;
    public int marketDistance;
    /**
     * A two-level map whose outer keys come from the plist's string keys by Integer.parseInt, and
     * whose inner maps are MapIntegerInteger instances filled the same way as the flat int-to-int
     * maps.
     */
    public Map<Integer, MapIntegerInteger> marketRateDictionary;
    public List<Integer> unitFactoryArray;
    public Map<Integer, Integer> generateResourceDictionary;
    public List<Integer> knowledgeFactoryArray;
    public List<Integer> missionFactoryArray;
    public List<Integer> modifierArray;
    /**
     * Used as a map from a string key to a string-to-int map: convertToProtoBuf walks it with
     * keySet and get, and convertFromProtoBuf fills it with MapStringInteger values.
     */
    public BattleValues battleValueDictionary;
    public Map<Integer, Integer> conquestPointsRateDictionary;
    public List<String> specialExchangeArray;
    /**
     * These five ids are set only by setResourceIds and stay 0 until it runs, because neither the
     * plist reader nor the message reader touches them.
     */
    public int iconId;
    public int nameId;
    public int descriptionId;
    public int posterId;
    public int soundId;

    /**
     * Every collection starts empty rather than null, so a key missing from the plist leaves an
     * empty field, and the addAll calls in convertToProtoBuf get a list to iterate.
     */
    public Building() {
        functionArray = new ArrayList<>();
        upgradeToArray = new ArrayList<>();
        buildResourceDictionary = new HashMap<>();
        requiredKnowledgeArray = new ArrayList<>();
        buffFactoryArray = new ArrayList<>();
        storeResourceArray = new ArrayList<>();
        marketRateDictionary = new HashMap<>();
        unitFactoryArray = new ArrayList<>();
        generateResourceDictionary = new HashMap<>();
        knowledgeFactoryArray = new ArrayList<>();
        missionFactoryArray = new ArrayList<>();
        modifierArray = new ArrayList<>();
        battleValueDictionary = new BattleValues();
        conquestPointsRateDictionary = new HashMap<>();
        specialExchangeArray = new ArrayList<>();
    }

    /**
     * If pObject is not a dictionary, the result is a Building with the constructor's defaults.
     */
    public static Building instantiateFromNSObject(NSObject pObject) {
        Building data = new Building();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * Only an NSDictionary is read; any other input leaves pData unchanged. A key that is present
     * replaces its field, with a new collection presized to the source count, while an absent key
     * keeps the old value, so calling this on an existing Building merges in just the supplied
     * keys. Each value is cast to NSArray or NSDictionary without a check, so a value of the wrong
     * shape throws ClassCastException partway through and leaves the fields after it untouched.
     */
    public static void updateFromNSObject(Building pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {

            NSDictionary dictionary = (NSDictionary) pObject;

            // grab object for key "functionArray"
            NSObject subObj = dictionary.get("functionArray");

            if (subObj != null) {
                // A new list is assigned instead of clearing the old one, so a list a caller
                // already holds is not changed by the update.
                pData.functionArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfStringFrom((NSArray) subObj, pData.functionArray);
            }

            // grab object for key "upgradeToArray"
            subObj = dictionary.get("upgradeToArray");

            if (subObj != null) {
                pData.upgradeToArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.upgradeToArray);
            }

            // grab object for key "identifier"
            subObj = dictionary.get("identifier");

            if (subObj != null) {
                pData.identifier = BkServerUtils.getStringFrom(subObj);
            }

            // grab object for key "primaryKey"
            subObj = dictionary.get("primaryKey");

            if (subObj != null) {
                // Buildings.findById matches on this value and returns the first building that has
                // it.
                pData.primaryKey = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "order"
            subObj = dictionary.get("order");

            if (subObj != null) {
                // Buildings.sort orders the list ascending by this value.
                pData.order = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "buildSpeedupCost"
            subObj = dictionary.get("buildSpeedupCost");

            if (subObj != null) {
                pData.buildSpeedupCost = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "buildDuration"
            subObj = dictionary.get("buildDuration");

            if (subObj != null) {
                pData.buildDuration = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "level"
            subObj = dictionary.get("level");

            if (subObj != null) {
                // Buildings.getMaxLevel skips buildings whose level is 0, so a building with no
                // level key does not count as a level.
                pData.level = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "volumeResource"
            subObj = dictionary.get("volumeResource");

            if (subObj != null) {
                pData.volumeResource = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "volumeAmount"
            subObj = dictionary.get("volumeAmount");

            if (subObj != null) {
                pData.volumeAmount = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "buildResourceDictionary"
            subObj = dictionary.get("buildResourceDictionary");

            if (subObj != null) {
                pData.buildResourceDictionary = new HashMap<>(((NSDictionary) subObj).count());
                BkServerUtils.fillMapOfIntIntFrom((NSDictionary) subObj, pData.buildResourceDictionary);
            }

            // grab object for key "upgradeOf"
            subObj = dictionary.get("upgradeOf");

            if (subObj != null) {
                pData.upgradeOf = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "requiredKnowledgeArray"
            subObj = dictionary.get("requiredKnowledgeArray");

            if (subObj != null) {
                pData.requiredKnowledgeArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.requiredKnowledgeArray);
            }

            // grab object for key "buffFactoryArray"
            subObj = dictionary.get("buffFactoryArray");

            if (subObj != null) {
                pData.buffFactoryArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.buffFactoryArray);
            }

            // grab object for key "storeResourceArray"
            subObj = dictionary.get("storeResourceArray");

            if (subObj != null) {
                pData.storeResourceArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.storeResourceArray);
            }

            // grab object for key "storeAmount"
            subObj = dictionary.get("storeAmount");

            if (subObj != null) {
                pData.storeAmount = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "marketDistance"
            subObj = dictionary.get("marketDistance");

            if (subObj != null) {
                pData.marketDistance = BkServerUtils.getIntFrom(subObj);
            }

            // grab object for key "marketRateDictionary"
            subObj = dictionary.get("marketRateDictionary");

            if (subObj != null) {
                // Plist dictionary keys are always strings, so each outer key is parsed to an int
                // before it is stored.
                pData.marketRateDictionary = new HashMap<>(((NSDictionary) subObj).count());

                {
                    Set<Map.Entry<String, NSObject>> dictSet = ((NSDictionary) subObj).entrySet();

                    for (Map.Entry<String, NSObject> item : dictSet) {
                        // Each inner value must itself be a dictionary. For example, an outer
                        // entry "3" with inner {"1": 5} is intended to end up as 3 mapped to that
                        // filled inner map.
                        MapIntegerInteger dict = new MapIntegerInteger(((NSDictionary) item.getValue()).count());
                        BkServerUtils.fillMapOfIntIntFrom((NSDictionary) item.getValue(), dict);
                        // A non-numeric outer key throws NumberFormatException here, which stops
                        // the whole update with this map only partly filled.
                        pData.marketRateDictionary.put(Integer.parseInt(item.getKey()), dict);
                    }
                }

            }

            // grab object for key "unitFactoryArray"
            subObj = dictionary.get("unitFactoryArray");

            if (subObj != null) {
                pData.unitFactoryArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.unitFactoryArray);
            }

            // grab object for key "generateResourceDictionary"
            subObj = dictionary.get("generateResourceDictionary");

            if (subObj != null) {
                pData.generateResourceDictionary = new HashMap<>(((NSDictionary) subObj).count());
                BkServerUtils.fillMapOfIntIntFrom((NSDictionary) subObj, pData.generateResourceDictionary);
            }

            // grab object for key "knowledgeFactoryArray"
            subObj = dictionary.get("knowledgeFactoryArray");

            if (subObj != null) {
                pData.knowledgeFactoryArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.knowledgeFactoryArray);
            }

            // grab object for key "missionFactoryArray"
            subObj = dictionary.get("missionFactoryArray");

            if (subObj != null) {
                pData.missionFactoryArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.missionFactoryArray);
            }

            // grab object for key "modifierArray"
            subObj = dictionary.get("modifierArray");

            if (subObj != null) {
                pData.modifierArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfIntFrom((NSArray) subObj, pData.modifierArray);
            }

            // grab object for key "battleValueDictionary"
            subObj = dictionary.get("battleValueDictionary");

            if (subObj != null) {
                // The whole BattleValues object is replaced through its own factory rather than
                // being merged into the old one.
                pData.battleValueDictionary = BattleValues.instantiateFromNSObject(subObj);
            }

            // grab object for key "conquestPointsRateDictionary"
            subObj = dictionary.get("conquestPointsRateDictionary");

            if (subObj != null) {
                pData.conquestPointsRateDictionary = new HashMap<>(((NSDictionary) subObj).count());
                BkServerUtils.fillMapOfIntIntFrom((NSDictionary) subObj, pData.conquestPointsRateDictionary);
            }

            // grab object for key "specialExchangeArray"
            subObj = dictionary.get("specialExchangeArray");

            if (subObj != null) {
                pData.specialExchangeArray = new ArrayList<>(((NSArray) subObj).count());
                BkServerUtils.fillListOfStringFrom((NSArray) subObj, pData.specialExchangeArray);
            }
        }
    }

    /**
     * Buildings.setResources calls this for each building once the context is ready. The lookup
     * uses the base identifier, so every level variant of a building shares one set of resource
     * ids.
     */
    public void setResourceIds(BkContext context) {
        BuildingResources brs = context.getBuildingResource(baseIdentifier());

        iconId = brs.icon;
        nameId = brs.name;
        descriptionId = brs.description;
        posterId = brs.poster;
        soundId = brs.sound;
    }

    /**
     * Keeps the text before the first "/": "farm/2" gives "farm", and an identifier without a
     * slash is returned whole. A null identifier throws NullPointerException.
     * Buildings.getMaxLevel compares its argument against this value.
     */
    public String baseIdentifier() {
        return identifier.split("/")[0];
    }

    /**
     * Scalars and lists are copied as they are. The int-keyed maps become repeated key/value
     * entries through ProtocolBufferUtils. The battle values are rebuilt by hand in the loop
     * below, because they hold nested string keys.
     */
    @Override
    public GeneratedMessage convertToProtoBuf() {
        // Generated protobuf setters reject null, so identifier has to be non-null before this
        // chain runs.
        GameModelProtocolBuffer.BuildingPB.Builder buildingBuilder = GameModelProtocolBuffer.BuildingPB.newBuilder()
                .addAllFunctionArray(functionArray).setIdentifier(identifier).addAllUpgradeToArray(upgradeToArray)
                .setPrimaryKey(primaryKey).setOrder(order).setBuildSpeedupCost(buildSpeedupCost)
                .setBuildDuration(buildDuration).setLevel(level).setVolumeResource(volumeResource)
                .setVolumeAmount(volumeAmount)
                .addAllBuildResourceDictionary(ProtocolBufferUtils.convertMapIntIntToPB(buildResourceDictionary))
                .setUpgradeOf(upgradeOf).addAllRequiredKnowledgeArray(requiredKnowledgeArray)
                .addAllStoreResourceArray(storeResourceArray).setStoreAmount(storeAmount)
                .setMarketDistance(marketDistance)
                .addAllMarketRateDictionary(ProtocolBufferUtils.convertMapIntMapIntIntToPb(marketRateDictionary))
                .addAllUnitFactoryArray(unitFactoryArray).addAllGenerateResourceDictionary(
                        ProtocolBufferUtils.convertMapIntIntToPB(generateResourceDictionary))
                .addAllKnowledgeFactoryArray(knowledgeFactoryArray).addAllMissionFactoryArray(missionFactoryArray)
                .addAllModifierArray(modifierArray).addAllBuffFactoryArray(buffFactoryArray)
                .addAllSpecialExchangeArray(specialExchangeArray);
        // Each outer battle-value key becomes one BattleValuesPB that carries its inner map as a
        // list of EntryStringInt. For example, "attack" mapped to {"sword": 5} becomes a message
        // with key "attack" and one entry sword=5.
        for (String key1 : battleValueDictionary.keySet()) {
            GameModelProtocolBuffer.BattleValuesPB.Builder battleValBuilder =
                    GameModelProtocolBuffer.BattleValuesPB.newBuilder().setKey(key1);
            for (String key2 : battleValueDictionary.get(key1).keySet()) {
                battleValBuilder.addValue(GameModelProtocolBuffer.EntryStringInt.newBuilder().setKey(key2)
                                                  .setValue(battleValueDictionary.get(key1).get(key2)));
            }
            buildingBuilder.addBattleValueDictionary(battleValBuilder);
        }

        // The conquest-point entries are added last, and the finished BuildingPB is built in the
        // same step.
        return buildingBuilder.addAllConquestPointsRateDictionary(
                ProtocolBufferUtils.convertMapIntIntToPB(conquestPointsRateDictionary)).build();

    }

    /**
     * The message must be a BuildingPB, or the cast throws ClassCastException. Every field read
     * from the message is overwritten, and the resource ids are left as they were.
     */
    @Override
    public void convertFromProtoBuf(GeneratedMessage protoBuf) {
        GameModelProtocolBuffer.BuildingPB building = (GameModelProtocolBuffer.BuildingPB) protoBuf;
        // The message's repeated fields are wrapped in a new ArrayList so this field can be
        // changed after the conversion.
        functionArray = new ArrayList<>(building.getFunctionArrayList());
        identifier = building.getIdentifier();
        upgradeToArray = new ArrayList<>(building.getUpgradeToArrayList());
        primaryKey = building.getPrimaryKey();
        order = building.getOrder();
        buildSpeedupCost = building.getBuildSpeedupCost();
        buildDuration = building.getBuildDuration();
        level = building.getLevel();
        volumeResource = building.getVolumeResource();
        volumeAmount = building.getVolumeAmount();
        buildResourceDictionary = ProtocolBufferUtils.convertPBToMapIntInt(building.getBuildResourceDictionaryList());
        upgradeOf = building.getUpgradeOf();
        requiredKnowledgeArray = building.getRequiredKnowledgeArrayList();
        buffFactoryArray = building.getBuffFactoryArrayList();
        storeResourceArray = new ArrayList<>(building.getStoreResourceArrayList());
        storeAmount = building.getStoreAmount();
        marketDistance = building.getMarketDistance();
        marketRateDictionary = ProtocolBufferUtils.convertBPMapIntMapIntInt(building.getMarketRateDictionaryList());
        unitFactoryArray = new ArrayList<>(building.getUnitFactoryArrayList());
        generateResourceDictionary =
                ProtocolBufferUtils.convertPBToMapIntInt(building.getGenerateResourceDictionaryList());
        knowledgeFactoryArray = new ArrayList<>(building.getKnowledgeFactoryArrayList());
        missionFactoryArray = new ArrayList<>(building.getMissionFactoryArrayList());
        modifierArray = new ArrayList<>(building.getModifierArrayList());
        // The nested battle values are rebuilt from scratch. A repeated outer key replaces the
        // earlier inner map, and a repeated inner key keeps the later value.
        battleValueDictionary = new BattleValues();
        for (GameModelProtocolBuffer.BattleValuesPB obj : building.getBattleValueDictionaryList()) {
            MapStringInteger tmp2 = new MapStringInteger();
            for (GameModelProtocolBuffer.EntryStringInt innerMap : obj.getValueList()) {
                tmp2.put(innerMap.getKey(), innerMap.getValue());
            }
            battleValueDictionary.put(obj.getKey(), tmp2);
        }
        // Uses the same entry-list-to-map conversion as the build and generate resource maps.
        conquestPointsRateDictionary = ProtocolBufferUtils.convertPBToMapIntInt(building.getConquestPointsRateDictionaryList());
        specialExchangeArray = new ArrayList<>(building.getSpecialExchangeArrayList());
    }

}
