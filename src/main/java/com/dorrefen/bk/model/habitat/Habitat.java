/*
 * Holds the private state of a player's own habitat on top of PublicHabitat: resources, buildings,
 * knowledge, unit groups, orders, transits, missions, buffs and upgrades. A BkServerHabitat fills
 * it in two passes. onUpdate copies values carried directly on the server object, and
 * updateRelationship resolves its id arrays through an IDatabase into objects. Each collection is
 * built into a new object and only then assigned, and a field whose server data is absent keeps
 * its previous value. getTransits and cleanupTransits prune the transit list after it has been
 * loaded.
 */
package com.dorrefen.bk.model.habitat;

import android.content.Context;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.BkServerResource;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Contains private {@link Habitat} information. For more information of a {@link Habitat} see {@link PublicHabitat}.
 */
public class Habitat extends PublicHabitat {

    /**
     * These start as empty collections, so getters return empty lists before the first server
     * update.
     */
    private ResourceList resources = new ResourceList();
    private HabitatBuildings buildings = new HabitatBuildings();
    private HabitatKnowledges knowledges = new HabitatKnowledges();
    private UnitOrders unitOrders = new UnitOrders();
    private Transits transits = new Transits();
    private HabitatKnowledgeOrders habitatKnowledgeOrders = new HabitatKnowledgeOrders();
    private HabitatMissions runningMissions = new HabitatMissions();
    private HabitatUnitsList habitatUnits = new HabitatUnitsList();
    private BuildingUpgrades upgrades = new BuildingUpgrades();

    private HabitatUnitsList externalHabitatUnits = new HabitatUnitsList();
    /**
     * -1 means not yet computed. updateRelationship sets it to 0 when no stationed unit group
     * exists.
     */
    private int fastestUnitId = -1;
    private int allianceId;
    private BkDate nextNpcUpgradeDate;
    private BkDate nextLegalRestockDate;
    private Date nextTransitArrivalDate;
    private List<HabitatBuff> habitatBuffArray = new ArrayList<HabitatBuff>();

    /**
     * Last transit count reported by the server. A negative server value leaves it unchanged, and
     * onUpdate and updateRelationship both read it.
     */
    private int transitCount = 0;
    private BkDate creationDate;

    public Habitat() {
    }

    public void setAllianceId(int pId) {
        this.allianceId = pId;
    }

    /**
     * @param pHabitatDict habitat dict
     */
    public Habitat(Map<String, Object> pHabitatDict) {
        this();
        if (pHabitatDict != null) {
            if (pHabitatDict.containsKey("transits")) {
                transits = (Transits) pHabitatDict.get("transits");
            }
        }
    }

    /**
     * Check if the {@link Habitat} is currently under attack.
     *
     * @param pContext The game context.
     * @return {@code true} if the Habitat is under attack. Otherwise {@code false}.
     * @see com.dorrefen.bk.model.habitat.PublicHabitat#isUnderAttack(com.dorrefen.bk.BkContext)
     */
    public boolean isUnderAttack(BkContext pContext) {
        // Any own unit group with the ATTACKER battle type counts as an attack. Only when none is
        // found does the public-habitat check decide.
        if (this.getHabitatUnits() != null) {
            for (HabitatUnits habitatUnit : this.getHabitatUnits()) {
                if (habitatUnit.getBattleType().equals(BattleType.ATTACKER)) {
                    return true;
                }
            }
        }
        return super.isUnderAttack(pContext);
    }

    public boolean hasKnowledge(Knowledge pKnowledge) {
        // Looks up the knowledge's primaryKey in the id set that onUpdate derives from the server
        // bitmap.
        return this.getKnowledges() != null && getKnowledges().contains(pKnowledge.primaryKey);
    }

    public int getFastestUnitId() {
        return fastestUnitId;
    }

    public String name(Context pContext) {
        // An unnamed habitat shows the localized renegade label followed by its id, for example
        // the label then " 42" for id 42.
        if (getName() == null) {
            return String.format(Locale.ENGLISH, "%s %d", pContext.getString(R.string.renegade), getId());
        }
        return getName();
    }

    @Override
    public String toString() {
        return String.format("[name: %s, player: %s]", getName(), getPlayer());
    }

    @Override
    public int hashCode() {
        // Depends only on the id, matching equals. Integer.valueOf(n).hashCode() is n, so the
        // result is 31 + id: 38 for id 7 and 31 for id 0.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + (getId() == 0 ? 0 : Integer.valueOf(this.getId()).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj != null && pObj instanceof Habitat) {
            Habitat lOtherHabitat = (Habitat) pObj;
            // Any two Habitat objects with the same id are equal, including distinct instances
            // from separate updates.
            if (this == pObj || this.getId() == lOtherHabitat.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onUpdate(IParseableObject pParseableObject) {
        // The superclass parses the public fields first; this override then adds the private ones
        // from the same server object.
        super.onUpdate(pParseableObject);
        if (pParseableObject instanceof BkServerHabitat) {
            BkServerHabitat serverObject = (BkServerHabitat) pParseableObject;
            // Creation date, NPC upgrade date, knowledge, resources and buildings are applied only
            // from private data. A public-only update leaves them untouched.
            if (serverObject.isPrivateData()) {
                if (serverObject.creationDate != null) {
                    this.creationDate = new BkDate(serverObject.creationDate.getTime(), serverObject.context);
                }
                if (serverObject.nextNpcUpgradeDate != null) {
                    this.nextNpcUpgradeDate = new BkDate(serverObject.nextNpcUpgradeDate.getTime(),
                            serverObject.context);
                }

                // A negative bitmap means no knowledge data, and the current set is kept.
                // Otherwise bit a gives knowledge id a for a from 1 to 31, and bit 0 is never
                // read. Example: bitmap 6 (binary 110) yields ids 1 and 2.
                if (serverObject.knowledgeBitmap >= 0) {
                    this.knowledges = new HabitatKnowledges();
                    Set<Integer> ids = new HashSet<Integer>();
                    for (int a = 1; a < 32; ++a) {
                        if (((serverObject.knowledgeBitmap) & (1 << a)) > 0 && !ids.contains(a)) {
                            this.knowledges.add(a);
                            ids.add(a);
                        }
                    }
                }

                if (serverObject.habitatResourceDictionary != null) {
                    // filled before it replaces the shown list: the title bar reads it on the UI thread meanwhile
                    ResourceList resources = new ResourceList();
                    for (int resourceId : serverObject.habitatResourceDictionary.keySet()) {
                        Resource tmpResource = new Resource();
                        BkServerResource tmpServerResource = serverObject.habitatResourceDictionary.get(resourceId);
                        // The server context is copied onto each server resource before it is
                        // parsed into a Resource.
                        tmpServerResource.context = serverObject.context;
                        tmpResource.onUpdate(tmpServerResource);
                        resources.put(resourceId, tmpResource);
                    }
                    this.resources = resources;
                }
                if (serverObject.habitatBuildingKeyArray != null) {
                    // Assigned by reference, so this habitat shares the building collection with
                    // the server object.
                    this.buildings = serverObject.habitatBuildingKeyArray;
                }
            }
            // The fields from here on apply to public and private updates alike.
            if (serverObject.nextLegalRestockDate != null) {
                this.nextLegalRestockDate = new BkDate(serverObject.nextLegalRestockDate.getTime(),
                        serverObject.context);
            }

            if (serverObject.transitCount >= 0) {
                this.transitCount = serverObject.transitCount;
            }

            // A missing arrival date keeps the old one, unless the transit count is 0, in which
            // case it is cleared.
            if (serverObject.nextTransitArrivalDate != null) {
                this.nextTransitArrivalDate = new BkDate(serverObject.nextTransitArrivalDate.getTime(),
                        serverObject.context);
            } else if (this.transitCount == 0) {
                this.nextTransitArrivalDate = null;
            }
        }
    }

    @Override
    public void updateRelationship(IDatabase pDatabase,
                                   IParseableObject pParseableObject) {
        // Runs after onUpdate has parsed plain values; here string ids in the server object are
        // resolved through the database.
        super.updateRelationship(pDatabase, pParseableObject);
        if (pParseableObject instanceof BkServerHabitat) {
            BkServerHabitat serverObject = (BkServerHabitat) pParseableObject;
            if (serverObject.isPrivateData()) {
                // Upgrades are resolved in server order, then sorted by completion date before
                // they replace the current list.
                if (serverObject.habitatBuildingUpgradeArray != null) {
                    BuildingUpgrades tmpBuildingUpgrades = new BuildingUpgrades();
                    for (String buildingUpgradeId : serverObject.habitatBuildingUpgradeArray) {
                        tmpBuildingUpgrades.add(pDatabase.getBuildingUpgrade(buildingUpgradeId));
                    }
                    tmpBuildingUpgrades.sort();
                    this.upgrades = tmpBuildingUpgrades;
                }

                // This map is shared by the local and remote loops, and units with the same
                // HabitatUnits key merge into one group. A remote unit whose key matches a local
                // group updates that local group and is not added to the external list.
                Map<String, HabitatUnits> tmpStoredUnits = new HashMap<String, HabitatUnits>();
                if (serverObject.localHabitatUnitArray != null) {
                    HabitatUnitsList tmpHabitatUnits = new HabitatUnitsList();
                    for (String habitatUnitId : serverObject.localHabitatUnitArray) {
                        BkServerHabitatUnit serverUnit = pDatabase.getHabitatUnit(habitatUnitId);
                        HabitatUnits tmpUnits;
                        if (!tmpStoredUnits.containsKey(HabitatUnits.getKey(serverUnit))) {
                            tmpUnits = new HabitatUnits();
                            tmpStoredUnits.put(HabitatUnits.getKey(serverUnit), tmpUnits);
                            tmpHabitatUnits.add(tmpUnits);
                        } else {
                            tmpUnits = tmpStoredUnits.get(HabitatUnits.getKey(serverUnit));
                        }
                        tmpUnits.updateRelationship(pDatabase, serverUnit);
                    }
                    this.habitatUnits = tmpHabitatUnits;
                }
                if (serverObject.remoteHabitatUnitArray != null) {
                    HabitatUnitsList tmpExternalHabitatUnits = new HabitatUnitsList();
                    for (String habitatUnitId : serverObject.remoteHabitatUnitArray) {
                        BkServerHabitatUnit serverUnit = pDatabase.getHabitatUnit(habitatUnitId);
                        HabitatUnits tmpUnits;
                        if (!tmpStoredUnits.containsKey(HabitatUnits.getKey(serverUnit))) {
                            tmpUnits = new HabitatUnits();
                            tmpStoredUnits.put(HabitatUnits.getKey(serverUnit), tmpUnits);
                            tmpExternalHabitatUnits.add(tmpUnits);
                        } else {
                            tmpUnits = tmpStoredUnits.get(HabitatUnits.getKey(serverUnit));
                        }
                        tmpUnits.updateRelationship(pDatabase, serverUnit);
                    }
                    this.externalHabitatUnits = tmpExternalHabitatUnits;
                }
                // Uses the current habitatUnits, which is the previous list when the server
                // omitted the local unit array. If the model has no unit table, fastestUnitId
                // keeps its old value.
                if (this.habitatUnits.getStationedUnit() != null) {
                    HabitatUnits aHabitatUnitList = this.habitatUnits.getStationedUnit();
                    SparseIntArray aHabitatUnitDictionary = aHabitatUnitList.getHabitatUnitDictionary();
                    if (serverObject.context.session.model.units != null) {
                        Unit aFastestUnit = serverObject.context.session.model.units.getFastestUnit(aHabitatUnitDictionary);
                        this.fastestUnitId = aFastestUnit.primaryKey;
                    }
                } else {
                    this.fastestUnitId = 0;
                }

                // Transits the database does not know are skipped. With no transit array, the list
                // is cleared only when its size disagrees with transitCount.
                if (serverObject.habitatTransitArray != null) {
                    Transits tmpTransits = new Transits();
                    for (String transitId : serverObject.habitatTransitArray) {
                        Transit t = pDatabase.getTransit(transitId);
                        if (t != null) {
                            tmpTransits.add(t);
                        }
                    }
                    this.transits = tmpTransits;
                } else if (this.transits != null && this.transits.size() != this.transitCount) {
                    this.transits = new Transits();
                }

                // Orders, missions and knowledge orders are each replaced only when their id array
                // is present, keeping the server's order.
                if (serverObject.habitatUnitOrderArray != null) {
                    UnitOrders tmpUnitOrders = new UnitOrders();
                    for (String orderId : serverObject.habitatUnitOrderArray) {
                        tmpUnitOrders.add(pDatabase.getUnitOrder(orderId));
                    }
                    this.unitOrders = tmpUnitOrders;
                }
                if (serverObject.habitatMissionArray != null) {
                    HabitatMissions tmpRunningMissions = new HabitatMissions();
                    for (String runningMission : serverObject.habitatMissionArray) {
                        tmpRunningMissions.add(pDatabase.getHabitatMission(runningMission));
                    }
                    this.runningMissions = tmpRunningMissions;
                }
                if (serverObject.habitatKnowledgeOrderArray != null) {
                    HabitatKnowledgeOrders tmpHabitatKnowledgeOrders = new HabitatKnowledgeOrders();
                    for (String knowledgeOrder : serverObject.habitatKnowledgeOrderArray) {
                        tmpHabitatKnowledgeOrders.add(pDatabase.getHabitatKnowledge(knowledgeOrder));
                    }
                    this.habitatKnowledgeOrders = tmpHabitatKnowledgeOrders;
                }
                // Buff ids the database cannot resolve are dropped rather than stored as null.
                if (serverObject.habitatBuffArray != null) {
                    List<HabitatBuff> tmpHabitatBuffArray = new ArrayList<HabitatBuff>();
                    for (String habitatBuffId : serverObject.habitatBuffArray) {
                        HabitatBuff hBuff = pDatabase.getHabitatBuff(habitatBuffId);
                        if (hBuff != null)
                            tmpHabitatBuffArray.add(hBuff);
                    }
                    this.habitatBuffArray = tmpHabitatBuffArray;
                }
            }
        }
    }

    public BkDate getCreationDate() {
        return creationDate;
    }

    public BkDate getNextNpcUpgradeDate() {
        return nextNpcUpgradeDate;
    }

    public ResourceList getResources() {
        return resources;
    }

    public HabitatBuildings getBuildings() {
        return buildings;
    }

    public HabitatKnowledges getKnowledges() {
        return knowledges;
    }

    public UnitOrders getUnitOrders() {
        return unitOrders;
    }

    /**
     * Drops transits that are outdated at the session's current time and stores the pruned list in
     * the field, so later calls see it. Indices are collected first and the copy is built in a
     * second pass, so the list is not changed while it is being indexed.
     */
    public Transits getTransits(BkContext pContext) {
        Date now = new Date(pContext.session.getTime());
        Set<Integer> outdatedTransits = null;
        int transitListSize = transits.size();
        for (int i = 0; i < transitListSize; i++) {
            Transit transit = transits.get(i);
            if (transit.isOutdated(now)) {
                if (outdatedTransits == null) {
                    outdatedTransits = new HashSet<Integer>();
                }
                outdatedTransits.add(i);
            }
        }

        if (outdatedTransits != null) {
            Transits transitCopy = new Transits(outdatedTransits.size());

            for (int i = 0; i < transitListSize; i++) {
                if (!outdatedTransits.contains(i)) {
                    transitCopy.add(transits.get(i));
                }
            }

            transits = transitCopy;
        }
        // Returns the field itself, not a copy.
        return transits;
    }

    public HabitatKnowledgeOrders getHabitatKnowledgeOrders() {
        return habitatKnowledgeOrders;
    }

    public HabitatMissions getRunningMissions() {
        return runningMissions;
    }

    public HabitatUnitsList getHabitatUnits() {
        return habitatUnits;
    }

    public BuildingUpgrades getUpgrades() {
        return upgrades;
    }

    /* Units outside of own habitat*/
    public HabitatUnitsList getExternalHabitatUnits() {
        return this.externalHabitatUnits;
    }

    public int getAllianceId() {
        return allianceId;
    }

    public BkDate getNextLegalRestockDate() {
        return nextLegalRestockDate;
    }

    public List<HabitatBuff> getHabitatBuffs() {
        return habitatBuffArray;
    }

    /**
     * Returns the first buff whose type matches, or null; getHabitatBuffByBuffId works the same
     * way on the buff's primaryKey.
     */
    public HabitatBuff getHabitatBuffByType(int pType) {
        for (HabitatBuff hb : habitatBuffArray) {
            if (hb.getBuff().type == pType)
                return hb;
        }
        return null;
    }

    public HabitatBuff getHabitatBuffByBuffId(int pId) {
        for (HabitatBuff hb : habitatBuffArray) {
            if (hb.getBuff().primaryKey == pId)
                return hb;
        }
        return null;
    }

    public int getTransitCount() {
        return transitCount;
    }

    public Date getNextTransitArrivalDate() {
        return nextTransitArrivalDate;
    }

    /**
     * Looks each transit up again by id in the session database. This swaps in the database's
     * current objects and drops ids it no longer holds. The list is copied first, so the loop
     * reads a snapshot while the field is replaced.
     */
    public void cleanupTransits(BkContext pContext) {
        List<Transit> prevTransits = new ArrayList<Transit>(this.transits);
        Transits tmpTransits = new Transits();

        for (Transit transit : prevTransits) {
            Transit t = pContext.session.database.getTransit(transit.getId());
            if (t != null) {
                tmpTransits.add(t);
            }
        }
        this.transits = tmpTransits;
    }

    /**
     * Returns the earliest time any main resource reaches its store limit. The result is null when
     * all of them are already full. The remaining amount is taken from the stored amount at the
     * last update, because the time is counted from getLastUpdate. Example: limit 1000, amount 400
     * and 300 per hour give 600 / 300 = 2 hours, so the result is the last update plus 7,200,000
     * ms.
     */
    public Date getNextResourceStockFull(BkContext pContext) {
        long latestTime = 0;
        Collection<Resource> values = this.resources.values();
        Iterator<Resource> it = values.iterator();
        for (Resource res = null; it.hasNext(); ) {
            res = it.next();

            // Only the main resources are checked
            if (res.getResourceId() >= 4)
                continue;

            int storedAmount = res.getStoreAmount();

            if (res.amount(pContext.session) < storedAmount) {
                // generate amount is per hour
                int amountUntilFull = storedAmount - res.amount;
                long dateTimeUntilFull = res.getLastUpdate().getTime()
                        + (long) Math.floor(amountUntilFull / (res.getGenerateAmount() * 1f) * 3600000f);

                // Take the smallest
                if (latestTime != 0 && latestTime <= dateTimeUntilFull)
                    continue;

                latestTime = dateTimeUntilFull;
            }
        }
        return latestTime != 0 ? new BkDate(latestTime, pContext) : null;
    }
}
