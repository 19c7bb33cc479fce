/*
 * A list of knowledge orders that is searched one by one by knowledge id.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.Knowledge;

import java.util.ArrayList;

/**
 * HabitatKnowledgeOrders. 
 */
public class HabitatKnowledgeOrders extends ArrayList<HabitatKnowledgeOrder> {

    /**
     * Overloads contains with a Knowledge argument. It returns true when any order's knowledge id
     * equals that knowledge's primary key.
     */
    public boolean contains(Knowledge aKnowledge) {
        for (HabitatKnowledgeOrder r : this) {
            if (r.getKnowledgeId() == aKnowledge.primaryKey) {
                return true;
            }
        }
        return false;
    }

    public HabitatKnowledgeOrder findById(int id) {
        for (HabitatKnowledgeOrder knowledgeOrder : this) {
            if (knowledgeOrder.getKnowledgeId() == id) {
                return knowledgeOrder;
            }
        }
        // A missing id throws here, where HabitatMissions.findById returns null.
        throw new IndexOutOfBoundsException();
    }
}
