/*
 * Holds a knowledge order parsed from the server. onUpdate copies the completion date, duration
 * factor, duration in seconds and knowledge id from a BkServerKnowledgeOrder, and the getters
 * return those copies.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.server.BkServerKnowledgeOrder;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.Observable;

/**
 * HabitatKnowledgeOrder. 
 * 
 */
public class HabitatKnowledgeOrder extends Observable implements IParseableObject {

    private BkDate complete;

    private double durationFactor;

    private int durationInSeconds;

    private int knowledgeId;

    @Override
    public void onUpdate(IParseableObject pParsedServerObject) {
        // Objects of any other type are ignored, so every field keeps its previous value.
        if (pParsedServerObject instanceof BkServerKnowledgeOrder) {
            BkServerKnowledgeOrder aOrderServerObject = (BkServerKnowledgeOrder) pParsedServerObject;

            // A null completion date keeps the previous date. Otherwise a new BkDate is built from
            // the millisecond time and the server object's context.
            if (aOrderServerObject.complete != null) {
                this.complete = new BkDate(aOrderServerObject.complete.getTime(), aOrderServerObject.context);
            }

            this.durationFactor = aOrderServerObject.durationFactor;
            this.durationInSeconds = aOrderServerObject.durationInSeconds;
            this.knowledgeId = aOrderServerObject.knowledgeId;
        }

    }

    /**
     * Nothing to set up here, so the fields stay at their defaults (a null date and zero numbers)
     * until onUpdate runs.
     */
    @Override
    public void onCreate() {

    }

    /**
     * Returns the durationFactor.
     * @return Returns the durationFactor.
     */
    public double getDurationFactor() {
        return durationFactor;
    }

    /**
     * Returns the durationInSeconds.
     * @return Returns the durationInSeconds.
     */
    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    /**
     * Returns the knowledgeId.
     * @return Returns the knowledgeId.
     */
    public int getKnowledgeId() {
        // HabitatKnowledgeOrders compares this value with Knowledge primary keys.
        return knowledgeId;
    }

    /**
     * Returns the completion date.
     * 
     * @return Returns the complete.
     */
    public BkDate getComplete() {
        return complete;
    }

}
