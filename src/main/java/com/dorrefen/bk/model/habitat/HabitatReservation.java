package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerReservation;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.engine.parsing.IParseableObject;

/**
 * HabitatReservation. 
 * 
 */
public class HabitatReservation implements IParseableObject, IDatabaseChanged {

    private int id;

    private BkDate reservationDate;

    private PublicPlayer player;

    private BkDate expirationDate;

    private Type status;

    private PublicHabitat habitat;

    private boolean hasClash;
    
    private String requestDateAsString;
    
    /**
     * The type of reservation.
     * 
     */
    public enum Type {
        REQUESTED (0),
        ACCEPTED (1),
        DECLINED (2);

        /**
         * Maps numeric ids to constants. It is filled in the static block, after all constants
         * exist.
         */
        private static final SparseArray<Type> lookup = new SparseArray<Type>();

        static {
            for (Type t : values()) {
                lookup.put(t.id, t);
            }
        }

        private Type(int id) {
            this.id = id;
        }

        /**
         * @param id the numeric id of the type
         * @return the matching Type, or null if none matches
         */
        public static Type valueOf(int id) {
            // Ids not in the table return null.
            return lookup.get(id);
        }

        public int id;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onUpdate(IParseableObject pParsedServerObject) {
        if (pParsedServerObject instanceof BkServerReservation) {
            BkServerReservation resObject = (BkServerReservation) pParsedServerObject;
            this.id = resObject.id;
            
            if (resObject.reservationDate != null) {
                this.reservationDate = new BkDate(resObject.reservationDate.getTime(), resObject.context);
            }
            
            if (resObject.expirationDate != null) {
                this.expirationDate = new BkDate(resObject.expirationDate.getTime(), resObject.context);
            }
            
            // An unknown status id leaves status null, and then isDeclined, isAccepted and
            // isRequested all return false.
            this.status = HabitatReservation.Type.valueOf(resObject.status);
            
            // Must follow the reservationDate update above. If the server omits the date, the
            // previous value is formatted, or null on the first update.
            this.requestDateAsString = DateTimeUtils.getFormattedDate(resObject.context, this.reservationDate);
            
            this.hasClash = resObject.hasClash;
        }
    }

    @Override
    public void updateRelationship(IDatabase pDatabase, IParseableObject pParsedServerObject) {
        if (pParsedServerObject instanceof BkServerReservation) {
            BkServerReservation resObject = (BkServerReservation) pParsedServerObject;
            // Resolved through the session database by id. Either value may be null, which isValid
            // reports.
            this.player = resObject.context.session.database.getPlayer(resObject.player);
            this.habitat = resObject.context.session.database.getHabitat(resObject.habitat);
        }
    }

    /**
     * True only after updateRelationship has resolved both the player and the habitat.
     */
    public boolean isValid() {
        return (player != null && habitat != null);
    }

    /**
     * Returns the id of the reservation.
     * @return the id of the reservation.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the Player who owns the reservation.
     * @return the player.
     */
    public PublicPlayer getPlayer() {
        return player;
    }

    /**
     * Returns the reservation date.
     * @return the reservation date.
     */
    public BkDate getReservationDate() {
        return reservationDate;
    }

    /**
     * Returns the expiration date of the reservation.
     * @return the expiration date of the reservation.
     */
    public BkDate getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns true if the reservation was decline.
     * @return true if the reservation was decline.
     */
    public boolean isDeclined() {
        // Calling equals on the constant keeps this false rather than throwing when status is
        // null.
        return HabitatReservation.Type.DECLINED.equals(status);
    }

    /**
     * Returns true if the reservation was accepted.
     * @return true if the reservation was accepted.
     */
    public boolean isAccepted() {
        return HabitatReservation.Type.ACCEPTED.equals(status);
    }

    /**
     * Returns true if the reservation was requested.
     * @return true if the reservation was requested.
     */
    public boolean isRequested() {
        return HabitatReservation.Type.REQUESTED.equals(status);
    }

    /**
     * Returns the reservation status.
     * @return the reservation status.
     */
    public HabitatReservation.Type getStatus() {
        return status;
    }

    /**
     * Returns the habitat which the reservation is for.
     * @return the habitat which the reservation is for.
     */
    public PublicHabitat getHabitat() {
        return habitat;
    }

    /**
     * Returns true if the reservation has a clash.
     * @return true if the reservation has clash
     */
    public boolean hasClash() {
        return hasClash;
    }
 
    /**
     * Returns the request date as a formated string.
     * @return the request date as a formated string.
     */
    public String getRequestDateAsString() {
        return requestDateAsString;
    }

    @Override
    public String toString() {
        // Dereferences the habitat and the player, so it needs isValid to be true.
        return "id:" + id + " habitat:" + habitat.getName() + "(" + habitat.getId() + ")" + "player:" + player.getNick() + "(" + player.getId() + ")"
                + " status:" + status + " hasClash:" + hasClash;
    }

}
