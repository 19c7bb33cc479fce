/*
 * Holds one building upgrade's target building id, completion date, id and duration values. The
 * instance is filled through the IParseableObject onUpdate hook from a BkServerBuildingUpgrade.
 * Any other object passed to onUpdate leaves every field unchanged. The completion date can only
 * be set by parsing, since it has no setter.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.server.BkServerBuildingUpgrade;
import com.dorrefen.engine.parsing.IParseableObject;

public class BuildingUpgrade implements IParseableObject {
    private int buildingTargetId;
    private BkDate complete;
    private String id;
    private double durationFactor;
    private int durationInSeconds;

    @Override
    public void onCreate() {
    }

    @Override
    public void onUpdate(IParseableObject pParseableObject) {
        // Inputs of other types are ignored without an error.
        if (pParseableObject instanceof BkServerBuildingUpgrade) {
            BkServerBuildingUpgrade lServerUpgrade = (BkServerBuildingUpgrade) pParseableObject;
            this.buildingTargetId = lServerUpgrade.buildingTargetID;
            // A missing server date keeps the previously parsed completion date, not clearing it.
            // A present one is rebuilt as a BkDate from its millisecond time and the server
            // context.
            if (lServerUpgrade.complete != null)
                this.complete = new BkDate(lServerUpgrade.complete.getTime(), lServerUpgrade.context);

            this.id = lServerUpgrade.id;
            this.durationFactor = lServerUpgrade.durationFactor;
            this.durationInSeconds = lServerUpgrade.durationInSeconds;
        }
    }

    public int getBuildingTargetId() {
        return buildingTargetId;
    }

    public void setBuildingTargetId(int buildingTargetId) {
        this.buildingTargetId = buildingTargetId;
    }

    public BkDate getComplete() {
        return complete;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getDurationFactor() {
        return durationFactor;
    }

    public void setDurationFactor(double durationFactor) {
        this.durationFactor = durationFactor;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }
}
