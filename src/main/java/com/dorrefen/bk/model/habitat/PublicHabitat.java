/*
 * Holds the publicly visible state of one map habitat: id, coordinates, points, name, owner and a
 * reservation summary. onUpdate copies parsed server fields and keeps old values where the server
 * sends -1 or null. A habitat without a name is treated as an unowned renegade with a placeholder
 * player, and updateRelationship then swaps in the owning player from the database.
 * updateReservations must run against the session database to refresh the reservation list and the
 * own, alliance and foreign flags that the getters return. The attack and range checks read the
 * session's own habitats, transits and default values.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PublicHabitat implements Serializable, IParseableObject, IDatabaseChanged {

    private int id;

    private int mapX;

    private int mapY;

    //points of this habitat
    private int points;

    /**
     * Starts as an empty player, so getPlayer does not return null before any update.
     */
    private PublicPlayer player = new PublicPlayer();

    //is this habitat a habitat or npc?
    private boolean isFree = true;

    private String name;

    private int relationship;
    private int blinkStatus;
    private BkDate noobProtectionEndDate;
    private BkDate nextBattleDate;
    private HabitatReservationList reservations = new HabitatReservationList();
    /**
     * These three flags and the own request below are derived state, recomputed only by
     * updateReservations.
     */
    private boolean mHasAllianceAcceptedReservation = false;
    private boolean mHasForeignAcceptedReservation = false;
    private boolean mHasOwnAcceptedReservation = false;
    private HabitatReservation mOwnReservationRequest;
    public int level;

    public boolean isFree() {
        return isFree;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onUpdate(IParseableObject pParseableObject) {
        if (pParseableObject instanceof BkServerHabitat) {
            BkServerHabitat habitat = (BkServerHabitat) pParseableObject;

            this.id = habitat.id;
            this.mapX = habitat.mapX;
            this.mapY = habitat.mapY;

            // -1 means the server did not send points, so the previous value stays.
            if (habitat.points != -1) {
                this.points = habitat.points;
            }

            if (habitat.noobProtectionEndDate != null) {
                this.noobProtectionEndDate = new BkDate(habitat.noobProtectionEndDate.getTime(), habitat.context);
            }

            if (habitat.name == null) {
                // Unnamed habitats get a localized renegade label followed by the id, e.g. id 42
                // gives the label plus " 42".
                this.name = String.format(Locale.ENGLISH, "%s %d", habitat.context.getString(R.string.renegade), getId());
                //init player
                BkServerPlayer player = new BkServerPlayer();
                // The placeholder player reuses the habitat's id and context.
                player.id = this.id;
                player.context = habitat.context;

                this.player = new PublicPlayer();
                this.player.onUpdate(player);
                this.player.updateRelationship(habitat.context.session.database, player);
                isFree = true;
            } else {
                this.name = habitat.name;
                isFree = false;
            }

            // Unlike the protection date, a missing battle date clears the old one.
            if (habitat.nextBattleDate != null) {
                this.nextBattleDate = new BkDate(habitat.nextBattleDate.getTime(), ((BkServerHabitat) pParseableObject).context);
            } else {
                this.nextBattleDate = null;
            }
        }
    }

    @Override
    public void updateRelationship(IDatabase pDatabase, IParseableObject pParseableObject) {
        if (pParseableObject instanceof BkServerHabitat) {
            BkServerHabitat habitat = (BkServerHabitat) pParseableObject;

            // -1 means no owner, in which case player and isFree keep what onUpdate set.
            if (habitat.player != -1) {
                this.player = pDatabase.getPlayer(habitat.player);
                isFree = false;

            }
        }
    }


    public void updateReservations(BkContext pContext, PublicPlayer pOwnPlayer) {

        // Collects this habitat's reservations from the whole database and orders them by request
        // date, so the scan below sees the earliest first.
        HabitatReservationList tmpReservations = new HabitatReservationList();
        for (HabitatReservation reservation : pContext.session.database.getHabitatReservations()) {
            if (reservation.getHabitat().getId() == id) {
                tmpReservations.add(reservation);
            }
        }
        Collections.sort(tmpReservations, HabitatReservationList.REQUEST_DATE_COMPARATOR);

        this.reservations = tmpReservations;

        // Reset before scanning so flags from a previous run cannot survive.
        mHasAllianceAcceptedReservation = false;
        mHasForeignAcceptedReservation = false;
        mHasOwnAcceptedReservation = false;
        mOwnReservationRequest = null;
        for (HabitatReservation r : reservations) {
            // An accepted reservation counts as own if it is by this player, as alliance if by
            // another member of the same alliance, and as foreign otherwise, including by players
            // without an alliance.
            if (r.isAccepted()) {
                if (r.getPlayer().getId() == pOwnPlayer.getId()) {
                    mHasOwnAcceptedReservation = true;
                } else if (r.getPlayer().hasAlliance() && r.getPlayer().getAlliance().getId() == pOwnPlayer.getAlliance().getId()) {
                    mHasAllianceAcceptedReservation = true;
                } else {
                    mHasForeignAcceptedReservation = true;
                }
            }
            // The first own reservation in date order is kept and is replaced only while the held
            // one is declined, so a later live request wins over an earlier declined one.
            if (r.getPlayer() != null && r.getPlayer().getId() == pOwnPlayer.getId() && (mOwnReservationRequest == null || mOwnReservationRequest.isDeclined())) {
                mOwnReservationRequest = r;
            }

            // The scan stops once an accepted reservation has been seen and a non-declined own
            // request is held. Later entries are then not examined.
            if ((mHasOwnAcceptedReservation || mHasAllianceAcceptedReservation || mHasForeignAcceptedReservation)
                    && mOwnReservationRequest != null && !mOwnReservationRequest.isDeclined()) {
                break;
            }

        }
    }

    public int getId() {
        return this.id;
    }

    public int getMapX() {
        return this.mapX;
    }

    public int getMapY() {
        return this.mapY;
    }


    public int getPoints() {
        return this.points;
    }


    public PublicPlayer getPlayer() {
        return this.player;
    }


    public String getLink(BkServerWorld pWorld, BkContext pContext) {
        // Example: coordinates 12 and 34 give the prefix string, then "://coordinates?12,34&",
        // then the world identifier.
        return pContext.getString(R.string.link_prefix)
                + "://coordinates?"
                + mapX + "," + mapY + "&" + pWorld.identifier;
    }

    public BkDate getNoobProtectionEndDate() {
        return this.noobProtectionEndDate;
    }

    public String getName() {
        return this.name;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int pRelationship) {
        this.relationship = pRelationship;
    }

    public void setBlinkStatus(int status) {
        blinkStatus = status;
    }

    public int getBlinkStatus() {
        return blinkStatus;
    }

    public boolean isUnderAttack(BkContext pContext) {
        boolean isUnderAttack = false;

        // First pass: any of the player's units stationed away as attacker at this habitat's id
        // marks it attacked; the break leaves only the inner loop.
        Habitats aHabitats = pContext.session.player.getPrivateHabitats();
        for (int habitatsIndex = 0; habitatsIndex < aHabitats.size(); habitatsIndex++) {
            Habitat aHabitat = aHabitats.valueAt(habitatsIndex);
            for (HabitatUnits aHabitatUnit : aHabitat.getExternalHabitatUnits()) {
                if (aHabitatUnit.getBattleType().equals(BattleType.ATTACKER) && aHabitatUnit.getHabitat().getId() == getId()) {
                    isUnderAttack = true;
                    break;
                }
            }
        }

        if (!isUnderAttack) {
            // When transit data has not been delivered, the session's list of attacked habitat ids
            // is used instead of scanning transits.
            if (pContext.session.isEntityNotDelivered("Transit")) {
                if (pContext.session.getHabitatUnderAttackArray().contains(getId())) {
                    isUnderAttack = true;
                }
            } else {
                for (int habitatsIndex = 0; habitatsIndex < aHabitats.size(); habitatsIndex++) {
                    Habitat aHabitat = aHabitats.valueAt(habitatsIndex);
                    if (aHabitat.getTransits(pContext) != null) {
                        for (Transit aTransit : aHabitat.getTransits(pContext)) {
                            // transit type 2 is an attack
                            if (aTransit != null && aTransit.getDestination() != null && aTransit.getDestination().getId() == getId() && aTransit.getType() == 2) {
                                isUnderAttack = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isUnderAttack;
    }

    public BkDate getNextBattleDate() {
        return this.nextBattleDate;
    }


    public boolean isOwnHabitat(BkContext pContext) {
        // Own means this id is a key in the player's private habitats.
        return pContext.session.player.getPrivateHabitats().get(this.id) != null;
    }

    public List<HabitatReservation> getRequestedReservations(HabitatReservation.Type... pFilterStatusTypes) {
        List<HabitatReservation> list = new ArrayList<HabitatReservation>();
        for (HabitatReservation r : this.reservations) {
            // Passing null explicitly returns every reservation; calling with no types passes an
            // empty array and so returns an empty list.
            if (pFilterStatusTypes == null) {
                list.add(r);
            } else {
                for (HabitatReservation.Type aStatusType : pFilterStatusTypes) {
                    if (aStatusType.equals(r.getStatus())) {
                        list.add(r);
                        break;
                    }
                }
            }
        }

        return list;
    }

    public boolean isOutOfRange(final BkContext pContext, final PublicHabitat pDest) {
        // The range limit is points divided by the multiplier in floating point; e.g. 500 points
        // and multiplier 10 give 50.0, so distance 51 is out of range. A multiplier of 0 puts
        // nothing out of range.
        final double divisor = pContext.session.defaultvalues.transitDistanceMultiplier;
        final int mapDistance = MapUtil.distance(this, pDest);
        return divisor != 0 && mapDistance > (this.getPoints() / divisor);
    }

    public boolean hasOwnAcceptedReservation() {
        return mHasOwnAcceptedReservation;
    }

    public HabitatReservation getOwnReservation() {
        return mOwnReservationRequest;
    }

    public boolean hasAllianceAcceptedReservation() {
        return mHasAllianceAcceptedReservation;
    }

    public boolean hasForeignAllianceAcceptedReservation() {
        return mHasForeignAcceptedReservation;
    }

    /**
     * @return true if this habitat has a noob protection end date.
     */
    public boolean isNewbie() {
        return getNoobProtectionEndDate() != null;
    }

    /**
     * Compares by id only; as an overload rather than an override of equals(Object), it is picked
     * only when the argument's static type is a PublicHabitat.
     */
    public <T extends PublicHabitat> boolean equals(T otherHabitat) {
        return otherHabitat != null && otherHabitat.getId() == this.id;
    }
}
