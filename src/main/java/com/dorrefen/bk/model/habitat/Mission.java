/*
 * Defines a mission that is read from a property-list dictionary or a protocol-buffer message and
 * written back to protobuf. updateFromNSObject copies only the keys the dictionary contains.
 * instantiateFromNSObject then calls onCreate to turn the raw missionOccurrence number into
 * missionOccurrenceType. The display ids iconId, descriptionId and nameId come only from
 * setResourceIds, which looks them up by identifier through the context. They are never read from
 * or written to either format, so they need setting again after each conversion.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameModelProtocolBuffer;
import com.dorrefen.bk.model.game.resources.MissionResources;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.bk.util.ProtocolBufferUtils;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mission implements Serializable, IParseableObject, IProtocollBufferObject {

	public int iconId;
	public int descriptionId;
	public int nameId;
	//id of the mission
	public int primaryKey;
	public int duration;
	public int buildSpeedupCost;
	@Deprecated
	public int missionOccurrence;
	//order for showing
	public int order;
	
	/**
	 * Each map takes a unit or resource id to an amount and starts empty, so a mission without
	 * such data yields empty maps rather than null.
	 */
	public Map<Integer, Integer> unitConsumption= new HashMap<Integer, Integer>();
	public Map<Integer, Integer> unitProduction= new HashMap<Integer, Integer>();
	public Map<Integer, Integer> resourceConsumption= new HashMap<Integer, Integer>();
	public Map<Integer, Integer> resourceProduction= new HashMap<Integer, Integer>();
	public double resourceProductionVariance;
	public double unitProductionVariance;
	//Identifier of the mission
	public String identifier;
	
	/**
	 * Stays PERMANENT until onCreate or convertFromProtoBuf runs; either can set it to null for a
	 * number with no constant.
	 */
	public Occurrence missionOccurrenceType=Occurrence.PERMANENT;
	
	public double artifactProbability;
	
	public List<String> artifactProduction = new ArrayList<String>();
	
	
	public enum Occurrence{
	    PERMANENT(0), HOURLY(1), DAILY(2), WEEKLY(3), BIWEEKLY(4), MONTHLY(5), BIMONTHLY(6), QUARTERLY(7), SEMIANNUALLY(8), ANNUALLY(9);

	    /**
	     * Filled once when the enum class initialises, mapping each constant's number to the
	     * constant for valueOf(int).
	     */
	    static SparseArray<Occurrence> enumMap = new SparseArray<Occurrence>();
	    static{
	        for (Occurrence occurence : Occurrence.values()){
	            enumMap.put(occurence.value, occurence);
	        }
	    }

	    private final int value;

	    Occurrence(int val) {
	        this.value = val;
	    }
		
	    /**
	     * SparseArray.get returns null for a number with no constant, such as 10.
	     */
	    public static Occurrence valueOf(int aValue) {
	            return enumMap.get(aValue);
	    }

		

	}
	
	/**
	 * Parsing must come before onCreate, since onCreate reads missionOccurrence, which parsing
	 * sets.
	 */
	public static Mission instantiateFromNSObject(NSObject pObject) {
		Mission data = new Mission();
		Mission.updateFromNSObject(data, pObject);
		data.onCreate();
		return data;
	}
	
	public static void updateFromNSObject(Mission pData, NSObject pObject) {
		// Input that is not a dictionary leaves pData unchanged.
		if (pObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) pObject;

			NSObject object = null;
			object = dict.get("buildSpeedupCost");
			if (object != null) {
				pData.buildSpeedupCost = BkServerUtils.getIntFrom(object);
			}
			object = dict.get("duration");
			if (object != null) {
				pData.duration = BkServerUtils.getIntFrom(object);
			}
			object = dict.get("order");
			if (object != null) {
				pData.order = BkServerUtils.getIntFrom(object);
			}
			object = dict.get("primaryKey");
			if (object != null) {
				pData.primaryKey = BkServerUtils.getIntFrom(object);
			}
			object = dict.get("unitConsumption");
			if (object != null) {
				// A present key replaces the map with a new one sized to the entry count, dropping
				// earlier entries; an absent key keeps the old map. A value that is not a
				// dictionary throws ClassCastException.
				NSDictionary nsObject = (NSDictionary)object;
				pData.unitConsumption = new HashMap<Integer,Integer>(nsObject.count());
				BkServerUtils.fillMapOfIntIntFrom(nsObject,pData.unitConsumption);
			}
			object = dict.get("unitProduction");
			if (object != null) {
				NSDictionary nsObject = (NSDictionary)object;
				pData.unitProduction = new HashMap<Integer,Integer>(nsObject.count());
				BkServerUtils.fillMapOfIntIntFrom(nsObject,pData.unitProduction);
			}
			object = dict.get("resourceConsumption");
			if (object != null) {
				NSDictionary nsObject = (NSDictionary)object;
				pData.resourceConsumption = new HashMap<Integer,Integer>(nsObject.count());
				BkServerUtils.fillMapOfIntIntFrom(nsObject,pData.resourceConsumption);
			}
			object = dict.get("resourceProduction");
			if (object != null) {
				NSDictionary nsObject = (NSDictionary)object;
				pData.resourceProduction = new HashMap<Integer,Integer>(nsObject.count());
				BkServerUtils.fillMapOfIntIntFrom(nsObject,pData.resourceProduction);
			}
			
			object = dict.get("resourceProductionVariance");
			if (object != null) {
				pData.resourceProductionVariance = BkServerUtils.getDoubleFrom(object);
			}
			
			object = dict.get("unitProductionVariance");
			if (object != null) {
				pData.unitProductionVariance = BkServerUtils.getDoubleFrom(object);
			}
			
			object = dict.get("identifier");
			if (object != null) {
				pData.identifier = BkServerUtils.getStringFrom(object);
			}
			
			object = dict.get("artifactProbability");
			if (object != null) {
				pData.artifactProbability = BkServerUtils.getDoubleFrom(object);
			}
			
			// Only the raw number is stored here; when updating an existing Mission, onCreate must
			// run afterwards or missionOccurrenceType keeps its old value.
			object = dict.get("missionOccurrence");
			if (object != null) {
				pData.missionOccurrence = BkServerUtils.getIntFrom(object);
			}
			
			object = dict.get("artifactProduction");
			if (object != null) {
				NSArray nsObject = (NSArray)object;
				pData.artifactProduction = new ArrayList<String>(nsObject.count());
				BkServerUtils.fillListOfStringFrom(nsObject, pData.artifactProduction);
			}
		}
	}
	
	/**
	 * Needs identifier set first, since the lookup is keyed by it.
	 */
	public void setResourceIds(BkContext pContext) {
		MissionResources missionResources=pContext.getMissionResource(identifier);
		iconId = missionResources.icon;
		descriptionId = missionResources.description;
		nameId = missionResources.name;
	}
	
	public Occurrence getMissionOccurrence(){
	    return missionOccurrenceType;
	}
	
	public boolean canProduceArtifact(){
	    // Treats both a null and an empty list as unable to produce an artifact.
	    return (artifactProduction != null && !artifactProduction.isEmpty());
	}

	@Override
	public void onCreate() {
	    // Converts the raw number; an unknown number leaves missionOccurrenceType null.
	    missionOccurrenceType = Occurrence.valueOf(missionOccurrence);
	}

	@Override
	public void onUpdate(IParseableObject pCopy) {
	}

	@Override
	public GeneratedMessage convertToProtoBuf() {
		// Generated protobuf setters reject null, so identifier must be set before this call. The
		// display resource ids are not part of the message.
		return GameModelProtocolBuffer.MissionPB.newBuilder()
			.setBuildSpeedupCost(buildSpeedupCost)
			.setDuration(duration)
			.setOrder(order)
			.setPrimaryKey(primaryKey)
			.addAllUnitConsumption(ProtocolBufferUtils
					.convertMapIntIntToPB(unitConsumption))
			.addAllUnitProduction(ProtocolBufferUtils
					.convertMapIntIntToPB(unitProduction))
			.addAllResourceConsumption(ProtocolBufferUtils
					.convertMapIntIntToPB(resourceConsumption))
			.addAllResourceProduction(ProtocolBufferUtils.
					convertMapIntIntToPB(resourceProduction))
			.setResourceProductionVariance(resourceProductionVariance)
			.setUnitProductionVariance(unitProductionVariance)
			.setIdentifier(identifier)
			.setArtifactProbability(artifactProbability)
			.setMissionOccurrence(missionOccurrence)
			.addAllArtifacProduction(artifactProduction)
			.build();
	}

	@Override
	public void convertFromProtoBuf(GeneratedMessage protoBuf) {
		GameModelProtocolBuffer.MissionPB missionPB = (GameModelProtocolBuffer.MissionPB)protoBuf;
		buildSpeedupCost = missionPB.getBuildSpeedupCost();
		duration = missionPB.getDuration();
		order = missionPB.getOrder();
		primaryKey = missionPB.getPrimaryKey();
		// Each map is replaced by a freshly converted one, so earlier entries do not survive.
		unitConsumption = ProtocolBufferUtils.convertPBToMapIntInt(missionPB.getUnitConsumptionList());
		unitProduction = ProtocolBufferUtils.convertPBToMapIntInt(missionPB.getUnitProductionList());
		resourceConsumption = ProtocolBufferUtils.convertPBToMapIntInt(missionPB.getResourceConsumptionList());
		resourceProduction = ProtocolBufferUtils.convertPBToMapIntInt(missionPB.getResourceProductionList());
		resourceProductionVariance = missionPB.getResourceProductionVariance();
		unitProductionVariance = missionPB.getUnitProductionVariance();
		identifier = missionPB.getIdentifier();
		artifactProbability = missionPB.getArtifactProbability();
		// Both occurrence fields come from the same message value, so no onCreate call is needed
		// after this method.
		missionOccurrenceType = Occurrence.valueOf(missionPB.getMissionOccurrence());
		missionOccurrence = missionPB.getMissionOccurrence();
		// Copied into a new ArrayList so later changes to the mission do not touch the message's
		// list.
		artifactProduction = new ArrayList<String>(missionPB.getArtifacProductionList());
	}

	
}
