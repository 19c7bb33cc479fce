/*
 * Keeps a list of Knowledge definitions and adds lookups by primary key or identifier, an in-place
 * sort on order, and a bulk call that fills every element's display ids.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class Knowledges extends ArrayList<Knowledge> {

    public Knowledges() {
        super();
    }

    public Knowledges(final Collection<? extends Knowledge> collection) {
        super(collection);
    }

    public Knowledges(final int capacity) {
        super(capacity);
    }

    /**
     * Linear scan that returns the first match. An unknown id throws IndexOutOfBoundsException
     * instead of returning null, so callers must know the id exists.
     */
    public Knowledge findById(final int id) {
        for (Knowledge knowledge : this) {
            if (knowledge.primaryKey == id) {
                return knowledge;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    public Knowledge findByIdentifier(final String identifier) {
        for (Knowledge knowledge : this) {
            if (knowledge.identifier.equals(identifier)) {
                return knowledge;
            }
        }
        throw new IllegalArgumentException("there is no knowledge with baseIdentifier " + identifier);
    }

    /**
     * Sorts knowledges by order value.
     */
    public void sort() {
        // Example: orders 3 and 1 compare as positive, so the knowledge with order 1 moves first.
        // Equal orders compare as 0 and keep their relative position, because Collections.sort is
        // stable.
        final Comparator<Knowledge> cmp = new Comparator<Knowledge>() {
            @Override
            public int compare(final Knowledge lhs, final Knowledge rhs) {

                int compareTo;
                try {
                    final Integer lhsPk = lhs.order;
                    final Integer rhsPk = rhs.order;
                    compareTo = lhsPk.compareTo(rhsPk);
                } catch (Exception e) {
                    compareTo = 0;
                    e.printStackTrace();
                }
                return compareTo;
            }
        };
        Collections.sort(this, cmp);
    }

    /**
     * Sets the resource ids of every knowledge in this list.
     */
    public void setResources(final BkContext context) {
        for (Knowledge knowledge : this) {
            knowledge.setResourceIds(context);
        }
    }
}
