/*
 * Decodes a knowledge research order. The common order fields come from
 * BkServerOrder.updateFromNSObject, then "knowledgeId" and "durationInSeconds" are read from the
 * same dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.utils.BkServerUtils;

public class BkServerKnowledgeOrder extends BkServerOrder {

    public int knowledgeId;
    public int durationInSeconds;
    public BkContext context;

    public static BkServerKnowledgeOrder instantiateFromNSObject(NSObject pObject) {
        BkServerKnowledgeOrder data = new BkServerKnowledgeOrder();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * This static method hides, not overrides, the base one. A caller holding only a BkServerOrder
     * reference and calling BkServerOrder.updateFromNSObject fills the shared fields but never
     * knowledgeId or durationInSeconds.
     */
    public static void updateFromNSObject(BkServerKnowledgeOrder pData, NSObject pObject) {
        BkServerOrder.updateFromNSObject(pData, pObject);
        if (pObject instanceof NSDictionary) {
            NSDictionary data = (NSDictionary) pObject;

            NSObject _knowledgeId = data.get("knowledgeId");
            if (_knowledgeId != null) {
                pData.knowledgeId = BkServerUtils.getIntFrom(_knowledgeId);
            }

            NSObject _durationInSeconds = data.get("durationInSeconds");
            if (_durationInSeconds != null) {
                pData.durationInSeconds = BkServerUtils.getIntFrom(_durationInSeconds);
            }

        }
    }

}
