package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Ordered list of building definitions with lookup helpers. Lookups scan linearly, so they cost
 * time proportional to the list length.
 */
public class Buildings extends ArrayList<Building> {

    public Buildings() {
        super();
    }

    /**
     * Constructs a list containing the elements of the specified collection, in the
     * order they are returned by the collection's iterator.
     *
     * @param collection the collection whose elements are to be placed into this list
     * @throws NullPointerException if the specified collection is null
     */
    public Buildings(Collection<? extends Building> collection) {
        super(collection);
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param capacity the initial capacity of the list
     * @throws IllegalArgumentException if the specified initial capacity
     *                                  is negative
     */
    public Buildings(int capacity) {
        super(capacity);
    }

    /**
     * Returns the first building whose primaryKey matches, or null if none does.
     */
    public Building findById(int id) {
        Building result = null;
        for (Building item : this) {
            if (item.primaryKey == id) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * pIdentifier is compared against each building's base identifier, so a full identifier
     * containing "/" never matches. Entries with level 0 are skipped. The result is 0 when nothing
     * matches. For example, matching levels 0, 2 and 5 give 5.
     */
    public int getMaxLevel(String pIdentifier) {
        int result = 0;
        for (Building item : this) {
            if (item.baseIdentifier().equals(pIdentifier)) {
                if (item.level != 0) {
                    if (item.level > result) {
                        result = item.level;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Every building must have its identifier set before this is called, because the lookup uses
     * the base identifier.
     */
    public void setResources(BkContext context) {
        for (Building b : this) {
            b.setResourceIds(context);
        }
    }

    /**
     * Sorts in ascending order of the order field. For example, orders 3, 1, 2 become 1, 2, 3.
     * Collections.sort is stable, so buildings with equal order keep their relative positions.
     */
    public void sort() {
        Comparator<Building> cScore = new Comparator<Building>() {
            @Override
            public int compare(Building pLhs, Building pRhs) {
                int comparison = 0;
                try {
                    Integer lhsPk = pLhs.order;
                    Integer rhsPk = pRhs.order;
                    comparison = lhsPk.compareTo(rhsPk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return comparison;
            }
        };
        Collections.sort(this, cScore);
    }

}
