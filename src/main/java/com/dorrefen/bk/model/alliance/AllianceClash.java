/*
 * Models one alliance clash post: an end date, a battle type and the habitat it affects. Parsing
 * fills it in two steps. First, onUpdate copies id, date and type from a BkServerAllianceClash.
 * Then updateRelationship resolves the habitat key through the database. Both steps ignore parsed
 * objects of any other type. CLASH_COMPARATOR and isOutDated both read eventDate, so onUpdate must
 * have run before either is used.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerAllianceClash;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class AllianceClash implements Serializable, IParseableObject, IDatabaseChanged {
    /**
     * These are the values of battleType; the field stays TYPE_DEFENSE until onUpdate sets it.
     */
    public static final int    TYPE_DEFENSE = 0;

    public static final int    TYPE_ATTACK  = 1;

    /**
     * The unique identifier of this post.
     */
    private int                id;

    /**
     * The end time of this post.
     */
    private Date               eventDate;

    /**
     * The type of this post (0 = defense, 1 = attack).
     */
    private int                battleType   = 0;

    /**
     * The habitat affected by this clash.
     */
    private PublicHabitat      affectedHabitat;

    /**
     * Orders clashes by ascending eventDate, so the earliest-ending post sorts first; e.g. posts
     * ending at 10:00 and 09:00 end up as 09:00, 10:00.
     */
    public static Comparator<AllianceClash>  CLASH_COMPARATOR = new Comparator<AllianceClash>() {
                                                                  public int compare(AllianceClash lhs, AllianceClash rhs) {
                                                                      return lhs.getEventDate().compareTo(rhs.getEventDate());
                                                                  }
                                                              };

    /*
     * (non-Javadoc)
     * @see com.dorrefen.bk.model.server.IDatabaseChanged#updateRelationship()
     */
    public void updateRelationship(IDatabase database, IParseableObject pParsedInstance) {
        // The habitat is looked up again on each matching update, replacing any earlier reference
        // with the database's result for the parsed key.
        if (pParsedInstance instanceof BkServerAllianceClash) {
            BkServerAllianceClash pTemp = (BkServerAllianceClash) pParsedInstance;
            // We have received an update of an alliance post
            this.affectedHabitat = database.<PublicHabitat> getHabitat(pTemp.affectedHabitat);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.dorrefen.bk.model.server.IDatabaseChanged#onCreate()
     */
    public void onCreate() {}

    /*
     * (non-Javadoc)
     * @see
     * com.dorrefen.bk.model.server.IDatabaseChanged#onUpdate(com.dorrefen.engine
     * .parsing.IParseableObject)
     */
    public void onUpdate(IParseableObject pParsedInstance) {
        if (pParsedInstance instanceof BkServerAllianceClash) {
            BkServerAllianceClash pTemp = (BkServerAllianceClash) pParsedInstance;
            // We have received an update for an alliance post
            this.id = pTemp.id;
            this.eventDate = pTemp.eventDate;
            this.battleType = pTemp.battleType;
        }
    }

    /**
     * True once the end date lies strictly before pNow; a post ending exactly at pNow is not yet
     * outdated.
     */
    public boolean isOutDated(Date pNow) {
        return this.eventDate.before(pNow);
    }

    public int getId() {
        return this.id;
    }
    
    public Date getEventDate() {
        return this.eventDate;
    }
    
    public int getBattleType() {
        return this.battleType;
    }
    
    public PublicHabitat getAffectedHabitat() {
        return this.affectedHabitat;
    }
}
