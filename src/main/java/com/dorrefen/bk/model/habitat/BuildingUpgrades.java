/*
 * Keeps upgrades in an ArrayList so they can be looked up by target building and reordered by
 * completion date.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Currently active upgrades on a buildings of a {@link com.dorrefen.bk.model.habitat.Habitat}.
 */
public class BuildingUpgrades extends ArrayList<BuildingUpgrade> {

    /**
     * Matches on the building target id, not the upgrade's string id, and returns the first match
     * in list order. Returns null when no upgrade targets that building.
     */
    public BuildingUpgrade findById(int targetId) {
        for (BuildingUpgrade upgrade : this) {
            if (upgrade.getBuildingTargetId() == targetId) {
                return upgrade;
            }
        }
        return null;
    }

    public void sort() {

        Comparator<BuildingUpgrade> upgradeComparator = new Comparator<BuildingUpgrade>() {

            // Orders by ascending completion date through BkDate.compareTo. If the comparison
            // throws, for instance because the left date is null, the trace is printed and the
            // pair counts as equal.
            public int compare(BuildingUpgrade leftHandSide,
                               BuildingUpgrade rightHandSide) {
                try {
                    BkDate leftHandData = leftHandSide.getComplete();
                    BkDate rightHandData = rightHandSide.getComplete();
                    return leftHandData.compareTo(rightHandData);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };

        // Sorts in place; Collections.sort is stable, so upgrades that compare equal keep their
        // previous relative order.
        Collections.sort(this, upgradeComparator);
    }
}
