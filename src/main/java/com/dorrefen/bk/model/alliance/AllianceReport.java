/*
 * Holds one alliance notification: its type, date, sending and receiving players, the alliance it
 * concerns and optional type-specific variables. onUpdate copies plain values from a
 * BkServerAllianceReport. updateRelationship turns that object's numeric player and alliance keys
 * into objects from the database. In both steps a negative number or a null in the parsed data
 * counts as not sent, and the current field is kept. The static map links each known type to a
 * string resource.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.model.server.BkServerAllianceReport;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Alliance report - a notification for the alliance.
 */
public class AllianceReport implements Serializable, IParseableObject, IDatabaseChanged {
    /**
     * Maps report types to their string resources.
     */
    public static final HashMap<Integer, Integer> allianceReportResources = new HashMap<Integer, Integer>();

    /**
     * Extra values carried by some report types; relations and permissions are boxed Integers so
     * they stay null when the server sent none.
     */
    public static class Variables {
        public BkServerAllianceRanking alliance;
        public Integer                 newDiplomaticRelation;
        public Integer                 oldDiplomaticRelation;
        public Integer                 newAlliancePermission;
        public Integer                 oldAlliancePermission;
    }

    public static final int            TYPE_PERMISSION_CHANGED  = 5;

    public static final int            TYPE_STATUS_CHANGED      = 7;

    public BkDate                      date;

    public int                         id;

    public int                         type;

    public PublicPlayer                sendingPlayer;

    public PublicPlayer                receivingPlayer;

    public PublicAlliance              alliance;

    public Variables                   variables;

    static {
        // Types 1 to 7 each map to one resource; for any other type a lookup in this map returns
        // null.
        allianceReportResources.put(1, R.string.invitation_sent);
        allianceReportResources.put(2, R.string.invitation_accepted);
        allianceReportResources.put(3, R.string.invitation_declined);
        allianceReportResources.put(4, R.string.player_dismissed);
        allianceReportResources.put(AllianceReport.TYPE_PERMISSION_CHANGED, R.string.permission_changed);
        allianceReportResources.put(6, R.string.member_leaves_alliance);
        allianceReportResources.put(AllianceReport.TYPE_STATUS_CHANGED, R.string.diplomacy_changed);
    }

    public AllianceReport() {}

    /*
     * (non-Javadoc)
     * @see com.dorrefen.bk.model.server.IDatabaseChanged#onCreate()
     */
    public void onCreate() {}

    /**
     * Truncates the report date to midnight of the same day in the default time zone and returns
     * that instant in milliseconds; e.g. a report at 14:35:12 yields 00:00:00.000 of that day. The
     * date must already be set.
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

    /*
     * (non-Javadoc)
     * @see
     * com.dorrefen.bk.model.server.IDatabaseChanged#onUpdate(com.dorrefen.engine
     * .parsing.IParseableObject)
     */
    public void onUpdate(IParseableObject pParsedInstance) {
        if (pParsedInstance instanceof BkServerAllianceReport) {
            BkServerAllianceReport pTemp = (BkServerAllianceReport) pParsedInstance;
            // A negative type or id and a null date count as not sent, so an update with partial
            // data keeps those fields.
            if (pTemp.type >= 0) {
                this.type = pTemp.type;
            }
            if (pTemp.date != null) {
                this.date = new BkDate(pTemp.date.getTime(), pTemp.context);
            }
            if (pTemp.id >= 0) {
                this.id = pTemp.id;
            }
            // A fresh Variables object replaces the old one, so values from an earlier update
            // never mix with the new ones; the alliance stays null when it was not sent.
            if (pTemp.variables != null) {
                this.variables = new Variables();
                if (pTemp.variables.alliance != null) {
                    this.variables.alliance = pTemp.variables.alliance;
                }

                this.variables.newDiplomaticRelation = pTemp.variables.newDiplomaticRelation;
                this.variables.oldDiplomaticRelation = pTemp.variables.oldDiplomaticRelation;
                this.variables.newAlliancePermission = pTemp.variables.newAlliancePermission;
                this.variables.oldAlliancePermission = pTemp.variables.oldAlliancePermission;
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see com.dorrefen.bk.model.server.IDatabaseChanged#updateRelationship()
     */
    public void updateRelationship(IDatabase database, IParseableObject pParsedInstance) {
        if (pParsedInstance instanceof BkServerAllianceReport) {
            BkServerAllianceReport pTemp = (BkServerAllianceReport) pParsedInstance;

            // Keys below zero mean no reference was sent, which leaves the previous player or
            // alliance in place.
            if (pTemp.sendingPlayer >= 0) {
                this.sendingPlayer = database.<PublicPlayer> getPlayer(pTemp.sendingPlayer);
            }
            if (pTemp.receivingPlayer >= 0) {
                this.receivingPlayer = database.<PublicPlayer> getPlayer(pTemp.receivingPlayer);
            }
            if (pTemp.alliance >= 0) {
                this.alliance = database.getAlliance(pTemp.alliance);
            }
        }

    }

}
