/*
 * Holds one artifact definition: its key, identifier, percentage, type, target, occurrence type
 * and lifetime. The same seven fields are read from a plist dictionary by instantiateFromNSObject
 * and updateFromNSObject, and from a protobuf message by convertFromProtoBuf; convertToProtoBuf
 * writes them back. After loading, setResourceIds copies the name, description, poster and icon
 * ids from the context entry keyed by identifier, so identifier must already be set. The order
 * field and the four resource ids are not part of the plist or protobuf mapping.
 */
package com.dorrefen.bk.model.game;

import java.math.BigDecimal;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ArtifactResources;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class Artifact implements IProtocollBufferObject {

	/*
	 * combinations of type and target, each given as {type, target}
	 */
	public static final Integer[] TYPE_ATTACK = new Integer[] {4, 1 };
	public static final Integer[] TYPE_DEFENSE = new Integer[] {5, 1 };
	public static final Integer[] TYPE_SPEED = new Integer[] {6, 1 };
	public static final Integer[] TYPE_PRODUCTION = new Integer[] {3, 2};
	public static final Integer[] TYPE_RECRUIT_COSTS = new Integer[] {0, 1};
	public static final Integer[] TYPE_BUILDING_COSTS = new Integer[] {0, 2};
	public static final Integer[] TYPE_RUNE_COSTS = new Integer[] {0, 4};
	/**
	 * The "all" pairs use TARGET_ALL (-1) as the target; getNameForType turns such a pair into a
	 * key like "0_-1".
	 */
	public static final Integer[] TYPE_ALL_COSTS = new Integer[] {0, -1};
	public static final Integer[] TYPE_ALL_SPEED = new Integer[] {6, -1};
	
	/**
	 * Types and targets share one number range, so a value such as 4 means TYPE_ATTACK_POWER or
	 * TARGET_RUNE depending on whether it is compared with type or target.
	 */
	public static final int TYPE_COSTS = 0;
	public static final int TARGET_ALL = -1; 
	public static final int TARGET_BUILDING = 2;

	public static final int TYPE_RESOURCE = 3;
	public static final int TARGET_UNIT = 1;

	public static final int TYPE_ATTACK_POWER = 4;
	public static final int TARGET_RUNE = 4;

	public static final int TYPE_DEFENSE_POWER = 5;


	public static final int TYPE_SPEED_POWER = 6;

	
	//primary values
	public int primaryKey;
	public int order;
	public String identifier;
	public int lifetimeInSeconds;
	public double percentage;
	public int target;
	public int type;
	public int occurrenceType;
	
	// ids of resources
	public int name;
	public int description;
	public int poster;
	public int icon;


	/**
	 * Creates a new artifact and fills it with the information from pObject.
	 */
	public static Artifact instantiateFromNSObject(NSObject pObject) {
		Artifact pData = new Artifact();
		updateFromNSObject(pData, pObject);
		return pData;
	}
	
    /**
     * Only a dictionary is read; other objects are ignored. A missing key leaves the current field
     * value in place, so calling this on an existing artifact merges the new values into it.
     */
    public static void updateFromNSObject(Artifact pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary)pObject;
			NSObject tempObject = null;
			
			tempObject = dictionary.get("primaryKey");
			if (tempObject != null)
				pData.primaryKey = (int)BkServerUtils.getIntFrom(tempObject);
			
			tempObject = dictionary.get("identifier");
			if (tempObject != null)
				pData.identifier = BkServerUtils.getStringFrom(tempObject);

			tempObject = dictionary.get("percentage");
			if (tempObject != null)
				pData.percentage = (double)BkServerUtils.getDoubleFrom(tempObject);

			tempObject = dictionary.get("target");
			if (tempObject != null)
				pData.target = (int)BkServerUtils.getIntFrom(tempObject);
			
			tempObject = dictionary.get("type");
			if (tempObject != null)
				pData.type = (int)BkServerUtils.getIntFrom(tempObject);

			tempObject = dictionary.get("occurrenceType");
			if (tempObject != null)
				pData.occurrenceType = (int)BkServerUtils.getIntFrom(tempObject);
			
			tempObject = dictionary.get("lifetimeInSeconds");
			if (tempObject != null)
				pData.lifetimeInSeconds = (int)BkServerUtils.getIntFrom(tempObject);
			
		}
	}
    

	public void setResourceIds(BkContext context) {
		// The lookup is keyed by identifier, so this must run after the artifact has been loaded.
		ArtifactResources arRes = context.getArtifactResource(identifier);
		
		
		this.icon = arRes.icon;
		this.poster = arRes.poster;
		this.name = arRes.name;
		this.description = arRes.description;
		
	}
	

	public static String getPercentAsAstring(double percent) {
		// Floors before rounding, so the sign matters: 12.7 gives "12 %", but -3.2 gives "-4 %".
		return Math.round(Math.floor(percent  )  ) + " %";
	}


	public String getPercentAsAstring() {
		// Treats percentage as a factor and shows the change from 100 %: 1.15 becomes 115, then
		// 15, giving "15 %"; 0.9 gives "-10 %". BigDecimal keeps 1.15 exact, whereas 1.15 * 100 in
		// double is 114.99999999999999, which the floor would turn into "14 %".
		return getPercentAsAstring(BigDecimal.valueOf(percentage).movePointRight(2).subtract(BigDecimal.valueOf(100)).doubleValue());
	}
	
	
	/**
	 * "buildings" gives 2, "units" gives 1 and "knowledges" gives 3; any other name, including
	 * null, falls through to 0.
	 */
	public static int getTypeIdForTypeName(String typeName) {
		if ("buildings".equals(typeName)) {
			return Artifact.TARGET_BUILDING;
		} else if ("units".equals(typeName)) {
			return Artifact.TARGET_UNIT;
		} else if ("knowledges".equals(typeName)) {
			return Artifact.TYPE_RESOURCE;
		}
		return Artifact.TYPE_COSTS;
		
	}


	@Override
	public GeneratedMessage convertToProtoBuf() {
		// Protobuf builders reject null strings, so identifier must be set before converting.
		GameModelProtocolBuffer.ArtifactPB.Builder pb = GameModelProtocolBuffer.ArtifactPB.newBuilder()
				.setPrimaryKey(this.primaryKey)
				.setIdentifier(this.identifier)
				.setPercentage(this.percentage)
				.setTarget(this.target)
				.setType(this.type)
				.setOccurrenceType(this.occurrenceType)
				.setLifetimeInSeconds(this.lifetimeInSeconds);
				
		
		return pb.build();
	}
	

	@Override
	public void convertFromProtoBuf(GeneratedMessage protoBuf) {
		// Any message other than ArtifactPB fails this cast with a ClassCastException.
		GameModelProtocolBuffer.ArtifactPB pb = (GameModelProtocolBuffer.ArtifactPB) protoBuf;
		
		this.primaryKey = pb.getPrimaryKey();
		this.identifier = pb.getIdentifier();
		this.percentage = pb.getPercentage();
		this.target = pb.getTarget();
		this.type = pb.getType();
		this.occurrenceType = pb.getOccurrenceType();
		this.lifetimeInSeconds = pb.getLifetimeInSeconds();

	}


	/**
	 * Needs at least two elements; TYPE_PRODUCTION {3, 2} gives "3_2".
	 */
	public static String getNameForType(Integer[] type) {
		
		return type[0] + "_" + type[1];
	}


}
