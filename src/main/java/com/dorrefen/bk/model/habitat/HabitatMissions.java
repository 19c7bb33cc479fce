/*
 * A list of habitat missions with helpers to look one up by mission id, to count or collect the
 * missions whose duration factor still allows a speed-up, and to sort by completion date. Counting
 * and collecting share one private loop, so both use the same canSpeedUp test.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * HabitatMissions. 
 */
public class HabitatMissions extends ArrayList<HabitatMission> {
    
    /**
     * Overloads contains and matches a Mission's primary key against each mission id.
     */
    public boolean contains(Mission aMission) {
        for (HabitatMission r : this) {
            if (r.getMissionId() == aMission.primaryKey) {
                return true;
            }
        }
        return false;
    }

    public int getUnspeededMissionsCount() {
        return fillUnspedMissionList(null);
    }

    public HabitatMissions getUnspedMissionListFromRunningMissions() {
        HabitatMissions unspeededMissions = new HabitatMissions();
        fillUnspedMissionList(unspeededMissions);
        return unspeededMissions;
    }

    /**
     * Passing null only counts. A list also receives each matching mission, in list order. For
     * example, factors 1.0, 0.5 and 0.75 give a count of 2, because 0.5 is not above 0.5.
     */
    private int fillUnspedMissionList(HabitatMissions unspeededMissionList) {
        int count = 0;
        for (HabitatMission mission : this) {
            if (mission.canSpeedUp()) {
                if (unspeededMissionList != null) {
                    unspeededMissionList.add(mission);
                }
                count++;
            }
        }
        return count;
    }

    public void sort() {
        Comparator<HabitatMission> cmp = new Comparator<HabitatMission>() {
            @Override
            public int compare(HabitatMission pLhs, HabitatMission pRhs) {
                int comp = 0;
                // If a completion date is null, the exception is caught, its stack trace is
                // printed, and the pair is treated as equal.
                try {
                    BkDate lhsPk = pLhs.getComplete();
                    BkDate rhsPk = pRhs.getComplete();
                    comp = lhsPk.compareTo(rhsPk);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return comp;
            }
        };
        // Sorts this list in place, in ascending order by BkDate.compareTo.
        Collections.sort(this, cmp);
    }

    /**
     * Find a mission by ID.
     * @param pId the id to find for
     * @return the mission, or null if none matches
     */
    public HabitatMission findById(int pId) {
        // The first mission with a matching id is returned; if none matches, the result is null.
        HabitatMission mission = null;
        for (HabitatMission h : this) {
            if (h.getMissionId() == pId) {
                mission = h;
                break;
            }
        }
        return mission;
    }
}
