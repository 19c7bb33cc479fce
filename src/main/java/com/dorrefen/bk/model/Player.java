/*
 * Holds the data the server sends only for the logged-in player's own account, on top of the
 * public profile fields kept by PublicPlayer. Updating takes two steps. onUpdate copies scalar
 * values from a parsed BkServerPlayer. updateRelationship then resolves the id lists it carries
 * (habitats, invitations, alliance, artifacts, tracked and pending events) into objects looked up
 * in an IDatabase. Both steps still run the superclass part, but return before touching private
 * fields unless the parsed object is marked as private data. The rest reads these fields or checks
 * alliance permission bits for habitat reservations.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.Alliances;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container class for information which can only be seen if the Player represents yourself.
 * The private data member will then be true.
 * If not then please use the PublicPlayer class.
 */
public class Player extends PublicPlayer {

    private Alliances mAllianceInvitationArray = new Alliances();

    private Map<Integer, Integer> mConquerResourceAmountArray;

    private int mConquestPoints;
    private Map<Integer, Integer> mConquestPointDictionary;

    private Messages<Discussion> mDiscussionList;
    private Messages<SystemMessage> mSystemMessageList;

    /**
     * Stays 0 until an update carries a non-null report setup; setReportSetup can also change it
     * locally.
     */
    private int mReportSetup = 0;

    private HashSet<Integer> mAvailableMissionSet;

    private PlayerArtifacts mPlayerArtifactList;

    private Alliance mPrivateAlliance;
    private Habitats mHabitatList;
    private BkDate mNextLegalFreeHabitatPurchaseDate;
    private BkDate mLastReadForumDate;
    private BkDate mLastReadReportDate;
    private int mRemainingVacationHours;
    private BkDate mVacationStartDate;
    private int mGold;
    private List<TrackingEvent> mTrackingEventList;
    private List<TrackableEventDefinition> mPendingEventList;

    /**
     * Creates the collections up front so their getters return empty objects before the first
     * update; the alliance, the dates and both event lists stay null until an update fills them.
     */
    public Player() {
        mDiscussionList = new Messages<Discussion>();
        mSystemMessageList = new Messages<SystemMessage>();
        mConquerResourceAmountArray = new HashMap<Integer, Integer>();
        mConquestPointDictionary = new HashMap<Integer, Integer>();
        mAvailableMissionSet = new HashSet<Integer>();
        mPlayerArtifactList = new PlayerArtifacts();
        mHabitatList = new Habitats();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onUpdate(IParseableObject parseableObject) {
        // The superclass fills id, nick, points and permission first, so getId below already
        // returns the parsed id.
        super.onUpdate(parseableObject);
        if (!(parseableObject instanceof BkServerPlayer)) { return; }
        BkServerPlayer player = (BkServerPlayer) parseableObject;
        // Public-only data stops here and every private field keeps its earlier value.
        if (!player.isPrivateData()) { return; }

        BkLog.setCustomKeyInt("player_id", this.getId());

        // Gold is always overwritten, with no sentinel check like the counters below.
        mGold = player.gold;
        // Each date here is rebuilt from its millisecond value and the parsed object's context; a
        // null date leaves the old one in place.
        if (player.lastReadForumDate != null) {
            mLastReadForumDate = new BkDate(player.lastReadForumDate.getTime(), player.context);
        }
        if (player.lastReadReportDate != null) {
            mLastReadReportDate = new BkDate(player.lastReadReportDate.getTime(), player.context);
        }
        if (player.availableMissionsArray != null) {
            // Copies the id list into a new set, so duplicate mission ids collapse to one entry.
            mAvailableMissionSet = new HashSet<Integer>(player.availableMissionsArray);
        }
        // A negative value is skipped and the previous count kept; vacation hours below follow the
        // same rule.
        if (player.conquestPoints >= 0) {
            mConquestPoints = player.conquestPoints;
        }
        // Both maps are assigned without a null check and refer to the same map objects the parsed
        // player holds.
        mConquestPointDictionary = player.conquestPointDictionary;
        mConquerResourceAmountArray = player.conquerResourceAmountDictionary;

        if (player.remainingVacationHours >= 0) {
            mRemainingVacationHours = player.remainingVacationHours;
        }
        if (player.reportSetup != null) {
            mReportSetup = player.reportSetup;
        }
        if (player.vacationStartDate != null) {
            setVacationStartDate(new BkDate(player.vacationStartDate.getTime(), player.context));
        }
        if (player.nextLegalFreeHabitatPurchaseDate != null) {
            mNextLegalFreeHabitatPurchaseDate = new BkDate(player.nextLegalFreeHabitatPurchaseDate.getTime(), player.context);
        }
    }

    /**
     * Passing null clears the start date; any other value is stored as given.
     */
    public void setVacationStartDate(BkDate date) {
        mVacationStartDate = null;
        if (date != null) {
            mVacationStartDate = date;
        }
    }

    @Override
    public void updateRelationship(final IDatabase database, final IParseableObject parseableObject) {
        // Calls only the alliance part of the superclass update, not its habitat loop, since
        // habitats are built below as private Habitat objects and the public map is derived from
        // them.
        super.updateAllianceRelationShip(database, parseableObject);

        // Casts without a type check, so callers must pass a BkServerPlayer.
        final BkServerPlayer player = (BkServerPlayer) parseableObject;
        if (!player.isPrivateData()) { return; }
        // A null habitat array keeps the previous list; ids the database does not return are
        // skipped.
        if (player.habitatArray != null) {
            Habitats tmpHabitatList = new Habitats();
            for (int id : player.habitatArray) {
                final Habitat h = (Habitat) database.getHabitat(id);
                if (h != null) {
                    tmpHabitatList.put(h.getId(), h);
                }
            }
            mHabitatList = tmpHabitatList;
            this.habitats = mHabitatList.getPublicHabitatsRepresentation();
            // Counts every id sent, including ones not found above; needToReload compares this
            // count with the size of the public habitat map.
            habitatCnt = player.habitatArray.size();
            BkLog.setCustomKeyInt("player_number_of_castles", mHabitatList.size());
        }

        if (player.allianceInvitationArray != null) {
            Alliances tmpAllianceInvitationArray = new Alliances();
            for (String invitationId : player.allianceInvitationArray) {
                // Invitation ids arrive as strings; a non-numeric id throws NumberFormatException
                // and ends this update before the alliance, artifacts and events are refreshed.
                tmpAllianceInvitationArray.add(database.getAlliance(Integer.parseInt(invitationId)));
            }
            mAllianceInvitationArray = tmpAllianceInvitationArray;
        }
        // Looks up the same alliance id as the superclass but keeps the private Alliance type;
        // with no match an empty Alliance is used instead and the member count logged is 0.
        mPrivateAlliance = (Alliance) database.getAlliance(player.alliance);
        if (mPrivateAlliance == null) {
            mPrivateAlliance = new Alliance();
            BkLog.setCustomKeyInt("alliance_members", 0);
        } else {
            BkLog.setCustomKeyInt("alliance_members", mPrivateAlliance.getMemberCount());
        }

        // Unlike habitats, the artifact list is rebuilt on every call, so a null array leaves it
        // empty; it is sorted before replacing the old list.
        PlayerArtifacts tmpPlayerArtifactList = new PlayerArtifacts();
        if (player.unexpiredPlayerArtifactArray != null) {
            for (String id : player.unexpiredPlayerArtifactArray) {
                tmpPlayerArtifactList.add(database.getPlayerArtifact(id));
            }
        }
        tmpPlayerArtifactList.sort();
        mPlayerArtifactList = tmpPlayerArtifactList;

        // A null array keeps the previous list, which stays null until a non-null array arrives;
        // unknown event ids are logged as warnings and dropped rather than failing the update.
        if (player.trackingEventArray != null) {
            mTrackingEventList = new ArrayList<>(player.trackingEventArray.size());
            for (String event : player.trackingEventArray) {
                TrackingEvent te = database.getTrackingEvent(event);
                if (te != null) {
                    mTrackingEventList.add(te);
                } else {
                    BkLog.w(Player.class.getCanonicalName(), "Player is tracking an event not stored in database: " + event);
                }
            }
        }

        // Same rule as tracking events, resolved against trackable event definitions.
        if (player.pendingEventArray != null) {
            mPendingEventList = new ArrayList<>(player.pendingEventArray.size());
            for (String event : player.pendingEventArray) {
                TrackableEventDefinition te = database.getTrackableEventDefinition(event);
                if (te != null) {
                    mPendingEventList.add(te);
                } else {
                    BkLog.w(Player.class.getCanonicalName(), "Player is pending an event not stored in database: " + event);
                }
            }
        }
    }

    public BkDate getLastReadForumDate() {
        return mLastReadForumDate;
    }

    public Alliances getAllianceInvitationArray() {
        return mAllianceInvitationArray;
    }

    public int getRemainingVacationHours() {
        return mRemainingVacationHours;
    }

    public int getGold() {
        return mGold;
    }

    public int getReportSetup() {
        return mReportSetup;
    }

    public Habitats getPrivateHabitats() {
        return mHabitatList;
    }

    public void setReportSetup(int reportSetup) {
        this.mReportSetup = reportSetup;
    }

    public BkDate getVacationStartDate() {
        return mVacationStartDate;
    }

    public Map<Integer, Integer> getConquerResourceAmountArray() {
        return mConquerResourceAmountArray;
    }

    public Map<Integer, Integer> getConquestPointDictionary() {
        return mConquestPointDictionary;
    }

    public int getConquestPoints() {
        return mConquestPoints;
    }

    public Messages<Discussion> getDiscussions() {
        return mDiscussionList;
    }

    public Messages<SystemMessage> getSystemMessages() {
        return mSystemMessageList;
    }

    public Set<Integer> getAvailableMissionIds() {
        return mAvailableMissionSet;
    }

    public PlayerArtifacts getPlayerArtifacts() {
        return mPlayerArtifactList;
    }

    public Alliance getPrivateAlliance() {
        return mPrivateAlliance;
    }

    public BkDate getNextLegalFreeHabitatPurchaseDate() {
        return mNextLegalFreeHabitatPurchaseDate;
    }

    public BkDate getLastReadReportDate() {
        return mLastReadReportDate;
    }

    /**
     * Determines if the player has permission to make or remove reservations
     */
    public boolean hasReservationPermission() {
        // A permission value of -1 passes outright; otherwise the diplomatic-relations bit must be
        // set, so permission 0 gives false.
        return (this.getAlliancePermission() == -1 || (this.getAlliancePermission() & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0);
    }

    /**
     * Determines if the player has permission to remove a particular reservation
     */
    public boolean canModifyReservations(HabitatReservation pReservation) {
        // A player may change their own reservations without the diplomatic bit, but every case
        // also needs the reservation's player to be in an alliance whose id equals this player's
        // alliance id.
        return ((this.getAlliancePermission() == -1
                || (this.getAlliancePermission() & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0
                || pReservation.getPlayer().getId() == this.getId())
                && pReservation.getPlayer().hasAlliance()
                && pReservation.getPlayer().getAlliance().getId() == this.getAlliance().getId());
    }

    /**
     * Provides a convenience method to obtain the list of the player's reservations
     */
    public HabitatReservationList getHabitatReservations(BkContext pContext) {
        // Filters by the session player in the given context rather than by this object, so the
        // result is the same whichever Player it is called on; an empty database list gives an
        // empty result.
        HabitatReservationList reservations = pContext.session.database.getHabitatReservations();

        HabitatReservationList playerReservations = new HabitatReservationList();

        for (HabitatReservation r : reservations) {
            if (r.getPlayer().getId() == pContext.session.player.getId())
                playerReservations.add(r);
        }
        return playerReservations;
    }

    public List<TrackingEvent> getTrackingEventList() {
        return mTrackingEventList;
    }

    public List<TrackableEventDefinition> getPendingEventList() {
        return mPendingEventList;
    }
}
