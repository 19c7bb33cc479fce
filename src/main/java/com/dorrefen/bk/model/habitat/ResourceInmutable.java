/*
 * Freezes a resource's projected amount at construction, so later amount and level calls ignore
 * the session's time.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Session;

/**
 * A resource whose amount is fixed when it is created.
 */
public class ResourceInmutable extends Resource {

    public ResourceInmutable(Resource pResource, Session pSession) {
        super(pResource);
        // For people the frozen value is already storage minus amount.
        amount = super.amount(pSession);
    }

    @Override
    public int amount(Session s) {
        return amount;
    }

    @Override
    public Level level(Session s) {
        return (getResourceId() == PEOPLE_ID) ? levelPeople(amount) : levelNormal(amount);
    }

    @Override
    public Level level(Session s, int targetAmount) {
        return levelNormal(amount + targetAmount);
    }
}
