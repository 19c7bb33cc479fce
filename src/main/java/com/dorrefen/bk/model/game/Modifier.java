/*
 * Defines one modifier: a percentage applied to the targets in targetArray, with a corps value and
 * an integer type that onCreate turns into a ModifierType. It is filled from a property-list
 * dictionary, where instantiateFromNSObject calls onCreate itself, or from a ModifierPB message,
 * whose conversion sets modifierType directly. convertToProtoBuf writes back the plist-derived
 * fields except descriptionId. After a round trip through the cache, descriptionId is therefore 0
 * until setResourceIds supplies it from the identifier.
 */
package com.dorrefen.bk.model.game;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ModifierResources;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.bk.util.ModifierType;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.List;

public class Modifier implements IParseableObject, IProtocollBufferObject {
    
    public int primaryKey;
    public int order;
    public double percentage;
    public String identifier;
    @Deprecated
    public int type;
    public ModifierType modifierType;
    /**
     * Starts as an empty string so corps is not null when the plist lacks the key.
     */
    public String corps = "";
    /**
     * Null until a plist targetArray or a protobuf message sets it. convertToProtoBuf writes an
     * empty list in that case.
     */
    public List<String> targetArray;
    public int descriptionId = 0;

    public static Modifier instantiateFromNSObject(NSObject pObject) {	  
        Modifier data = new Modifier();
        Modifier.updateFromNSObject(data, pObject);
        data.onCreate();
        return data;
    }

    /**
     * Callers that use this directly must call onCreate afterwards. Otherwise modifierType stays
     * null, or stale after type has changed.
     */
    public static void updateFromNSObject(Modifier pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary)pObject;
            NSObject field;

            field = dictionary.get("primaryKey");
            if (field != null) {
                pData.primaryKey = BkServerUtils.getIntFrom(field);
            }
            
            field = dictionary.get("order");
            if (field != null) {
                pData.order = BkServerUtils.getIntFrom(field);
            }
            
            field = dictionary.get("percentage");
            if (field != null) {
                pData.percentage = BkServerUtils.getDoubleFrom(field);
            }
            
            field = dictionary.get("identifier");
            if (field != null) {
                pData.identifier = BkServerUtils.getStringFrom(field);
            }
            
            field = dictionary.get("type");
            if (field != null) {
                pData.type = BkServerUtils.getIntFrom(field);
            }
            
            field = dictionary.get("corps");
            if (field != null) {
                pData.corps = BkServerUtils.getStringFrom(field);
            }
            
            field = dictionary.get("targetArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.targetArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.targetArray);
            }
            
            field = dictionary.get("descriptionId");
            if (field != null) {
                pData.descriptionId = BkServerUtils.getIntFrom(field);
            }
        }
    }
    
    public void setResourceIds(final BkContext context) {
        final ModifierResources resource = context.getModifierResource(identifier);
        // When no resource matches the identifier, descriptionId keeps its current value, such as
        // one read from the plist.
        if (resource != null) {
            descriptionId = resource.description;
        }
    }
    
    public ModifierType getModifierType() {
        return modifierType;
    }

    // ////////////////////////////////////////////////////////////////////
    // PROTOCOL
    // ////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        // type must be set first, so this runs after updateFromNSObject or convertFromProtoBuf.
        this.modifierType = ModifierType.valueOf(type);
    }

    @Override
    public void onUpdate(IParseableObject model) {
    }

    @Override
    public GeneratedMessage convertToProtoBuf() {
        GeneratedMessage expectedObject = GameModelProtocolBuffer.ModifierPB.newBuilder()
                .setPrimaryKey(this.primaryKey)
                .setOrder(this.order)
                .setPercentage(this.percentage)
                .setIdentifier(this.identifier)
                .setType(this.type)
                .setCorps(this.corps)
                .addAllTargetArray(this.targetArray != null ? this.targetArray : new ArrayList<String>())
                .build();
        return expectedObject;
    }

    @Override
    public void convertFromProtoBuf(GeneratedMessage protoBuf) {
        GameModelProtocolBuffer.ModifierPB ba = (GameModelProtocolBuffer.ModifierPB) protoBuf;

        this.primaryKey = ba.getPrimaryKey();
        this.order = ba.getOrder();
        this.percentage = ba.getPercentage();
        this.identifier = ba.getIdentifier();
        // modifierType is set here directly. The later onCreate call in GameModel recomputes the
        // same value from type.
        this.modifierType = ModifierType.valueOf(ba.getType());
        this.type = ba.getType();
        this.corps = ba.getCorps();
        this.targetArray = ba.getTargetArrayList();
    }

    @Override
    public String toString() {
        // Example output: "<type name> identifier|x targetArray|[a, b] corps| percentage|0.1". An
        // empty corps leaves nothing after its bar.
        final StringBuilder builder = new StringBuilder();
        builder.append(modifierType);
        builder.append(" identifier|");
        builder.append(identifier);
        builder.append(" targetArray|");
        builder.append(targetArray);
        builder.append(" corps|");
        builder.append(corps);
        builder.append(" percentage|");
        builder.append(percentage);
        return builder.toString();
    }
}
