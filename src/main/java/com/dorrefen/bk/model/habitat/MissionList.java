/*
 * Keeps an ordered list of missions with unique primary keys, mirrored by a sparse index from key
 * to mission. Every add, insert, set and remove path updates the list and the index together, so
 * duplicate rejection, containment and lookup by key all use the index. The filters build new
 * lists from missions that are already unique, and two methods render the list as a parenthesised
 * comma list. The index is rebuilt after deserialization.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.game.Building;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * List of missions, indexed by primary key; missions with an already contained key are not added.
 */
@SuppressWarnings("serial")
public class MissionList extends ArrayList<Mission> implements Serializable {

    /**
     * Maps each primary key to the mission held for it, and must hold exactly the keys present in
     * the list; this is why every mutator below touches it.
     */
    private transient SparseArray<Mission> mMissionIndex;

    public static final Comparator<Mission> MISSION_COMPARATOR =
            new Comparator<Mission>() {
                @Override
                public int compare(Mission lhs, Mission rhs) {
                    return lhs != null && rhs != null ? Integer.valueOf(lhs.order).compareTo(rhs.order) : (rhs == null ? -1 : 1);
                }
            };

    public MissionList() {
        mMissionIndex = new SparseArray<Mission>();
    }

    public MissionList(Collection<? extends Mission> collection) {
        super(collection);
        mMissionIndex = new SparseArray<Mission>();
        // Walks from the end, so the last occurrence of each key is indexed and earlier duplicates
        // are removed; removing at i only shifts entries already visited. Example: keys [5, 8, 5]
        // keep indices 1 and 2, giving [8, 5].
        for (int i = size() - 1; i >= 0; i--) {
            Mission aMission = get(i);
            if (mMissionIndex.get(aMission.primaryKey) == null) {
                mMissionIndex.put(aMission.primaryKey, aMission);

            } else {
                // the key stays indexed for the mission that was kept
                super.remove(i);
            }
        }
    }

    public MissionList(int capacity) {
        super(capacity);
        mMissionIndex = new SparseArray<Mission>(capacity);
    }

    @Override
    public boolean add(Mission pObject) {
        boolean ret = false;
        // A mission whose key is already indexed is rejected with false, and list and index stay
        // unchanged.
        if (mMissionIndex.get(pObject.primaryKey) == null) {
            mMissionIndex.put(pObject.primaryKey, pObject);
            ret = super.add(pObject);
        }
        return ret;
    }

    @Override
    public void add(int pIndex, Mission pObject) {
        if (mMissionIndex.get(pObject.primaryKey) == null) {
            mMissionIndex.put(pObject.primaryKey, pObject);
            super.add(pIndex, pObject);
        }
    }

    @Override
    public boolean addAll(Collection<? extends Mission> pCollection) {
        boolean isModified = false;

        for (Mission aMission : pCollection) {
            boolean added = add(aMission);
            isModified = isModified || added;
        }

        return isModified;
    }

    @Override
    public boolean addAll(int pIndex, Collection<? extends Mission> pCollection) {
        boolean isModified = false;

        for (Mission aMission : pCollection) {
            int aSize = size();
            add(pIndex, aMission);
            // The void insert returns nothing, so a change in size is the only sign that the
            // mission went in.
            boolean added = (aSize != size());
            isModified = isModified || added;
            // Advances only after an insertion, so accepted missions keep their collection order
            // and skipped duplicates leave no gap.
            if (added) {
                pIndex++;
            }
        }

        return isModified;
    }

    @Override
    public Mission remove(int pIndex) {
        // Reads the element first so its key can leave the index; a bad index throws from get
        // before the index is touched.
        mMissionIndex.remove(get(pIndex).primaryKey);
        return super.remove(pIndex);
    }

    @Override
    public boolean remove(Object pObject) {
        boolean ret = super.remove(pObject);
        if (ret && pObject instanceof Mission) {
            mMissionIndex.remove(((Mission) pObject).primaryKey);
        }
        return ret;
    }

    @Override
    protected void removeRange(int pFromIndex, int pToIndex) {
        // Unindexes every mission in the half-open range before the list drops it; ArrayList's
        // subList(...).clear() also comes through here.
        for (int i = pFromIndex; i < pToIndex; i++) {
            mMissionIndex.remove(get(i).primaryKey);
        }
        super.removeRange(pFromIndex, pToIndex);
    }

    @Override
    public Mission set(int pIndex, Mission pObject) {
        Mission ret = null;

        // Replacement happens only if the new key is not yet indexed; otherwise nothing changes
        // and null is returned, even when the new mission has the same key as the one it would
        // replace.
        if (mMissionIndex.get(pObject.primaryKey) == null) {
            ret = super.set(pIndex, pObject);

            mMissionIndex.remove(ret.primaryKey);
            mMissionIndex.put(pObject.primaryKey, pObject);
        }
        return ret;
    }

    @Override
    public void clear() {
        mMissionIndex = new SparseArray<Mission>();
        super.clear();
    }

    @Override
    public boolean contains(Object pObject) {
        boolean ret = false;
        if (pObject instanceof Mission) {
            // Missions are matched by primary key through the index, not by equals; any other
            // object falls back to the list scan.
            ret = mMissionIndex.get(((Mission) pObject).primaryKey) != null;
        } else {
            ret = super.contains(pObject);
        }
        return ret;
    }

    public Mission findById(int id) {
        return mMissionIndex.get(id);
    }

    public void setResources(BkContext context) {
        for (Mission aMission : this) {
            aMission.setResourceIds(context);
        }
    }

    public boolean contains(Mission aMission) {
        return mMissionIndex.get(aMission.primaryKey) != null;
    }

    /**
     * Each filter returns a new list of matching missions in this list's order; addWithoutChecking
     * is enough because the keys here are already unique.
     */
    public MissionList filterByOccurence(Mission.Occurrence occurence) {
        MissionList newMissions = new MissionList();

        for (Mission mission : this) {
            if (occurence.equals(mission.getMissionOccurrence())) {
                newMissions.addWithoutChecking(mission);
            }
        }

        return newMissions;
    }

    public MissionList filterByPlayer(Player player) {
        MissionList newMissions = new MissionList();

        for (Mission mission : this) {
            if (player.getAvailableMissionIds().contains(mission.primaryKey)) {
                newMissions.addWithoutChecking(mission);
            }
        }

        return newMissions;
    }

    public MissionList filterByBuilding(Building pBuilding) {
        MissionList aFilteredMissionList = new MissionList();
        if (pBuilding.missionFactoryArray != null && !pBuilding.missionFactoryArray.isEmpty()) {
            for (Mission aMission : this) {
                if (pBuilding.missionFactoryArray.contains(aMission.primaryKey)) {
                    aFilteredMissionList.addWithoutChecking(aMission);
                }
            }
        }
        return aFilteredMissionList;
    }

    /**
     * Writes keys in list order, e.g. keys 3 and 7 give "(3,7)"; an empty list gives "()" because
     * the loop never runs.
     */
    public String valuesUrlString() {
        StringBuilder str = new StringBuilder();
        int i = 0;
        int sizeMinusOne = size() - 1;
        str.append("(");
        for (Mission mission : this) {
            if (i == sizeMinusOne) {
                str.append(mission.primaryKey);
            } else {
                str.append(mission.primaryKey).append(",");
            }
            i++;
        }
        str.append(")");
        return str.toString();
    }

    /**
     * Permanent missions are written by key and others by occurrence name, e.g. permanent mission
     * 12 then a mission of occurrence X give "(12,X)".
     */
    public String valuesNamedOccurrencesString() {
        StringBuilder str = new StringBuilder();

        str.append("(");

        final int sizeMinusOne = size() - 1;
        for (int i = 0; i < size(); i++) {
            Mission aMission = get(i);
            if (aMission.getMissionOccurrence().compareTo(Mission.Occurrence.PERMANENT) == 0) {
                str.append(aMission.primaryKey);
            } else {
                str.append(aMission.getMissionOccurrence().name());
            }
            if (i != sizeMinusOne) {
                str.append(",");
            }
        }

        str.append(")");

        return str.toString();
    }

    /**
     * Skips the duplicate check, so callers must pass only missions whose keys are not already
     * present.
     */
    private void addWithoutChecking(Mission pMission) {
        mMissionIndex.put(pMission.primaryKey, pMission);
        super.add(pMission);
    }

    private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        // Default serialization restores the list elements, but the transient index stays null
        // until this loop rebuilds it from them.
        pIn.defaultReadObject();
        mMissionIndex = new SparseArray<Mission>();
        for (Mission aMission : this) {
            mMissionIndex.put(aMission.primaryKey, aMission);
        }
    }
}
