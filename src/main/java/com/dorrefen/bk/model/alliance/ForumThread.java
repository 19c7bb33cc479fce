/*
 * Models one thread of the alliance forum and the entries it holds. A parse first calls onUpdate,
 * which copies id, closed flag, topic and last message date. It then calls updateRelationship,
 * which rebuilds the entry list from the database, derives a missing last message date from the
 * newest entry and seeds the last read date from the current player. The two date setters only
 * move their dates forward. getStart and getEnd compute a position range from the entry count and
 * the session's page size.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.server.BkServerForumThread;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the thread of forum entries in the forum of your alliance.
 */
public class ForumThread implements Serializable, IParseableObject, IDatabaseChanged {
    private String              id;
    private boolean             closed;
    private BkDate              lastMessageDate;
    private String              topic;
    private ForumThreadEntries  entries    = new ForumThreadEntries();
    /**
     * Time the use has last been at this thread.
     */
    private BkDate              lastReadDate;

    /**
     * Equality and hash code depend only on id, so instances with the same id match in sets and
     * maps, and two instances without an id are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof ForumThread == false) {
            return false;
        } else {
            ForumThread other = (ForumThread) obj;
            if (id == null) {
                if (other.id != null) return false;
            } else if (!id.equals(other.id)) return false;
        }
        return true;
    }

    @Override
    public void onCreate() {}

    @Override
    public void onUpdate(IParseableObject pParsedObject) {
        if (pParsedObject instanceof BkServerForumThread) {
            BkServerForumThread pParsedThread = (BkServerForumThread) pParsedObject;
            id = pParsedThread.id;
            closed = pParsedThread.closed;
            // A null date leaves the current one in place, and setLastMessageDate ignores a date
            // earlier than the stored one.
            if (pParsedThread.lastMessageDate != null) {
                setLastMessageDate(new BkDate(pParsedThread.lastMessageDate.getTime(),
                                              pParsedThread.context));
            }
            if (pParsedThread.topic != null) {
                topic = pParsedThread.topic;
            }
        }
    }

    public boolean hasMoreEntries() {
        return false;
    }

    /**
     * Returns 1 for an empty thread, otherwise the entry count; e.g. 25 cached entries give 25.
     */
    public int getStart() {
        // Defaults to start with the first item.
        return entries.isEmpty() ? 1 : entries.size();
    }

    /**
     * Adds the session's forum page size to getStart; with 25 entries and a page size of 10 this
     * gives 35.
     */
    public int getEnd(BkContext pContext) {
        return getStart()
               + pContext.session.defaultvalues.paginationForumThreadSize;
    }

    public void updateRelationship(IDatabase database,
                                   IParseableObject pParsedObject) {
        if (pParsedObject instanceof BkServerForumThread) {
            BkServerForumThread pParsedThread = (BkServerForumThread) pParsedObject;
            if (pParsedThread.forumMessageArray != null) {
                List<ForumThreadEntry> tmpEntries = new ArrayList<ForumThreadEntry>();
                int position = 0;
                // Positions follow the order of ids in the parsed array and count only entries
                // found in the database, so an unknown id leaves no gap; the sort by creation date
                // afterwards does not change them.
                for (String entryId : pParsedThread.forumMessageArray) {
                    ForumThreadEntry entry = database.getForumThreadEntry(entryId);
                    if (entry != null) {
                        entry.setPosition(position);
                        tmpEntries.add(entry);
                        position++;
                    }
                }
                Collections.sort(tmpEntries, ForumThreadEntries.ENTRY_COMPARATOR);
                entries = new ForumThreadEntries(tmpEntries);
            }
            // After the ascending sort the last entry is the newest, so its creation date stands
            // in when the server sent no last message date.
            if (pParsedThread.lastMessageDate == null && entries.isEmpty() == false) {
                BkDate lastCachedEntryDate = entries.get(entries.size() - 1).getCreationDate();
                setLastMessageDate(new BkDate(lastCachedEntryDate.getTime(), pParsedThread.context));
            }
            // Seeded only once, from the current player's last forum read date; later updates keep
            // the value.
            if (lastReadDate == null) {
                Player player = (Player) database.getPlayer(database.getCurrentPlayerId());
                if (player != null) {
                    lastReadDate = player.getLastReadForumDate();
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public Boolean isClosed() {
        return closed;
    }

    public BkDate getLastMessageDate() {
        return lastMessageDate;
    }

    public String getTopic() {
        return topic;
    }

    public ForumThreadEntries getEntries() {
        return entries;
    }

    public BkDate getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(BkContext context) {
        setLastReadDate(new BkDate(context.session.getTime()));
    }

    /**
     * Keeps the later of the stored and given dates; e.g. a stored 12:00 and a given 11:00 leave
     * 12:00.
     */
    public void setLastReadDate(BkDate lastReadDate) {
        if (this.lastReadDate == null) {
            this.lastReadDate = lastReadDate;
        } else if (lastReadDate.after(this.lastReadDate)) {
            this.lastReadDate = lastReadDate;
        }
    }

    private void setLastMessageDate(BkDate messageDate) {
        if (lastMessageDate == null) {
            lastMessageDate = messageDate;
        } else if (messageDate.after(lastMessageDate)) {
            lastMessageDate = messageDate;
        }
    }

}
