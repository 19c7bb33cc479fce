package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.util.BuildingUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The Class HabitatBuildings. Implementation of a {@link ArrayList} containing buildings as values.
 * 
 * 
 */
public class HabitatBuildings extends ArrayList<Integer> {
    /** 
     * Checks if a building is already built.
     * @param pPk The PK of a certain building.
     * @return True if the building is already built.
     */
    public boolean isCurrentBuildingLevel(int pPk) {
        // pPk is boxed, so this matches a stored key value rather than an index.
        return contains(pPk);
    }

    public HabitatBuildings() {
        super();
    }

    public HabitatBuildings(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Find building by order.
     * 
     * @param aClassification
     *            the classification of the building you want to find
     * @param pModel the model
     * @return the first matching building, the last building checked if none matches, or null if the list is empty
     */
    public Building findBuildingByOrder(Integer aClassification, GameModel pModel) {
        // Null for an empty list. If nothing matches, the last building checked is returned, not
        // null.
        Building aCurrentBuilding = null;

        for (Integer buildingId : this) {
            aCurrentBuilding = pModel.buildings.findById(buildingId);
            // The classification must be non-null, and it is compared by equals against the
            // Integer argument.
            if (BuildingUtils.getBuildingClassification(aCurrentBuilding).equals(aClassification)) {
                break;
            }
        }
        return aCurrentBuilding;

    }

    /**
     * Find building by identifier.
     * 
     * @param identifier the identifier
     * @param pModel the model
     * @return the building
     */
    public Building findByIdentifier(String identifier, GameModel pModel) {

        // Returns the first match in list order. Every key must resolve to a building, since the
        // result is dereferenced. Throws if none matches.
        for (Integer buildingId : this) {
            Building aCurrentBuilding = pModel.buildings.findById(buildingId);
            if (aCurrentBuilding.baseIdentifier().equals(identifier)) return aCurrentBuilding;
        }
        throw new IllegalArgumentException("there is no building with baseIdentifier " + identifier);
    }

    /**
     * Returns the buildingLevel for the given Buildingordertype.
     * @param identifier the baseIdentifier
     * @param pModel the model
     * @return the current Level for the building
     */
    public int getCurrentLevel(String identifier, GameModel pModel) {

        // Same lookup as findByIdentifier, but returns the level. Throws IllegalArgumentException
        // when no building matches.
        for (Integer buildingId : this) {
            Building aCurrentBuilding = pModel.buildings.findById(buildingId);
            if (aCurrentBuilding.baseIdentifier().equals(identifier)) return aCurrentBuilding.level;
        }
        throw new IllegalArgumentException("there is no building with baseIdentifier " + identifier + " in this habitat");
    }

    /**
     * Returns the primary key of the given Buildingordertype.
     * @param identifier the baseIdentifier to check
     * @param pModel the model
     * @return the primary key of the building
     */
    public int getPk(String identifier, GameModel pModel) {

        // Returns the building's primary key, which is the value stored in this list for that
        // building.
        for (Integer buildingId : this) {
            Building aCurrentBuilding = pModel.buildings.findById(buildingId);
            if (aCurrentBuilding.baseIdentifier().equals(identifier)) return aCurrentBuilding.primaryKey;
        }
        throw new IllegalArgumentException("there is no building with baseIdentifier " + identifier + " in this habitat");
    }

    /**
     * Returns the store building for the specified resources.
     * 
     * @param pModel
     *            The model.
     * @param pResourceIds
     *            The resources.
     * @return The buildings as building array.
     */
    public Buildings getStoreBuildingsForResources(Set<Integer> pResourceIds, GameModel pModel) {
        // The result holds each building once, ordered by resource iteration first and list order
        // second. The cost is resources times buildings.
        Buildings buildings = new Buildings();
        for (Integer resourceId : pResourceIds) {
            for (Integer buildingId : this) {
                Building aCurrentBuilding = pModel.buildings.findById(buildingId);
                if (aCurrentBuilding.storeResourceArray != null && aCurrentBuilding.storeResourceArray.size() > 0 && aCurrentBuilding.storeResourceArray.contains(resourceId)
                        && !buildings.contains(aCurrentBuilding)) {
                    buildings.add(aCurrentBuilding);
                }
            }
        }
        return buildings;
    }

    /**
     * Returns the market rate dictionary.
     * 
     * @param pResourcePk The resource key.
     * @param pModel The model.
     * @return The map containing the rates.
     */
    public Map<Integer, Integer> getMarketRatesForResource(Integer pResourcePk, GameModel pModel) {
        // Returns the first building whose rate map has the resource, in list order. Null when
        // none has it.
        for (Integer buildingId : this) {
            Building aCurrentBuilding = pModel.buildings.findById(buildingId);
            if (aCurrentBuilding.marketRateDictionary != null && aCurrentBuilding.marketRateDictionary.size() > 0 && aCurrentBuilding.marketRateDictionary.containsKey(pResourcePk)) {
                return aCurrentBuilding.marketRateDictionary.get(pResourcePk);
            }
        }
        return null;
    }

    /**
     * Returns the conquest points dictionary.
     * 
     * @param pModel The model.
     * @return The map containing the conquest points rates by military type.
     */
    public Map<Integer, Integer> getConquestPointsRates(GameModel pModel) {
        // Returns the first non-empty dictionary found. Null when no building has one.
        for (Integer buildingId : this) {
            Building aCurrentBuilding = pModel.buildings.findById(buildingId);
            if (aCurrentBuilding.conquestPointsRateDictionary != null && aCurrentBuilding.conquestPointsRateDictionary.size() > 0) {
                return aCurrentBuilding.conquestPointsRateDictionary;
            }
        }
        return null;
    }

    /**
     * Finds all mission buildings from a list of buildings. Returns null if no factory was found.
     * 
     * @param pModel - the model
     * @return Buildings list containing buildings that have missionFactoryArray != null
     */
    public Buildings findMissionBuildings(GameModel pModel) {
        // Null rather than an empty list when nothing matches, so callers must check. Keys that
        // resolve to null are skipped here.
        Buildings aBuildingArray = null;

        for (Integer aBuildingKey : this) {
            Building aBuilding = pModel.buildings.findById(aBuildingKey);
            if (aBuilding != null && aBuilding.missionFactoryArray != null && !aBuilding.missionFactoryArray.isEmpty()) {
                if (null == aBuildingArray) {
                    aBuildingArray = new Buildings();
                }
                aBuildingArray.add(aBuilding);
            }
        }

        return aBuildingArray;
    }

    /**
     * Finds all knowledge buildings from a list of buildings.
     * 
     * @param model - the model
     * @return list containing knowledge factories or null
     */
    public Buildings findKnowledgeBuildings(GameModel model) {
        // Same contract as findMissionBuildings: null when no building has a non-empty knowledge
        // factory array.
        Buildings aBuildingArray = null;

        for (Integer aBuildingKey : this) {
            Building aBuilding = model.buildings.findById(aBuildingKey);
            if (aBuilding != null && aBuilding.knowledgeFactoryArray != null && !aBuilding.knowledgeFactoryArray.isEmpty()) {
                if (null == aBuildingArray) {
                    aBuildingArray = new Buildings();
                }
                aBuildingArray.add(aBuilding);
            }
        }

        return aBuildingArray;
    }

    /**
     * Finds all recruiting buildings from a list of buildings. Returns null if no recruiting building was found.
     * 
     * @param pModel - the model
     * @return Buildings list containing buildings that have unitFactoryArray != null
     */
    public Buildings findRecruitingBuildings(GameModel pModel) {
        // Null when no building has a non-empty unit factory array. Unresolved keys are skipped.
        Buildings aBuildingArray = null;
        for (Integer aBuildingKey : this) {
            Building aBuilding = pModel.buildings.findById(aBuildingKey);

            if (aBuilding != null && aBuilding.unitFactoryArray != null && !aBuilding.unitFactoryArray.isEmpty()) {
                if (null == aBuildingArray) {
                    aBuildingArray = new Buildings();
                }
                aBuildingArray.add(aBuilding);
            }
        }

        return aBuildingArray;
    }

    /**
     * This will return the building that has the same base building.
     * 
     * @param pBuilding The base building to search for.
     * @param pModel The model object.
     * @return The building found.
     */
    public Building findByBaseClass(Building pBuilding, GameModel pModel) {
        String baseClassString = pBuilding.baseIdentifier();
        return findByBaseClass(baseClassString, pModel);
    }

    /**
     * This will return the building that has the same base class as given identifier.
     * 
     * @param pBaseIdentifier The base class string to match
     * @param pModel The model object.
     * @return The building found.
     */
    public Building findByBaseClass(String pBaseIdentifier, GameModel pModel) {
        // Same match as findByIdentifier, but no match throws IllegalStateException.
        for (Integer thisBuilding : this) {
            Building aCurrentBuilding = pModel.buildings.findById(thisBuilding);
            if (aCurrentBuilding.baseIdentifier().equals(pBaseIdentifier)) {
                return aCurrentBuilding;
            }
        }
        throw new IllegalStateException("This habitat has no building with base identifier " + pBaseIdentifier);
    }

}
