/*
 * Defines one researchable knowledge: its keys and order, build duration and speed-up cost, volume
 * fields, an integer-to-integer build cost map, the primary keys of the knowledges it requires,
 * and the ids of its modifiers. Values come either from a property-list dictionary through
 * updateFromNSObject or from a KnowledgePB message. convertToProtoBuf writes the same set of
 * fields back, so the two protobuf methods carry every field except the display ids.
 * setResourceIds fills those ids separately. GameModel.getEnablesForKnowledge reads
 * requiredKnowledgeArray to find what a knowledge unlocks.
 */
package com.dorrefen.bk.model.game;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.protobuf.GeneratedMessage;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.KnowledgeResources;
import com.dorrefen.bk.util.IProtocollBufferObject;
import com.dorrefen.bk.util.ProtocolBufferUtils;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Knowledge implements IProtocollBufferObject {

    public int primaryKey;
    /** Could be null. */
    public String identifier;
    public int iconId;
    public int nameId;
    public int descriptionId;
    public int order;
    public int buildDuration;
    public int volumeAmount;
    public int volumeResource;
    public int buildSpeedupCost;
    /**
     * The three collections start empty rather than null. A knowledge whose plist lacks these keys
     * can therefore still be converted and searched.
     */
    public Map<Integer, Integer> buildResourceDictionary = new HashMap<Integer, Integer>();
    public List<Integer> requiredKnowledgeArray = new ArrayList<Integer>();
    public List<Integer> modifierArray = new ArrayList<Integer>();

    
    public static Knowledge instantiateFromNSObject(NSObject pObject) {	  
        Knowledge data = new Knowledge();
        Knowledge.updateFromNSObject(data,pObject);
        return data;
    }

    /**
     * Input that is not a dictionary is ignored, and missing keys leave fields as they are.
     * Collection keys that are present must hold an NSDictionary or NSArray, or the casts below
     * throw ClassCastException.
     */
    public static void updateFromNSObject(Knowledge pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary)pObject;
            
            NSObject field;
            field = dictionary.get("primaryKey");
            if(field != null) {
                pData.primaryKey = BkServerUtils.getIntFrom(field);
            }
            field = dictionary.get("identifier");
            if(field != null) {
                pData.identifier = BkServerUtils.getStringFrom(field);
            }
            field = dictionary.get("order");
            if(field != null) {
                pData.order = BkServerUtils.getIntFrom(field);
            }
            
            field = dictionary.get("order");
            if(field != null) {
                pData.order = BkServerUtils.getIntFrom(field);
            }
            field = dictionary.get("buildSpeedupCost");
            if(field != null) {
                pData.buildSpeedupCost = BkServerUtils.getIntFrom(field);
            }
            field = dictionary.get("volumeAmount");
            if(field != null) {
                pData.volumeAmount = BkServerUtils.getIntFrom(field);
            }
            field = dictionary.get("volumeResource");
            if(field != null) {
                pData.volumeResource = BkServerUtils.getIntFrom(field);
            }
            field = dictionary.get("buildResourceDictionary");
            if(field != null) {
                NSDictionary dict = (NSDictionary)field;
                // A new map sized to the entry count replaces the old one instead of being added
                // to. Values from an earlier update do not linger, and the two lists below follow
                // the same rule.
                pData.buildResourceDictionary = new HashMap<Integer, Integer>(dict.count());
                BkServerUtils.fillMapOfIntIntFrom(dict,pData.buildResourceDictionary);
            }
            
            field = dictionary.get("requiredKnowledgeArray");
            if(field != null) {
                NSArray array = (NSArray)field;
                pData.requiredKnowledgeArray = new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.requiredKnowledgeArray);
            }
            field = dictionary.get("modifierArray");
            if(field != null) {
                NSArray array = (NSArray)field;
                pData.modifierArray = new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.modifierArray);
            }
            field = dictionary.get("buildDuration");
            if(field != null) {
                pData.buildDuration = BkServerUtils.getIntFrom(field);
            }
        }
    }
    
    /**
     * identifier must be set first, because it is the key for the display resources.
     */
    public void setResourceIds(final BkContext context) {
        final KnowledgeResources resource = context.getKnowledgeResource(identifier);
        iconId = resource.icon;
        nameId = resource.name;
        descriptionId = resource.description;
    }
    
    
    @Override
    public GeneratedMessage convertToProtoBuf() {
        // ProtocolBufferUtils flattens the map into a repeated entry list. The two integer lists
        // are added directly as repeated fields.
        GeneratedMessage expectedObject = GameModelProtocolBuffer.KnowledgePB.newBuilder()
          .setPrimaryKey(this.primaryKey)
          .setIdentifier(this.identifier)
          .setOrder(this.order)
          .setBuildDuration(this.buildDuration)
          .setBuildSpeedupCost(this.buildSpeedupCost)
          .setVolumeAmount(this.volumeAmount)
          .setVolumeResource(this.volumeResource)
          .addAllBuildResourceDictionary(ProtocolBufferUtils.convertMapIntIntToPB(this.buildResourceDictionary))
          .addAllRequiredKnowledgeArray(this.requiredKnowledgeArray)
          .addAllModifierArray(this.modifierArray)
          .build();
        return expectedObject;
    }

    @Override
    public void convertFromProtoBuf(GeneratedMessage protoBuf) {
        GameModelProtocolBuffer.KnowledgePB ba = (GameModelProtocolBuffer.KnowledgePB)protoBuf;
        
        this.primaryKey = ba.getPrimaryKey();
        this.identifier = ba.getIdentifier();
        this.order = ba.getOrder();
        this.buildDuration = ba.getBuildDuration();
        this.buildSpeedupCost = ba.getBuildSpeedupCost();
        this.volumeAmount = ba.getVolumeAmount();
        this.volumeResource = ba.getVolumeResource();
        
        // The repeated fields are copied into new ArrayLists. The fields then do not share the
        // message's lists and can be changed later.
        this.buildResourceDictionary = ProtocolBufferUtils.convertPBToMapIntInt(ba.getBuildResourceDictionaryList());
        this.requiredKnowledgeArray = new ArrayList<Integer>(ba.getRequiredKnowledgeArrayList());
        this.modifierArray = new ArrayList<Integer>(ba.getModifierArrayList());
    }
}
