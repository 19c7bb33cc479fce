/*
 * A list of alliances with two lookups: findById returns the first alliance whose id matches, or
 * null. filterByDiplomacy returns a new list, in the same order, of the alliances with the given
 * relationship, empty if none match.
 */
package com.dorrefen.bk.model.alliance;

import java.util.ArrayList;

public class Alliances extends ArrayList<PublicAlliance> {
    public Alliances() {}

    public Alliances(int size) {
        super(size);
    }

    public PublicAlliance findById(int id) {
        for (PublicAlliance alliance : this) {
            if (alliance.getId() == id) { return alliance; }
        }
        return null;
    }

    public Alliances filterByDiplomacy(int diplomacyState) {
        Alliances alliances = new Alliances();
        for (PublicAlliance alliance : this) {
            if (alliance.getRelationship() == diplomacyState) {
                alliances.add(alliance);
            }
        }
        return alliances;
    }
}
