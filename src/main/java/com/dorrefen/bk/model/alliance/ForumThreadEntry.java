/*
 * Holds one forum post built from a BkServerForumThreadEntry. onUpdate copies the post's id,
 * creation date and text, and updateRelationship resolves its author to a PublicPlayer through the
 * database. Identity rests on the id alone, so equals and hashCode ignore content, date, author
 * and position. The position is set only from outside, through setPosition.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerForumThreadEntry;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

public class ForumThreadEntry
    implements IParseableObject, IDatabaseChanged
{
    private String id;
    
    private BkDate creationDate;
    
    private String content;
    
    private PublicPlayer author;
    
    /**
     * Neither update callback fills this; it stays 0 until setPosition is called.
     */
    private int mPosition;
    
    
    
    /**
     * Hashes only the id, matching equals; a null id hashes as 31 (31 * 1 + 0).
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ForumThreadEntry))
            return false;
        ForumThreadEntry other = (ForumThreadEntry)obj;
        // Two entries whose ids are both null count as equal.
        if (id == null)
        {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        return true;
    }


    @Override
    public void onCreate()
    {
    }


    /**
     * Only non-null server fields overwrite, so a partial update keeps earlier values; objects of
     * other types are ignored.
     */
    @Override
    public void onUpdate(IParseableObject arg0)
    {
        if (arg0 instanceof BkServerForumThreadEntry)
        {
            BkServerForumThreadEntry bkServerForumThreadEntry = (BkServerForumThreadEntry)arg0;
            if (bkServerForumThreadEntry.id != null)
            {
                this.id = bkServerForumThreadEntry.id;
            }
            if (bkServerForumThreadEntry.creationDate != null)
            {
                // The date is rebuilt as a BkDate from the server value's getTime() together with
                // the server object's context.
                this.creationDate = new BkDate(bkServerForumThreadEntry.creationDate.getTime(), bkServerForumThreadEntry.context);
            }
            if (bkServerForumThreadEntry.content != null)
            {
                this.content = bkServerForumThreadEntry.content;
            }
        }
    }


    @Override
    public void updateRelationship(IDatabase database, IParseableObject arg1)
    {
        if (arg1 instanceof BkServerForumThreadEntry)
        {
            BkServerForumThreadEntry bkServerForumThreadEntry = (BkServerForumThreadEntry)arg1;
            // The author is replaced on every call with whatever the database lookup returns for
            // the server's author value.
            this.author = database.getPlayer(bkServerForumThreadEntry.author);
        }
    }


    public int getPosition()
    {
        return mPosition;
    }


    public void setPosition(int pPosition)
    {
        mPosition = pPosition;
    }
    
    public String getId()
    {
        return id;
    }
    
    public BkDate getCreationDate()
    {
        return creationDate;
    }
    
    public String getContent()
    {
        return content;
    }
    
    public PublicPlayer getAuthor()
    {
        return author;
    }

}
