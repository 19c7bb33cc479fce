package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Diplomacy;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class represents the alliance the player has joined.
 * So it's an extension of {@link PublicAlliance} and provides
 * more (private) data.
 */
public class Alliance extends PublicAlliance {
    /**
     * List of shared aliiances.
     */
    private List<AllianceSharing> allianceSharingArray;
    /**
     * List of primary keys to habitats which are attacked by clashes.
     */
    private Set<Integer> postedClashBattleHabitatPrimaryKeysArray;
    /**
     * List of primary keys to transits which are attacked by clashes.
     */
    private Set<String> postedClashTransitPrimaryKeysArray;
    /**
     * Starts as an empty list and is replaced as a whole on each private-data parse, never edited
     * in place here.
     */
    private Alliances diplomacies = new Alliances();
    private Players invitations = new Players();
    private int countForumThreads = 0;
    /**
     * Defaults of 14 and 2 hold until the first parse that carries private data.
     */
    private int settingDurationOfPlayerHabitatReservation = 14;
    private int settingNumberOfPlayerHabitatReservation = 2;
    /**
     * Whether the provided clashes have been changed from
     * the last execution of this parse method.
     */
    private boolean mClashesChanged = true;
    
    public Alliance() {}
    
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[name: %s, id: %d]", this.getName(), this.getId());
    }
    
    /**
     * The hash depends only on the id, e.g. id 5 gives 31 + 5 = 36, so it stays consistent with
     * equals().
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.getId() == 0) ? 0 : Integer.valueOf(this.getId()).hashCode());
        return result;
    }
    
    /**
     * Equality is by id only. Any two instances with id 0 are equal, and so is an instance of a
     * subclass with the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } if (obj == null) {
            return false;
        } else if (obj instanceof Alliance == false) {
            return false;
        }
        Alliance other = (Alliance) obj;
        if (this.getId() == 0) {
            if (other.getId() != 0) {
                return false;
            }
        } else if (this.getId() != other.getId()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * This method is called after the instance has been created.
     */
    @Override
    public void onCreate() {}
    
    /**
     * Takes over the private alliance data (diplomacies, invitations, clashes, sharings)
     * from the parsed server alliance.
     */
    @Override
    public void updateRelationship(IDatabase database, IParseableObject bkServerAlliance) {
        // The cast comes before the super call, so any parsed object that is not a
        // BkServerAlliance throws a ClassCastException.
        BkServerAlliance pParsedAlliance = (BkServerAlliance) bkServerAlliance;
        super.updateRelationship(database, bkServerAlliance);
        
        // Without private data, every private field keeps the value from the previous parse.
        if (pParsedAlliance.isPrivateData()) {
            // A negative count means the value was not sent, so the old count is kept.
            if (pParsedAlliance.countForumThreads >= 0) {
                this.countForumThreads = pParsedAlliance.countForumThreads;
            }
            
            // A null array keeps the previous diplomacies, while an empty array clears them. The
            // list is built aside and then swapped in, so readers never see a half-filled list.
            if (pParsedAlliance.diplomacyToArray != null) {
                Alliances tmpDiplomacies = new Alliances();
                for (String diplomacyId : pParsedAlliance.diplomacyToArray) {
                    Diplomacy diplomacy = database.getDiplomacy(diplomacyId);
                    if (null != diplomacy) {
                        PublicAlliance targetAlliance = diplomacy.getTargetAlliance();
                        // This writes the relationship onto the shared target alliance object, so
                        // every holder of that object sees the new value.
                        targetAlliance.relationship = diplomacy.getRelationship();
                        tmpDiplomacies.add(diplomacy.getTargetAlliance());
                    }
                }
                this.diplomacies = tmpDiplomacies;
            }
            
            if (pParsedAlliance.invitedPlayerArray != null) {
                Players tmpInvitations = new Players();
                // Each id must be a decimal integer, or parseInt throws NumberFormatException and
                // aborts the rest of the update.
                for (String invitedPlayer : pParsedAlliance.invitedPlayerArray) {
                    tmpInvitations.add(database.getPlayer(Integer.parseInt(invitedPlayer)));
                }
                this.invitations = tmpInvitations;
            }
            
            // Both reservation settings are copied unconditionally, with no check for missing
            // values.
            this.settingDurationOfPlayerHabitatReservation = pParsedAlliance.settingDurationOfPlayerHabitatReservation;
            this.settingNumberOfPlayerHabitatReservation = pParsedAlliance.settingNumberOfPlayerHabitatReservation;
            
            // Change detection reads the transit set from the previous parse, so it has to run
            // before that set is replaced further down.
            if (pParsedAlliance.postedClashTransitPrimaryKeysArray != null) {
                this.mClashesChanged = transitClashesChanged(pParsedAlliance.postedClashTransitPrimaryKeysArray, postedClashTransitPrimaryKeysArray);
                Set<String> tmpTransits = new HashSet<String>();
                for (String transitId : pParsedAlliance.postedClashTransitPrimaryKeysArray) {
                    tmpTransits.add(transitId);
                }
                this.postedClashTransitPrimaryKeysArray = tmpTransits;
            } else {
                // From the first private-data parse on, both clash getters return a set and never
                // null.
                this.postedClashTransitPrimaryKeysArray = new HashSet<String>();
            }
            
            if (pParsedAlliance.postedClashBattleHabitatPrimaryKeysArray != null) {
                if (this.mClashesChanged == false) {
                    // The habitat comparison is consulted only when the transit comparison
                    // reported no change.
                    this.mClashesChanged = habitatClashesChanged(pParsedAlliance.postedClashBattleHabitatPrimaryKeysArray, postedClashBattleHabitatPrimaryKeysArray);
                }
                Set<Integer> tmpTransits = new HashSet<Integer>();
                for (Integer transitId : pParsedAlliance.postedClashBattleHabitatPrimaryKeysArray) {
                    tmpTransits.add(transitId);
                }
                this.postedClashBattleHabitatPrimaryKeysArray = tmpTransits;
            } else {
                this.postedClashBattleHabitatPrimaryKeysArray = new HashSet<Integer>();
            }
            
            // Sharings where this alliance is the source come first, then those where it is the
            // destination. The sort below then reorders them.
            List<AllianceSharing> tmpAllianceSharing = new ArrayList<AllianceSharing>();
            if (pParsedAlliance.allianceSharingSourceArray != null) {
                for (String allianceShareId : pParsedAlliance.allianceSharingSourceArray) {
                    tmpAllianceSharing.add(database.getAllianceSharing(allianceShareId));
                }
            }
            
            if (pParsedAlliance.allianceSharingDestinationArray != null) {
                for (String allianceShareId : pParsedAlliance.allianceSharingDestinationArray) {
                    tmpAllianceSharing.add(database.getAllianceSharing(allianceShareId));
                }
            }
            
            if (tmpAllianceSharing.isEmpty() == false) {
                // The list is ordered by the relationship of the partner alliance, highest first.
                // The partner is the source unless the source is this alliance. For example,
                // partners with relationships 1 and 3 end up as 3, 1.
                Collections.sort(tmpAllianceSharing, new Comparator<AllianceSharing>() {
                    public int compare(AllianceSharing lhs, AllianceSharing rhs) {
                        PublicAlliance leftAlliance = lhs.getSourceAlliance().getId() != Alliance.this.getId()
                                ? lhs.getSourceAlliance() : lhs.getDestinationAlliance();
                        PublicAlliance rightAlliance = rhs.getSourceAlliance().getId() != Alliance.this.getId()
                                ? rhs.getSourceAlliance() : rhs.getDestinationAlliance();
                        return Integer.valueOf(rightAlliance.getRelationship()).compareTo(
                                Integer.valueOf(leftAlliance.getRelationship()));
                    }
                });
            }
            
            // The list is assigned even when empty, so the getter returns null only before the
            // first private-data parse.
            this.allianceSharingArray = tmpAllianceSharing;
        }
    }
    
    /**
     * Returns true when there is no previous set, or on the first new key that the previous set
     * lacks.
     */
    private boolean transitClashesChanged(List<String> pNewClashes, Set<String> pOldClashed) {
        if (pOldClashed != null) {
            for (String clash : pNewClashes) {
                if (pOldClashed.contains(clash) == false) {
                    return true;
                }
            }
            
            return pNewClashes.size() != pOldClashed.size();
        } else {
            return true;
        }
    }
    
    /**
     * Returns true when there is no previous set, or on the first new key that the previous set
     * lacks.
     */
    private boolean habitatClashesChanged(List<Integer> pNewClashes, Set<Integer> pOldClashed) {
        if (pOldClashed != null) {
            for (int clash : pNewClashes) {
                if (pOldClashed.contains(clash) == false) {
                    return true;
                }
            }
            
            return pNewClashes.size() != pOldClashed.size();
        } else {
            return true;
        }
    }
    
    /**
     * Gets the setting duration of player habitat reservation.
     * @return the setting (duration of a player's habitat reservation)
     */
    public int getSettingDurationOfPlayerHabitatReservation() {
        return settingDurationOfPlayerHabitatReservation;
    }
    
    public void setSettingDurationOfPlayerHabitatReservation(int pSettingDurationOfPlayerHabitatReservation) {
        this.settingDurationOfPlayerHabitatReservation = pSettingDurationOfPlayerHabitatReservation;
    }
    
    public int getSettingNumberOfPlayerHabitatReservation() {
        return this.settingNumberOfPlayerHabitatReservation;
    }
    
    public void setSettingNumberOfPlayerHabitatReservation(int pSettingNumberOfPlayerHabitatReservation) {
        this.settingNumberOfPlayerHabitatReservation = pSettingNumberOfPlayerHabitatReservation;
    }
    
    public Alliances getDiplomacies() {
        return this.diplomacies;
    }
    
    public Players getInvitations() {
        return this.invitations;
    }
    
    public int getCountForumThreads() {
        return this.countForumThreads;
    }
    
    /**
     * Gets the transits in which this alliance has a clash post.
     * 
     * @return the set of transit primary keys
     */
    public Set<String> getPostTransits() {
        // Returns the live set, so changes made by a caller alter this alliance's state.
        return this.postedClashTransitPrimaryKeysArray;
    }
    
    /**
     * Gets the habitats in which this alliance has a clash post.
     * 
     * @return the set of habitat primary keys
     */
    public Set<Integer> getPostHabitats() {
        // Returns the live set, so changes made by a caller alter this alliance's state.
        return this.postedClashBattleHabitatPrimaryKeysArray;
    }
    
    /**
     * Whether the clashes associated to this alliance have been changed
     * from the last execution of parse method.
     * 
     * @return <code>true</code> if the clashes have been changed
     */
    public boolean hasClashesChanged() {
        return this.mClashesChanged;
    }
    
    /**
     * Resets the information about whether the clashes have been changed.
     * Set this after taking care of the information given by 
     * {@link #hasClashesChanged()}.
     */
    public void resetClashesChanged() {
        this.mClashesChanged = false;
    }
    
    public List<AllianceSharing> getAllianceSharingArray() {
        return this.allianceSharingArray;
    }
}
