/*
 * Tracks one habitat resource as last reported by the server and projects its current amount from
 * the hourly generation rate and the time since the last update, capped at storage. The projected
 * amount is graded OK, WARNING or FULL, and the people resource uses inverted thresholds on its
 * free count.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerResource;
import com.dorrefen.engine.parsing.IParseableObject;

public class Resource implements IParseableObject {

    public static final int PEOPLE_ID = 4;
    protected int amount;
    private int resourceId;
    //generation rate / h
    private int generateAmount;
    private BkDate lastUpdate;
    private int storeAmount;

    public Resource() {
    }

    public Resource(Resource pResource) {
        this.amount = pResource.amount;
        this.resourceId = pResource.resourceId;
        this.storeAmount = pResource.storeAmount;
        this.generateAmount = pResource.generateAmount;
        this.lastUpdate = pResource.lastUpdate;
    }

    public int amount(Session s) {
        if (resourceId == PEOPLE_ID) {
            // For people the result is storage minus the stored amount, with no time projection.
            return this.storeAmount - this.amount;
        }
        // Example: amount 100, rate 60 per hour and 1,800,000 ms elapsed give 0.5 h and 130, then
        // the cap at storage applies; with no last update there is no growth.
        double hours = lastUpdate == null ? 0d : (double)(s.getTime() - lastUpdate.getTime()) / (3600000d);
        int ret = amount + (int) (generateAmount * hours);
        if (ret > storeAmount) ret = storeAmount;
        return ret;
    }

    public Level level(Session s) {
        final int a = amount(s);
        return (getResourceId() == PEOPLE_ID) ? levelPeople(a) : levelNormal(a);
    }

    protected Level levelPeople(final int a) {
        // For people, below 1 is FULL and up to 20% of storage is WARNING, e.g. storage 500 gives
        // WARNING up to 100.
        if (a < 1) {
            return Level.FULL;
        } else if (a <= this.getStoreAmount() * 0.2) {
            return Level.WARNING;
        } else {
            return Level.OK;
        }
    }

    protected Level levelNormal(final int a) {
        // At or above 80% of storage is WARNING, e.g. storage 1000 gives WARNING from 800 to 999.
        if (a >= storeAmount) {
            return Level.FULL;
        } else if (a >= storeAmount * 0.8) {
            return Level.WARNING;
        } else {
            return Level.OK;
        }
    }

    public Level level(Session s, int targetAmount) {
        // Always uses the normal thresholds, even for people.
        return levelNormal(amount(s) + targetAmount);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onUpdate(IParseableObject pObject) {

        if (pObject instanceof BkServerResource) {
            BkServerResource resource = (BkServerResource) pObject;
            // -1 marks a field that was not sent; the resource id is always taken.
            if (resource.amount != -1) {
                amount = resource.amount;
            }
            if (resource.generateAmount != -1) {
                generateAmount = resource.generateAmount;
            }
            if (resource.lastUpdate != null) {
                lastUpdate = new BkDate(resource.lastUpdate.getTime(), ((BkServerResource) pObject).context);
            }
            resourceId = resource.resourceId;
            if (resource.storeAmount != -1) {
                storeAmount = resource.storeAmount;
            }
        }
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getStoreAmount() {
        return storeAmount;
    }

    public enum Level {
        OK, WARNING, FULL;
    }

    public BkDate getLastUpdate() {
        return lastUpdate;
    }

    public int getGenerateAmount() {
        return generateAmount;
    }
}
