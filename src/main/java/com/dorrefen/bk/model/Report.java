/*
 * Holds one game report on the client: its type, habitat, dates, resource and unit maps,
 * production, outcome and several groups of battle parties. Data arrives in two phases from a
 * BkServerReport. onUpdate copies the content, builds BattleParty objects and registers each
 * party's habitat with the session database. updateRelationship then resolves habitats through an
 * IDatabase, so it must run after onUpdate with the same server object. The nested Type enum maps
 * server type numbers to constants, and getDay and getSummaryBattleParty derive values from the
 * stored fields.
 */
package com.dorrefen.bk.model;

import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Report implements Serializable, IParseableObject, IDatabaseChanged {
    /**
     * Values of battleType. Reports compares BATTLE_TYPE_ATTACK with a report's battleType to
     * decide which filter a finished battle round belongs to; every other value counts as the
     * non-attack side.
     */
    public static final int BATTLE_TYPE_HOME = 0;
    public static final int BATTLE_TYPE_DEFENDER = 1;
    public static final int BATTLE_TYPE_ATTACK = 2;
    private boolean published;
    private Type type;
    private int id;
    private PublicHabitat habitat;
    private BkDate date;
    private PublicHabitat sourceHabitat;
    private PublicHabitat destinationHabitat;
    private Map<Integer, Integer> resources;
    private Map<Integer, Integer> units;
    private Map<Integer, Integer> loss;
    private int transitType;
    private int battleType;
    /**
     * Starts as an empty list, so getDefenderUnits returns non-null before any update. onUpdate
     * replaces it only when the server sends a defender dictionary.
     */
    private BattlePartyList defenderUnits = new BattlePartyList();
    /**
     * onUpdate only adds to this list and never replaces it. Parties from an earlier update stay
     * unless a later update uses the same key.
     */
    private BattlePartyList battleParties = new BattlePartyList();
    // Production
    private Map<Integer, Integer> resourceProduction;
    private Map<Integer, Integer> unitProduction;

    private int copperAmount;
    private int silverAmount;
    private boolean successful;
    private BkDate impactDate;
    private Map<Integer, Integer> buildings;
    // Mission
    private int missionId;
    // Knowledge
    private int knowledgeId;
    // Artifact
    private int artifactId;

    /**
     * The party maps are keyed by the server dictionary keys. updateRelationship looks up the same
     * keys in the server content to find each party's habitat id.
     */
    private Map<Integer, BattleParty> ownOffenderUnits;
    /**
     * Stays null unless the server content carried own defender data.
     */
    private BattlePartyList ownDefenderUnits;
    /**
     * A single party rather than a list. onUpdate always replaces it, and until updateRelationship
     * runs its habitat is only a placeholder holding the report's habitat id.
     */
    private BattleParty offenderUnits;
    private BattlePartyList foreignDeffenderUnits;
    private BattlePartyList conquerorUnits;

    /**
     * Truncates the report date to midnight in the default time zone and returns it as epoch
     * milliseconds, giving one value per calendar day. For example, 14:35:10.250 on a date becomes
     * 00:00:00.000 of that same date. date must be set, because Calendar.setTime reads the Date it
     * is given.
     */
    public long getDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Nothing is prepared on creation; all state comes from onUpdate.
     */
    @Override
    public void onCreate() {
    }

    /**
     * Copies a BkServerReport into this report and ignores any other parseable object. Each
     * battle-party dictionary becomes BattleParty objects. Every party's habitat is added to the
     * session database when its id is not yet there, and updateRelationship later relies on that
     * to find it.
     */
    @Override
    public void onUpdate(IParseableObject pObject) {
        if (pObject instanceof BkServerReport) {
            BkServerReport serverObject = (BkServerReport) pObject;
            this.published = serverObject.published;
            // Type.valueOf(int) returns null for a number with no matching constant, so type is
            // null for unknown report kinds.
            this.type = Type.valueOf(serverObject.type);
            this.setId(serverObject.id);
            // Without a server date the previous value is kept, so a first update with no date
            // leaves date null.
            if (serverObject.date != null) {
                this.date = new BkDate(serverObject.date.getTime(), serverObject.context);
            }

            // These assignments store references to the server content's maps, so later changes to
            // those maps show through here.
            this.resources = serverObject.content.resourceDictionary;
            this.units = serverObject.content.unitDictionary;
            this.loss = serverObject.content.lossDictionary;
            this.transitType = serverObject.content.transitType;
            this.battleType = serverObject.content.battleType;

            this.resourceProduction = serverObject.content.resourceProduction;
            this.unitProduction = serverObject.content.unitProduction;

            this.copperAmount = serverObject.content.copperAmount;
            this.silverAmount = serverObject.content.silverAmount;

            this.successful = serverObject.content.successful;

            // As with date, a missing impact date keeps the previous value.
            if (serverObject.content.impactDate != null) {
                this.impactDate = new BkDate(serverObject.content.impactDate.getTime(), serverObject.context);
            }

            this.buildings = serverObject.content.buildings;

            this.missionId = serverObject.content.missionId;

            this.knowledgeId = serverObject.content.knowledgeId;

            this.artifactId = serverObject.content.artifact;


            // Adds to the existing battleParties list instead of building a new one. Each entry
            // copies the battle type, unit dictionary and loss dictionary of the server party
            // under the same key.
            if (serverObject.content.battlePartyDictionary != null) {
                BattleParty tmpDefUnit;
                BkServerReportBattleParty tmpServerDefUnit;
                for (int i : serverObject.content.battlePartyDictionary.keySet()) {
                    tmpDefUnit = new BattleParty();
                    tmpServerDefUnit = serverObject.content.battlePartyDictionary.get(i);
                    tmpDefUnit.setBattleType(tmpServerDefUnit.battleType);
                    tmpDefUnit.setUnitDictionary(tmpServerDefUnit.unitDictionary);
                    tmpDefUnit.setLossDictionary(tmpServerDefUnit.lossDictionary);
                    battleParties.put(i, tmpDefUnit);

                    // A habitat is added only when the database has none with its id. A habitat
                    // shared by several parties or groups is therefore stored once, and an
                    // existing entry is not overwritten.
                    if (serverObject.context.session.database.getReportHabitat(serverObject.content.battlePartyDictionary.get(i).habitatDictionary.id) == null) {
                        serverObject.context.session.database.addReportHabitat(serverObject.content.battlePartyDictionary.get(i).habitatDictionary);
                    }
                }
            }
            // The previous defender parties are replaced only when the server sends some;
            // otherwise the earlier list stays.
            if (serverObject.content.defenderUnitDictionary != null) {
                this.defenderUnits = new BattlePartyList();
                BattleParty tmpDefUnit;
                BkServerReportBattleParty tmpServerDefUnit;
                for (int i : serverObject.content.defenderUnitDictionary.keySet()) {
                    tmpDefUnit = new BattleParty();
                    tmpServerDefUnit = serverObject.content.defenderUnitDictionary.get(i);
                    tmpDefUnit.setBattleType(tmpServerDefUnit.battleType);
                    tmpDefUnit.setUnitDictionary(tmpServerDefUnit.unitDictionary);
                    tmpDefUnit.setLossDictionary(tmpServerDefUnit.lossDictionary);
                    this.defenderUnits.put(i, tmpDefUnit);

                    if (serverObject.context.session.database.getReportHabitat(serverObject.content.defenderUnitDictionary.get(i).habitatDictionary.id) == null) {
                        serverObject.context.session.database.addReportHabitat(serverObject.content.defenderUnitDictionary.get(i).habitatDictionary);
                    }
                }
            }

            // Always reset, so after an update without own offender data this map is empty rather
            // than null.
            ownOffenderUnits = new HashMap<>();
            if (serverObject.content.ownOffenderUnitDictionary != null) {
                BattleParty tmpDefUnit;
                BkServerReportBattleParty tmpServerDefUnit;
                for (int i : serverObject.content.ownOffenderUnitDictionary.keySet()) {
                    tmpDefUnit = new BattleParty();
                    tmpServerDefUnit = serverObject.content.ownOffenderUnitDictionary.get(i);
                    tmpDefUnit.setBattleType(tmpServerDefUnit.battleType);
                    tmpDefUnit.setUnitDictionary(tmpServerDefUnit.unitDictionary);
                    tmpDefUnit.setLossDictionary(tmpServerDefUnit.lossDictionary);
                    this.ownOffenderUnits.put(i, tmpDefUnit);

                    if (serverObject.context.session.database.getReportHabitat(serverObject.content.ownOffenderUnitDictionary.get(i).habitatDictionary.id) == null) {
                        serverObject.context.session.database.addReportHabitat(serverObject.content.ownOffenderUnitDictionary.get(i).habitatDictionary);
                    }
                }
            }
            // The list is created only when own defender data is present.
            if (serverObject.content.ownDefenderUnitDictionary != null) {
                this.ownDefenderUnits = new BattlePartyList();
                BattleParty tmpDefUnit;
                BkServerReportBattleParty tmpServerDefUnit;
                for (int i : serverObject.content.ownDefenderUnitDictionary.keySet()) {
                    tmpDefUnit = new BattleParty();
                    tmpServerDefUnit = serverObject.content.ownDefenderUnitDictionary.get(i);
                    tmpDefUnit.setBattleType(tmpServerDefUnit.battleType);
                    tmpDefUnit.setUnitDictionary(tmpServerDefUnit.unitDictionary);
                    tmpDefUnit.setLossDictionary(tmpServerDefUnit.lossDictionary);
                    this.ownDefenderUnits.put(i, tmpDefUnit);

                    if (serverObject.context.session.database.getReportHabitat(serverObject.content.ownDefenderUnitDictionary.get(i).habitatDictionary.id) == null) {
                        serverObject.context.session.database.addReportHabitat(serverObject.content.ownDefenderUnitDictionary.get(i).habitatDictionary);
                    }
                }
            }

            // Always a new party. Without an offender dictionary none of its setters run.
            offenderUnits = new BattleParty();
            if (serverObject.content.offenderUnitDictionary != null) {
                offenderUnits.setBattleType(serverObject.content.offenderUnitDictionary.battleType);
                // The habitat is a placeholder holding only the report's habitat id.
                // updateRelationship swaps it for the database ReportHabitat with that id.
                ReportHabitat tmpHabitat = new ReportHabitat();
                tmpHabitat.setId(serverObject.habitat);
                offenderUnits.setHabitat(tmpHabitat);
                offenderUnits.setUnitDictionary(serverObject.content.offenderUnitDictionary.unitDictionary);
                offenderUnits.setLossDictionary(serverObject.content.offenderUnitDictionary.lossDictionary);
            }

            // Foreign and conqueror parties use the same conversion and habitat registration. Each
            // list is built new, and only when its dictionary is present.
            if (serverObject.content.foreignUnitDictionary != null) {
                this.foreignDeffenderUnits = new BattlePartyList();
                BattleParty tmpDefUnit;
                BkServerReportBattleParty tmpServerDefUnit;
                for (int i : serverObject.content.foreignUnitDictionary.keySet()) {
                    tmpDefUnit = new BattleParty();
                    tmpServerDefUnit = serverObject.content.foreignUnitDictionary.get(i);
                    tmpDefUnit.setBattleType(tmpServerDefUnit.battleType);
                    tmpDefUnit.setUnitDictionary(tmpServerDefUnit.unitDictionary);
                    tmpDefUnit.setLossDictionary(tmpServerDefUnit.lossDictionary);
                    this.foreignDeffenderUnits.put(i, tmpDefUnit);

                    if (serverObject.context.session.database.getReportHabitat(serverObject.content.foreignUnitDictionary.get(i).habitatDictionary.id) == null) {
                        serverObject.context.session.database.addReportHabitat(serverObject.content.foreignUnitDictionary.get(i).habitatDictionary);
                    }
                }
            }

            if (serverObject.content.conquerorUnitDictionary != null) {
                this.conquerorUnits = new BattlePartyList();
                BattleParty tmpDefUnit;
                BkServerReportBattleParty tmpServerDefUnit;
                for (int i : serverObject.content.conquerorUnitDictionary.keySet()) {
                    tmpDefUnit = new BattleParty();
                    tmpServerDefUnit = serverObject.content.conquerorUnitDictionary.get(i);
                    tmpDefUnit.setBattleType(tmpServerDefUnit.battleType);
                    tmpDefUnit.setUnitDictionary(tmpServerDefUnit.unitDictionary);
                    tmpDefUnit.setLossDictionary(tmpServerDefUnit.lossDictionary);
                    this.conquerorUnits.put(i, tmpDefUnit);

                    if (serverObject.context.session.database.getReportHabitat(serverObject.content.conquerorUnitDictionary.get(i).habitatDictionary.id) == null) {
                        serverObject.context.session.database.addReportHabitat(serverObject.content.conquerorUnitDictionary.get(i).habitatDictionary);
                    }
                }
            }
        }
    }

    /**
     * Second phase after onUpdate: it takes the report's own habitat from pDatabase and builds the
     * source and destination habitats. For each party, it takes the key already in the party map,
     * reads the habitat id under that key in the same server content, and fetches the
     * ReportHabitat registered during onUpdate. A server object other than the one given to
     * onUpdate may have no entry under those keys.
     */
    @Override
    public void updateRelationship(IDatabase pDatabase, IParseableObject pObject) {
        if (pObject instanceof BkServerReport) {
            BkServerReport serverObject = (BkServerReport) pObject;
            this.habitat = pDatabase.getHabitat(serverObject.habitat);
            // Source and destination become new PublicHabitat objects rather than database
            // instances, and they keep the server-sent name when one exists.
            if (serverObject.content.sourceHabitat != null) {
                sourceHabitat = this.createHabitat(serverObject.context, serverObject.content.sourceHabitat.id, serverObject.content.sourceHabitat.name);
            }
            if (serverObject.content.destinationHabitat != null) {
                destinationHabitat = this.createHabitat(serverObject.context, serverObject.content.destinationHabitat.id, serverObject.content.destinationHabitat.name);
            }

            for (int i : this.battleParties.keySet()) {
                this.battleParties.get(i).setHabitat(pDatabase.getReportHabitat(serverObject.content.battlePartyDictionary.get(i).habitatDictionary.id));
            }
            if (this.defenderUnits != null) {
                for (int i : this.defenderUnits.keySet()) {
                    this.defenderUnits.get(i).setHabitat(pDatabase.getReportHabitat(serverObject.content.defenderUnitDictionary.get(i).habitatDictionary.id));
                }
            }
            if (this.ownOffenderUnits != null) {
                for (int i : this.ownOffenderUnits.keySet()) {
                    this.ownOffenderUnits.get(i).setHabitat(pDatabase.getReportHabitat(serverObject.content.ownOffenderUnitDictionary.get(i).habitatDictionary.id));
                }
            }
            if (this.ownDefenderUnits != null) {
                for (int i : this.ownDefenderUnits.keySet()) {
                    this.ownDefenderUnits.get(i).setHabitat(pDatabase.getReportHabitat(serverObject.content.ownDefenderUnitDictionary.get(i).habitatDictionary.id));
                }
            }

            // Replaces the placeholder set in onUpdate with the database habitat that has the same
            // id.
            if (this.offenderUnits != null) {
                this.offenderUnits.setHabitat(pDatabase.getReportHabitat(offenderUnits.getHabitat().getId()));
            }
        }
    }

    /**
     * Builds a standalone PublicHabitat by filling a BkServerHabitat and running it through the
     * same onUpdate-then-updateRelationship sequence as parsed objects. Coordinates come from the
     * database habitat with that id when one exists. The database name and owner are used only
     * when pName is null, so when a name was sent the player id is not copied. For an unknown id,
     * the coordinates keep the BkServerHabitat defaults.
     */
    private PublicHabitat createHabitat(BkContext pContext, int pId, String pName) {
        BkServerHabitat serverObject = new BkServerHabitat();
        serverObject.id = pId;
        serverObject.context = pContext;
        serverObject.name = pName;

        PublicHabitat dbHabitat = pContext.session.database.getHabitat(pId);
        if (dbHabitat != null) {
            serverObject.mapX = dbHabitat.getMapX();
            serverObject.mapY = dbHabitat.getMapY();
            if (serverObject.name == null) {
                serverObject.name = dbHabitat.getName();
                if (dbHabitat.getPlayer() != null) {
                    serverObject.player = dbHabitat.getPlayer().getId();
                }
            }
        }
        PublicHabitat returnValue = new PublicHabitat();
        returnValue.onUpdate(serverObject);
        returnValue.updateRelationship(pContext.session.database, serverObject);
        return returnValue;
    }

    /**
     * @return the published
     */
    public boolean isPublished() {
        return published;
    }

    /**
     * @param pPublished the published to set
     */
    public void setPublished(boolean pPublished) {
        this.published = pPublished;
    }

    /**
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * @param pType the type to set
     */
    public void setType(Type pType) {
        type = pType;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param pId the id to set
     */
    public void setId(int pId) {
        this.id = pId;
    }

    /**
     * @return the habitat
     */
    public PublicHabitat getHabitat() {
        return habitat;
    }

    /**
     * @param pHabitat the habitat to set
     */
    public void setHabitat(PublicHabitat pHabitat) {
        habitat = pHabitat;
    }

    /**
     * @return the date
     */
    public BkDate getDate() {
        return date;
    }

    /**
     * @return the sourceHabitat
     */
    public PublicHabitat getSourceHabitat() {
        return sourceHabitat;
    }

    /**
     * @param pSourceHabitat the sourceHabitat to set
     */
    public void setSourceHabitat(PublicHabitat pSourceHabitat) {
        sourceHabitat = pSourceHabitat;
    }

    /**
     * @return the destinationHabitat
     */
    public PublicHabitat getDestinationHabitat() {
        return destinationHabitat;
    }

    /**
     * @param pDestinationHabitat the destinationHabitat to set
     */
    public void setDestinationHabitat(PublicHabitat pDestinationHabitat) {
        destinationHabitat = pDestinationHabitat;
    }

    /**
     * @return the resources
     */
    public Map<Integer, Integer> getResources() {
        return resources;
    }

    /**
     * @param pResources the resources to set
     */
    public void setResources(Map<Integer, Integer> pResources) {
        resources = pResources;
    }

    /**
     * @return the units
     */
    public Map<Integer, Integer> getUnits() {
        return units;
    }

    /**
     * @param pUnits the units to set
     */
    public void setUnits(Map<Integer, Integer> pUnits) {
        units = pUnits;
    }

    /**
     * @return the loss
     */
    public Map<Integer, Integer> getLoss() {
        return loss;
    }

    /**
     * @param pLoss the loss to set
     */
    public void setLoss(Map<Integer, Integer> pLoss) {
        loss = pLoss;
    }

    /**
     * @return the transitType
     */
    public int getTransitType() {
        return transitType;
    }

    /**
     * @param pTransitType the transitType to set
     */
    public void setTransitType(int pTransitType) {
        transitType = pTransitType;
    }

    /**
     * @return the battleType
     */
    public int getBattleType() {
        return battleType;
    }

    /**
     * @param pBattleType the battleType to set
     */
    public void setBattleType(int pBattleType) {
        battleType = pBattleType;
    }

    /**
     * @return the defenderUnits
     */
    public Map<Integer, BattleParty> getDefenderUnits() {
        return defenderUnits;
    }

    /**
     * @param pDefenderUnits the defenderUnits to set
     */
    public void setDefenderUnits(BattlePartyList pDefenderUnits) {
        defenderUnits = pDefenderUnits;
    }

    public BattlePartyList getBattleParties() {
        return battleParties;
    }

    public void setBattleParties(BattlePartyList pBattleParties) {
        battleParties = pBattleParties;
    }

    /**
     * @return the resourceProduction
     */
    public Map<Integer, Integer> getResourceProduction() {
        return resourceProduction;
    }

    /**
     * @param pResourceProduction the resourceProduction to set
     */
    public void setResourceProduction(Map<Integer, Integer> pResourceProduction) {
        resourceProduction = pResourceProduction;
    }

    /**
     * @return the unitProduction
     */
    public Map<Integer, Integer> getUnitProduction() {
        return unitProduction;
    }

    /**
     * @param pUnitProduction the unitProduction to set
     */
    public void setUnitProduction(Map<Integer, Integer> pUnitProduction) {
        unitProduction = pUnitProduction;
    }

    public int getCopperAmount() {
        return copperAmount;
    }

    public void setCopperAmount(int copperAmount) {
        this.copperAmount = copperAmount;
    }

    public int getSilverAmount() {
        return silverAmount;
    }

    public void setSilverAmount(int silverAmount) {
        this.silverAmount = silverAmount;
    }

    /**
     * @return the successful
     */
    public boolean isSuccessful() {
        return successful;
    }

    /**
     * @param pSuccessful the successful to set
     */
    public void setSuccessful(boolean pSuccessful) {
        successful = pSuccessful;
    }

    /**
     * @return the impactDate
     */
    public BkDate getImpactDate() {
        return impactDate;
    }

    public Map<Integer, Integer> getBuildings() {
        return buildings;
    }

    public void setBuildings(Map<Integer, Integer> buildings) {
        this.buildings = buildings;
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public int getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(int artifactId) {
        this.artifactId = artifactId;
    }

    public Map<Integer, BattleParty> getOwnOffenderUnits() {
        return ownOffenderUnits;
    }

    public BattlePartyList getOwnDefenderUnits() {
        return ownDefenderUnits;
    }

    public BattleParty getOffenderUnits() {
        return offenderUnits;
    }

    public Map<Integer, BattleParty> getForeignDeffenderUnits() {
        return foreignDeffenderUnits;
    }

    public Map<Integer, BattleParty> getConquerorUnits() {
        return conquerorUnits;
    }

    /**
     * Builds a party for the report's own habitat from the report-level battle type, units and
     * losses. The habitat copy holds only the id and name. habitat must have been set by
     * updateRelationship or setHabitat, or getHabitat().getId() throws a NullPointerException.
     */
    public BattleParty getSummaryBattleParty() {
        BattleParty tmpParty = new BattleParty();
        ReportHabitat tmpHabitat = new ReportHabitat();
        tmpHabitat.setId(this.getHabitat().getId());
        tmpHabitat.setName(this.getHabitat().getName());
        tmpParty.setHabitat(tmpHabitat);
        tmpParty.setBattleType(this.getBattleType());
        tmpParty.setUnitDictionary(this.getUnits());
        tmpParty.setLossDictionary(this.getLoss());

        return tmpParty;
    }

    /**
     * Report kinds keyed by the server's type number. The numbers are not contiguous, and the gaps
     * such as 4, 5 and 12 have no constant.
     */
    public enum Type {
        ATTACK_WARNING(1),
        MISSION_FINISHED(2),
        KNOWLEDGE_RESEARCHED(3),
        TRANSIT_FINISHED(6),
        SPY_FINISHED(7),
        BATTLE_ROUND_FINISHED(8),
        LOST_FOREIGN_DEFENDER(9),
        CONQUEST_FAILED(10),
        CONQUEST(11),
        SPY_CAPTURED(13),
        DELIVERED_RESOURCES(14),
        DELIVERED_DEFENSE(15);

        /**
         * Filled once in the static block below, after all constants exist, mapping each id to its
         * constant for valueOf(int).
         */
        private static final SparseArray<Type> lookup = new SparseArray<>();

        static {
            for (Type t : Type.values()) {
                lookup.put(t.id, t);
            }
        }

        public int id;

        Type(int pId) {
            this.id = pId;
        }

        /**
         * Overloads the enum's built-in valueOf(String). SparseArray.get returns null for an id
         * with no entry.
         */
        public static Type valueOf(int pId) {
            return lookup.get(pId);
        }
    }
}
