/*
 * Holds a buff's lifetime, key, type, gold amount, identifier, percentage, target names, area and
 * order. These nine fields are loaded from a plist dictionary or a protobuf message and written
 * back to protobuf. setResourceIds fills the icon and title ids from the context and reports
 * whether a resource existed. Buffs.setResources removes every buff for which it reports false.
 */
package com.dorrefen.bk.model.game;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.BuffResources;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data of a buff.
 *
 */
public class Buff implements IProtocollBufferObject {
	/**
	 * Has the same value, 3, as Artifact.TYPE_RESOURCE.
	 */
	public static final int TYPE_RESOURCE_PRODUCTION = 3;

	
	// lifetime of this buff
	public int lifetimeInSeconds;
	public int primaryKey;
	public int type;
	public int goldAmount;
	public String identifier;
	public double percentage;
	public String area;
	public int order;
	
	/**
	 * Starts empty so conversion still works when the plist has no targetArray key.
	 */
	public List<String> targetArray = new ArrayList<String>();

	// ids of resources
	public int titleId;
	public int iconId;
	
	@Override
	public GeneratedMessage convertToProtoBuf() {
		// Protobuf builders reject null strings, so identifier and area must both be set before
		// this call.
		GameModelProtocolBuffer.BuffPB.Builder bPB = GameModelProtocolBuffer.BuffPB.newBuilder()
			.setLifetimeInSeconds(this.lifetimeInSeconds)
			.setPrimaryKey(this.primaryKey)
			.setType(this.type)
			.setGoldAmount(this.goldAmount)
			.setIdentifier(this.identifier)
			.setPercentage(this.percentage)
			.addAllTargetArray(this.targetArray)
			.setArea(this.area)
			.setOrder(this.order);
		return bPB.build();
	}

	@Override
	public void convertFromProtoBuf(GeneratedMessage protoBuf) {
		GameModelProtocolBuffer.BuffPB pb = (GameModelProtocolBuffer.BuffPB) protoBuf;
		
		this.lifetimeInSeconds = pb.getLifetimeInSeconds();
		this.primaryKey = pb.getPrimaryKey();
		this.type = pb.getType();
		this.goldAmount  = pb.getGoldAmount();
		this.identifier = pb.getIdentifier();
		this.percentage  = pb.getPercentage();
		// Lists from a protobuf message cannot be modified, so they are copied to keep targetArray
		// editable.
		this.targetArray = new ArrayList<String>(pb.getTargetArrayList());
		this.area = pb.getArea();
		this.order = pb.getOrder();
		
	}


	/**
	 * Creates a new buff and fills it with the information from pObject.
	 */
	public static Buff instantiateFromNSObject(NSObject pObject) {
		Buff pData = new Buff();
		updateFromNSObject(pData, pObject);
		return pData;
	}
	
    /**
     * Only a dictionary is read, and missing keys keep current values. A present targetArray
     * replaces the list rather than appending, and its value must be an NSArray or the cast fails.
     */
    public static void updateFromNSObject(Buff pData, NSObject pObject) {
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary)pObject;
			NSObject tempObject = null;
			
			tempObject = dictionary.get("lifetimeInSeconds");
			if (tempObject != null)
				pData.lifetimeInSeconds = (int)BkServerUtils.getIntFrom(tempObject);
			
			tempObject = dictionary.get("primaryKey");
			if (tempObject != null)
				pData.primaryKey = (int)BkServerUtils.getIntFrom(tempObject);

			tempObject = dictionary.get("type");
			if (tempObject != null)
				pData.type = (int)BkServerUtils.getIntFrom(tempObject);
			
			tempObject = dictionary.get("goldAmount");
			if (tempObject != null)
				pData.goldAmount = (int)BkServerUtils.getIntFrom(tempObject);
			
			tempObject = dictionary.get("identifier");
			if (tempObject != null)
				pData.identifier = BkServerUtils.getStringFrom(tempObject);
			
			tempObject = dictionary.get("percentage");
			if (tempObject != null)
				pData.percentage = (double)BkServerUtils.getDoubleFrom(tempObject);

			tempObject = dictionary.get("targetArray");
			if (tempObject != null) {
				NSArray targetArrayNS = (NSArray) tempObject;
				// Sized to the plist array's count before being filled.
				pData.targetArray = new ArrayList<String>(targetArrayNS.count());
				BkServerUtils.fillListOfStringFrom(targetArrayNS, pData.targetArray);
			}		
			
			tempObject = dictionary.get("area");
			if (tempObject != null)
				pData.area = BkServerUtils.getStringFrom(tempObject);
			
			tempObject = dictionary.get("order");
			if (tempObject != null)
				pData.order = (int)BkServerUtils.getIntFrom(tempObject);
		}
	}
    

	/**
	 * When the context has no resource for identifier, this returns false and leaves iconId and
	 * titleId unchanged.
	 */
	public boolean setResourceIds(BkContext context) {
		boolean isValid = false;
		BuffResources bRes = context.getBuffResource(this.identifier);
		if (bRes != null) {
			this.iconId = bRes.iconId;
			this.titleId = bRes.titleId;
			isValid = true;
		}
		
		return isValid;
	}

}
