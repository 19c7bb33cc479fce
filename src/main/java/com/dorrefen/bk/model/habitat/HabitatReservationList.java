/*
 * Holds habitat reservations and produces filtered, sorted copies of them for three views without
 * reordering the list itself. filterByType keeps every entry for DATE and PLAYER, but only the
 * session player's own entries for OWN. It then sorts the copy with the comparator that matches
 * the filter. Each comparator either is, or falls back to, compareByReservationState, which orders
 * by status id and lets clashing reservations jump ahead.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class HabitatReservationList extends ArrayList<HabitatReservation> {

    public static enum FilterType {
        DATE, PLAYER, OWN
    }

    public static final Comparator<HabitatReservation> REQUEST_DATE_COMPARATOR = new Comparator<HabitatReservation>() {
        @Override
        public int compare(HabitatReservation lhs, HabitatReservation rhs) {
            // Multiplying by -1 reverses plain string order, so the reservation whose request-date
            // string is lexically greater comes first; equal strings defer to the reservation
            // state.
            int comparison = lhs.getRequestDateAsString().compareTo(rhs.getRequestDateAsString()) * -1;
            if (comparison == 0) {
                comparison = compareByReservationState(lhs, rhs);
            }
            return comparison;
        }
    };

    public static final Comparator<HabitatReservation> REQUEST_OWN_COMPARATOR = new Comparator<HabitatReservation>() {
        @Override
        public int compare(HabitatReservation lhs, HabitatReservation rhs) {
            return compareByReservationState(lhs, rhs);
        }
    };

    public static final Comparator<HabitatReservation> REQUEST_PLAYER_COMPARATOR = new Comparator<HabitatReservation>() {
        @Override
        public int compare(HabitatReservation lhs, HabitatReservation rhs) {
            // Player nicks sort in ascending string order, and reservations of the same player
            // fall back to the state order.
            int comparison = lhs.getPlayer().getNick().compareTo(rhs.getPlayer().getNick());
            if (comparison == 0) {
                comparison = compareByReservationState(lhs, rhs);
            }
            return comparison;
        }
    };

    /**
     * @param pLhs The left object to be compared.
     * @param pRhs The right object to be compared.
     * @return An int less than 0 if the first argument is less than the second, zero if they are equal,
     *         and greater than zero otherwise.
     */
    public static int compareByReservationState(HabitatReservation pLhs, HabitatReservation pRhs) {
        int comparison;
        // A lower status id sorts first; this result is used only if the clash check below does
        // not decide.
        if (pLhs.getStatus().id > pRhs.getStatus().id) {
            comparison = 1;
        }
        else if (pLhs.getStatus().id < pRhs.getStatus().id) {
            comparison = -1;
        }
        else {
            comparison = 0;
        }
        // reservations with a clash come first, otherwise fall back to the status order
        if (!HabitatReservation.Type.REQUESTED.equals(pLhs.getStatus())) {
            int clashComparison;
            if (pLhs.hasClash() == pRhs.hasClash())
                clashComparison = 0;
            else if (pLhs.hasClash())
                clashComparison = -1;
            else
                clashComparison = 1;
            if (clashComparison != 0) {
                return clashComparison;
            }
        }
        return comparison;
    }

    public HabitatReservationList() {
        super();
    }

    public HabitatReservationList(Collection<? extends HabitatReservation> pReservationList) {
        super(pReservationList);
    }

    /**
     * Synchronized on this list while copying and returns a new list. pContext is read only for
     * OWN, where it supplies the session player's id.
     */
    public synchronized HabitatReservationList filterByType(BkContext pContext, FilterType pFilterType) {
        HabitatReservationList ret = new HabitatReservationList();
        for (HabitatReservation reservation : this) {
            if (FilterType.DATE.equals(pFilterType) || FilterType.PLAYER.equals(pFilterType) || (FilterType.OWN.equals(pFilterType) && reservation.getPlayer().getId() == pContext.session.player.getId())) {
                ret.add(reservation);
            }
        }
        // These ifs never both sort, since DATE is neither OWN nor PLAYER; each filter type gets
        // exactly one sort.
        if (FilterType.DATE.equals(pFilterType)) {
            Collections.sort(ret, REQUEST_DATE_COMPARATOR);
        }
        if (FilterType.OWN.equals(pFilterType)) {
            Collections.sort(ret, REQUEST_OWN_COMPARATOR);
        }
        else if (FilterType.PLAYER.equals(pFilterType)) {
            Collections.sort(ret, REQUEST_PLAYER_COMPARATOR);
        }
        return ret;
    }
}
