package com.dorrefen.bk.model.game;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.game.resources.UnitResources;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.helper.MapStringInteger;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.bk.util.ProtocolBufferUtils;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specifies a unit dummy
 */
public class Unit implements IProtocollBufferObject {
//Server Values
    public int buildSpeedupCost;               // The cost of a speedup
    public int buildDuration;                  // The duration to build 1 unit
    public int volumeResource;                 // The resource with which we measure the volume of the
    public int iconId;                         // An identifier for android
    public int whiteIcon;                      // An identifier for android
    public int descriptionId;                  // An identifier for android
    public int nameId;                         // An identifier for android
    public String identifier;                  // A unique textual identifier for this unit
    public List<Integer> storeResourceArray = new ArrayList<Integer>();   // A list of the different resources the unit can carry  (as resourceIdentifiers)
    public String corps;                       // Which corps does the unit belong to? Cavalry, Artillery, Infantry
    public int order;                          // In what order is this unit displayed
    public BattleValues battleValueDictionary = new BattleValues();           // Contains the battle values for this unit
    public Map<Integer, Integer> buildResourceDictionary = new HashMap<Integer, Integer>();   // Shows which resources are needed to build this  (resource identifier => amount)
    public int storeAmount = 0;                // Indicates how many resources the unit can store
    public int posterId;                       // An identifier for android
    public int soundId;                        // An identifier for android
    public int volumeAmount;                   // The amount of volume this unit takes up
    public int secondsPerField;                // Indicates how many seconds it take to get to the next map field
    public int primaryKey;                     // The identifier for this item
    public List<Integer> requiredKnowledgeArray = new ArrayList<Integer>();  // An array of knowledgeIdentifiers required to build this   
       
    
//Methods
    /**
     * Create model object from the parameters in the passed in dictionary.
     * @return the created object
     */
    public static Unit instantiateFromNSObject(NSObject pObject) {
        Unit data = new Unit();
        updateFromNSObject(data,pObject);
        return data;
    }
    
    /**
     * Overwrites only the fields whose keys are present, so calling this on an existing unit keeps
     * the values of absent keys. A non-dictionary object leaves the unit untouched. The array and
     * dictionary entries are cast directly and throw ClassCastException if the plist holds another
     * type.
     */
    public static void updateFromNSObject(Unit pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            
            NSObject object;
           
            object = dictionary.get("buildSpeedupCost");
            if (object != null) {
                pData.buildSpeedupCost = BkServerUtils.getIntFrom(object);
            }
            object = dictionary.get("buildDuration");
            if (object != null) {
                pData.buildDuration = BkServerUtils.getIntFrom(object);
            }
            object = dictionary.get("volumeResource");
            if (object != null) {
                pData.volumeResource = BkServerUtils.getIntFrom(object);
            }
            object = dictionary.get("identifier");
            if (object != null) {
                pData.identifier = BkServerUtils.getStringFrom(object);
            }          
            object = dictionary.get("storeResourceArray");
            if (object != null) {
                NSArray array = (NSArray) object;
                // Each list is replaced rather than appended to, so repeated updates never
                // accumulate entries.
                pData.storeResourceArray = new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.storeResourceArray);
            }         
            object = dictionary.get("corps");
            if (object != null) {
                pData.corps = BkServerUtils.getStringFrom(object);
            }            
            object = dictionary.get("order");
            if (object != null) {
                pData.order = BkServerUtils.getIntFrom(object);
            }            
            object = dictionary.get("battleValueDictionary");
            if (object != null) {
                // Replaces the whole battle value map; corps missing from the new data are
                // dropped.
                pData.battleValueDictionary = BattleValues.instantiateFromNSObject(object);
            }
            object = dictionary.get("buildResourceDictionary");
            if (object != null) {
                NSDictionary d = (NSDictionary) object;
                pData.buildResourceDictionary = new HashMap<Integer, Integer>(d.count());
                BkServerUtils.fillMapOfIntIntFrom(d, pData.buildResourceDictionary);
                
            }
            object = dictionary.get("storeAmount");
            if (object != null) {
                pData.storeAmount = BkServerUtils.getIntFrom(object);
            }
            object = dictionary.get("volumeAmount");
            if (object != null) {
                pData.volumeAmount = BkServerUtils.getIntFrom(object);
            }
            object = dictionary.get("secondsPerField");
            if (object != null) {
                pData.secondsPerField = BkServerUtils.getIntFrom(object);
            }
            object = dictionary.get("secondsPerField");
            if (object != null) {
                pData.secondsPerField = BkServerUtils.getIntFrom(object);
            }
            object = dictionary.get("primaryKey");
            if (object != null) {
                pData.primaryKey = BkServerUtils.getIntFrom(object);
            }
            
            object = dictionary.get("requiredKnowledgeArray");
            if (object != null) {
                NSArray a = (NSArray) object;
                pData.requiredKnowledgeArray = new ArrayList<Integer>(a.count());
                BkServerUtils.fillListOfIntFrom(a, pData.requiredKnowledgeArray);
            }
            
        }
    }
    
    /**
     * Android only method to set resource ids
     */    
    public void setResourceIds(BkContext context) {
        // When no resources exist for this identifier, the previous ids are kept; on a fresh unit
        // they stay 0.
        UnitResources ur = context.getUnitResource(this.identifier);
        if (ur != null) {
            this.iconId = ur.icon;
            this.whiteIcon = ur.whiteIcon;
            this.descriptionId = ur.description;
            this.nameId = ur.name;
            this.posterId = ur.poster;
            this.soundId = ur.soundId;
        }

    }
	


    @Override
    public GeneratedMessage convertToProtoBuf() {
        // identifier and corps must be non-null here, because generated protobuf setters reject
        // null with NullPointerException.
        GameModelProtocolBuffer.UnitPB.Builder b = GameModelProtocolBuffer.UnitPB.newBuilder()
                .setBuildSpeedupCost(this.buildSpeedupCost)
                .setBuildDuration(this.buildDuration)
                .setVolumeResource(this.volumeResource)
                .setIdentifier(this.identifier)
                .addAllStoreResourceArray(this.storeResourceArray)
                .setCorps(this.corps)
                .setOrder(this.order);
        // Each corps becomes one BattleValuesPB entry that holds its attribute-to-value pairs;
        // convertFromProtoBuf rebuilds the nested map from that shape.
        for (String key : this.battleValueDictionary.keySet()) {
            GameModelProtocolBuffer.BattleValuesPB.Builder tmpMap = GameModelProtocolBuffer.BattleValuesPB.newBuilder()
                                                                                .setKey(key);
            for (String innerKey : this.battleValueDictionary.get(key).keySet()) {
                tmpMap.addValue(GameModelProtocolBuffer.EntryStringInt.newBuilder().setKey(innerKey).setValue(this.battleValueDictionary.get(key).get(innerKey)));
                
            }
            b.addBattleValueDictionary(tmpMap);
        }
        b       
                .addAllBuildResourceDictionary(ProtocolBufferUtils.convertMapIntIntToPB(this.buildResourceDictionary))
                .setStoreAmount(this.storeAmount)
                .setVolumeAmount(this.volumeAmount)
                .setSecondsPerField(this.secondsPerField)
                .setPrimaryKey(this.primaryKey)
                .addAllRequiredKnowledgeArray(this.requiredKnowledgeArray);
                
        return b.build();
    }

    @Override
    public void convertFromProtoBuf(GeneratedMessage protoBuf) {
        GameModelProtocolBuffer.UnitPB wirtworld = (GameModelProtocolBuffer.UnitPB) protoBuf;
        this.buildSpeedupCost = wirtworld.getBuildSpeedupCost();
        this.buildDuration = wirtworld.getBuildDuration();  
        this.volumeResource = wirtworld.getVolumeResource();
        this.identifier = wirtworld.getIdentifier();
        // Protobuf getters return unmodifiable lists, so these are copied into ArrayLists that can
        // still be modified afterwards.
        this.storeResourceArray = new ArrayList<Integer>(wirtworld.getStoreResourceArrayList());
        this.corps = wirtworld.getCorps();
        this.order = wirtworld.getOrder();        
        // Rebuilt from scratch, so no battle values from before the conversion survive.
        this.battleValueDictionary = new BattleValues();
        for (GameModelProtocolBuffer.BattleValuesPB tmpMapPB : wirtworld.getBattleValueDictionaryList()) {
            MapStringInteger tmpMap = new MapStringInteger();
            for (GameModelProtocolBuffer.EntryStringInt tmpPB : tmpMapPB.getValueList()) {
                tmpMap.put(tmpPB.getKey(), tmpPB.getValue());
            }
            this.battleValueDictionary.put(tmpMapPB.getKey(), tmpMap);
        }    
        this.buildResourceDictionary = ProtocolBufferUtils.convertPBToMapIntInt(wirtworld.getBuildResourceDictionaryList());
        this.storeAmount = wirtworld.getStoreAmount();
        this.volumeAmount = wirtworld.getVolumeAmount();
        this.secondsPerField = wirtworld.getSecondsPerField();
        this.primaryKey = wirtworld.getPrimaryKey();
        this.requiredKnowledgeArray = new ArrayList<Integer>(wirtworld.getRequiredKnowledgeArrayList());    
    }

	/**
	 * Returns the seconds per field of the unit
	 * 
	 * @param context the context of the app
	 * @param currentUnit the currentUnit
	 * @return seconds per field
	 */
	public static int getSecondsPerField(BkContext context, Unit currentUnit) {
		// we need to check if there are any modifiers which modify the
		// movement values
		Modifiers modifiers = HabitatUtils.getModifierForHabitat(context.session.getSelectedHabitat(), context.session.model);
		// With no modifiers on the selected habitat, the raw value is returned. In that case the
		// player's artifact movement effect is not applied either, because only
		// getMovementSpeedWithModifier applies it.
		return modifiers.size() > 0 ? modifiers.getMovementSpeedWithModifier(context, currentUnit) : currentUnit.secondsPerField;
	}
	
	/**
	 * Returns the seconds per field of the unit
	 * @param context the global context
	 * @return time in seconds for each field
	 */
	public int getSecondsPerField(BkContext context) {
		return getSecondsPerField(context, this);
	}
	
	/**
	 * Gets the time of which depending on transits returning eta a unit has to be set out  
	 * @param transit the transit to look at
	 * @param context 
	 * @return the actual time on which the journey from the unit has to start 
	 */
	public BkDate getSynchTimeOut(Transit transit, BkContext context) {		
		// Start time = destination ETA - distance * seconds per field * 1000 ms; e.g. 5 fields at
		// 120 s leaves 600,000 ms before the ETA.
		return new BkDate(transit.getDestinationEta().getTime() - (getDistanceForTransit(context, transit) * this.getSecondsPerField(context) * 1000L));
	}
	
	/**
	 * Returns the transit time for the selected transit 
	 * @param context 
	 * @param transit the transit to get the time for
	 * 
	 * @return the time of the journey in milli seconds
	 */
	public long getTransitTime(BkContext context, Transit transit) {
		int distance = 0;
		distance = getDistanceForTransit(context, transit);
		// The 1000L makes the final product a long in milliseconds; e.g. 4 fields at 300 s gives
		// 1,200,000 ms.
		return distance * getSecondsPerField(context) * 1000L;
	}

	/**
	 * Returns the transit arrival time for the selected transit 
	 * @param context 
	 * @param transit the transit to get the time for
	 * 
	 * @return the time of the event when the journey arrives at its target
	 * the time is in milli seconds and depends on the current time of the device
	 */
	public BkDate getTransitArrivalTime(BkContext context, Transit transit) {
		long transitTime = getTransitTime(context, transit);
		// the arrival time is calculated from the current time of the session
		long transitArrivalTime = context.session.getTime() + transitTime;
		BkDate transitArrivalTimeDate = new BkDate(transitArrivalTime);
		return transitArrivalTimeDate;
	}

	/**
	 * Returns the distance between the target from the transit and the current habitat
	 * 
	 * @param context 
	 * @param transit the transit to get the distance for
	 * 
	 * @return the distance between the habitats
	 */
	private int getDistanceForTransit(BkContext context, Transit transit) {
		int distance;
		// Distance is measured from the currently selected habitat, not from the transit's origin.
		distance = MapUtil.distance(context.session.getSelectedHabitat(), transit.getDestination());
		return distance;
	}

	/**
	 * Returns the result of the check if a unit is too slow to sync the selected transit, it depends on the transit time of a unit 
	 * @param context 
	 * @param transit the transit to check for
	 * @return true if the unit would not arrive before the transit, otherwise false
	 */
	public boolean isTooSlowToSynchTransit(BkContext context, Transit transit) {
		BkDate transitTime = getTransitArrivalTime(context, transit);
		// The comparison is strict, so an arrival at exactly the destination ETA counts as too
		// slow.
		if(transit.getDestinationEta().after(transitTime)){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns if a unit can sync transit
	 * @param context
	 * @param transit 
	 * @return true if the unit is not too slow to sync the transit
	 */
	public boolean canSynchTransit(BkContext context, Transit transit){
		return !isTooSlowToSynchTransit(context, transit);
	}

	@Override
	public String toString() {
		return identifier + " - " + corps;
	}
	
}
