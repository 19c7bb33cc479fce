/*
 * Holds an alliance's public data as sent by the server. onUpdate copies scalar fields from a
 * BkServerAlliance, and updateRelationship turns its player id array into a list of PublicPlayer
 * members through the database. The member count comes from the raw id array, but the member list
 * keeps only ids the database resolves, so the two can differ. The relationship value is not read
 * from the server and changes only through overrideDiplomacy.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;

public class PublicAlliance
    implements Serializable, IParseableObject, IDatabaseChanged
{
    private String name;
    private Players members = new Players();
    private int memberCount;
    private int rank;
    private int rankAverage;
    private int points;
    private int pointsAverage;
    private String description;
    /**
     * Stays -1 until an update carries a non-negative id.
     */
    private int id = -1;
    protected int relationship = 0;
    
    public PublicAlliance()
    {
    }
    
    public void onCreate()
    {
        
    }
    
    /**
     * Strings are copied only when non-null and numbers only when non-negative, so a negative
     * number from the server leaves the old value in place; for example, a rank of -1 keeps the
     * previous rank.
     */
    public void onUpdate(IParseableObject bkServerAlliance)
    {
        if (bkServerAlliance instanceof BkServerAlliance)
        {
            BkServerAlliance serverAlliance = (BkServerAlliance)bkServerAlliance;
            if (serverAlliance.name != null)
            {
                this.name = serverAlliance.name;
            }
            if (serverAlliance.rankAverage >= 0)
            {
                this.rankAverage = serverAlliance.rankAverage;
            }
            if (serverAlliance.points >= 0)
            {
                this.points = serverAlliance.points;
            }
            if (serverAlliance.descriptionText != null)
            {
                this.description = serverAlliance.descriptionText;
            }
            if (serverAlliance.pointsAverage >= 0)
            {
                this.pointsAverage = serverAlliance.pointsAverage;
            }
            if (serverAlliance.id >= 0)
            {
                this.id = serverAlliance.id;
            }
            if (serverAlliance.rank >= 0)
            {
                this.rank = serverAlliance.rank;
            }
            if (serverAlliance.playerArray != null)
            {
                this.memberCount = serverAlliance.playerArray.size();
            }
            
        }
    }
    
    public void updateRelationship(IDatabase database, IParseableObject bkServerAlliance)
    {
        // Unlike onUpdate, this casts the argument without a type check, so it must be a
        // BkServerAlliance.
        BkServerAlliance serverAlliance = (BkServerAlliance)bkServerAlliance;
        if (serverAlliance.playerArray != null)
        {
            this.memberCount = serverAlliance.playerArray.size();
            // A fresh list is filled and then assigned whole, and ids whose lookup returns null
            // are skipped. With three ids and one unknown, memberCount is 3 and members holds 2.
            Players tmpMembers = new Players();
            for (int playerId : serverAlliance.playerArray)
            {
                PublicPlayer player = database.getPlayer(playerId);
                if (player != null)
                {
                    tmpMembers.add(player);
                }
            }
            this.members = tmpMembers;
        }
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getRankAverage()
    {
        return rankAverage;
    }
    
    public int getPoints()
    {
        return points;
    }
    
    public int getMemberCount()
    {
        return memberCount;
    }
    
    public Players getMembers()
    {
        return members;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public int getPointsAverage()
    {
        return pointsAverage;
    }
    
    public int getId()
    {
        return id;
    }
    
    public int getRank()
    {
        return rank;
    }
    
    public int getRelationship()
    {
        return relationship;
    }

    /**
     * Sets the relationship value directly; neither update callback touches it.
     */
    public void overrideDiplomacy(int diplomacyState)
    {
        relationship = diplomacyState;
    }        
}
