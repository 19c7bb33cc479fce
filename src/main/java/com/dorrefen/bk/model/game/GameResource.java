/*
 * Describes one game resource type, keyed by primaryKey and identifier. It can be filled from a
 * property-list dictionary, written to and read from a ResourcePB message, and linked to display
 * ids through setResourceIds. Only primaryKey, identifier and order travel through the plist and
 * protobuf forms. iconId, nameId and soundId stay 0 until setResourceIds runs.
 */
package com.dorrefen.bk.model.game;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ResourceResources;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class GameResource implements IProtocollBufferObject {

    public static final int PEOPLE_ID = 4;
    
    public int primaryKey;
    /** Could be null. */
    public String identifier;
    public int iconId;
    public int nameId;
    public int soundId;
    public int order;

    public static GameResource instantiateFromNSObject(NSObject pObject) {	  
        GameResource data = new GameResource();
        GameResource.updateFromNSObject(data,pObject);
        return data;
    }

    /**
     * Input that is not an NSDictionary leaves pData untouched. Absent keys keep their current
     * values, so the same object can be updated in place.
     */
    public static void updateFromNSObject(GameResource pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary)pObject;
            
            NSObject field;
            field = dictionary.get("primaryKey");
            if (field != null) {
                pData.primaryKey = BkServerUtils.getIntFrom(field);
            }
            field = dictionary.get("identifier");
            if (field != null) {
                pData.identifier = BkServerUtils.getStringFrom(field);
            }
            field = dictionary.get("order");
            if (field != null) {
                pData.order = BkServerUtils.getIntFrom(field);
            }
        }
    }
    
    /**
     * identifier must be set first, because it is the key used to look up the display resource.
     */
    public void setResourceIds(final BkContext context) {
        final ResourceResources resource = context.getResourceResource(identifier);
        iconId = resource.icon;
        nameId = resource.name;
        soundId = resource.soundId;
    }
    
    // ////////////////////////////////////////////////////////////////////
    // PROTOCOL
    // ////////////////////////////////////////////////////////////////////
    
    @Override
    public GeneratedMessage convertToProtoBuf() {
        GameResource resource = this;
        GeneratedMessage expectedObject = GameModelProtocolBuffer.ResourcePB.newBuilder().setPrimaryKey(this.primaryKey)
            .setIdentifier(resource.identifier).setOrder(resource.order).build();
        return expectedObject;
    }

    @Override
    public void convertFromProtoBuf(GeneratedMessage protoBuf) {
        GameModelProtocolBuffer.ResourcePB ba = (GameModelProtocolBuffer.ResourcePB)protoBuf;
        
        this.primaryKey = ba.getPrimaryKey();
        this.identifier = ba.getIdentifier();
        this.order = ba.getOrder();
    }

    @Override
    public String toString() {
        // For identifier "wood" and primary key 2 this gives "wood (2)". A null identifier prints
        // as "null".
        return identifier + " (" + String.valueOf(primaryKey)+ ")";
    }
}
