/*
 * Stores the profile fields any player can see and refreshes them from a parsed BkServerPlayer in
 * two steps. onUpdate copies the scalar values, then updateRelationship swaps habitat ids and the
 * alliance id for objects found in an IDatabase. habitatCnt records how many habitat ids the
 * server sent, so needToReload can tell when no lookup has run yet or when the lookup left some
 * out.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitats;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;

/**
 * Container for information which can be accessed from other players profiles.
 *
 */
public class PublicPlayer implements IParseableObject, Serializable,
        IDatabaseChanged {

    private int id;
    private String nick;
    private int points;
    private int rank;
    private boolean isOnVacation = false;
    private int alliancePermission;
    protected PublicAlliance alliance;
    protected PublicHabitats habitats = new PublicHabitats();

    /**
     * -1 means no habitat array has been received yet.
     */
    protected int habitatCnt = -1;

    // ###########################################
    // # PUBLIC METHODS
    // ###########################################

    public PublicPlayer() {
    }

    public void onCreate() {
    }

    public void onUpdate(IParseableObject parseableObject) {
        // Other parseable types are ignored and every field keeps its value.
        if (!(parseableObject instanceof BkServerPlayer)) return;
        BkServerPlayer player = (BkServerPlayer) parseableObject;
        this.id = player.id;

        // A missing nick becomes the localized outlaw string, a space and the id, so id 42 ends in
        // " 42".
        if (player.nick == null) {
            this.nick = player.context.getString(R.string.outlaw) + " "
                    + player.id;
        } else {
            this.nick = player.nick;
        }

        this.rank = player.rank;
        this.points = player.points;
        this.isOnVacation = player.isOnVacation;
        this.alliancePermission = player.alliancePermission;
    }

    public void updateRelationship(final IDatabase database,
                                   final IParseableObject parseableObject) {
        // Casts without a type check, so the argument must be a BkServerPlayer.
        final BkServerPlayer player = (BkServerPlayer) parseableObject;
        // A null array keeps the current habitats; otherwise the count covers every id sent, while
        // the new map holds only the habitats the database returns.
        if (player.habitatArray != null) {
            this.habitatCnt = player.habitatArray.size();
            PublicHabitats tmpHabitats = new PublicHabitats();
            for (int id : player.habitatArray) {
                final PublicHabitat h = database.getHabitat(id);
                if (h != null) {
                    tmpHabitats.put(h.getId(), h);

                }
            }
            this.habitats = tmpHabitats;

        }

        updateAllianceRelationShip(database, parseableObject);
    }

    @Override
    public String toString() {
        // String.format prints a null alliance as "null".
        return String.format("[name: %s, alliance: %s]", getNick(),
                getAlliance());
    }

    // ###########################################
    // # getter/setter
    // ###########################################

    public int getPoints() {
        return this.points;
    }

    public String getNick() {
        return nick;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PublicHabitats getHabitats() {
        return habitats;
    }

    public PublicAlliance getAlliance() {
        return alliance;
    }

    public boolean isOnVacation() {
        return isOnVacation;
    }

    public void disbandAlliance() {
        // Replaces the alliance with a new Alliance rather than null, so getAlliance stays
        // non-null.
        this.alliance = new Alliance();
    }

    public int getAlliancePermission() {
        return this.alliancePermission;
    }

    public void setAlliancePermission(int alliancePermission) {
        this.alliancePermission = alliancePermission;
    }

    public int getRank() {
        return this.rank;
    }

    public boolean needToReload() {
        // True before any habitat array arrives, or when lookups found fewer habitats than ids: 3
        // ids with 2 found gives count 3 against size 2, so true.
        return (habitatCnt == -1 || habitatCnt != habitats.size());
    }

    /**
     * Determines if the player has an alliance or not.
     */
    public boolean hasAlliance() {
        return (this.getAlliance() != null && this.getAlliance().getId() > 0);
    }

    protected void updateAllianceRelationShip(final IDatabase database,
                                              final IParseableObject parseableObject) {
        final BkServerPlayer player = (BkServerPlayer) parseableObject;

        // With no match an empty PublicAlliance is stored, so after this call the alliance is
        // never null.
        this.alliance = database.getAlliance(player.alliance);
        if (this.alliance == null) {
            this.alliance = new PublicAlliance();

        }
    }

}
