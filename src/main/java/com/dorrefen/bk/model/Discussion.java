package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.ArrayList;
import java.util.List;

public class Discussion extends AbstractMessage implements IDatabaseChanged {

	private DiscussionEntries entries = new DiscussionEntries();

	private List<Integer> playersDiscussingIds = new ArrayList<Integer>();

	private List<Integer> playersListeningIds = new ArrayList<Integer>();

	public boolean hasMoreEntries() {
		return false;
	}

	/**
	 * Start index for the next page is 1 when no entries are loaded, otherwise the loaded count.
	 * For example, 25 entries with a page size of 10 give start 25 and end 35.
	 */
	public int getStart() {
		return entries.isEmpty() ? 1 : entries.size();
	}

	public int getEnd(BkContext pContext) {
		return getStart() + pContext.session.defaultvalues.paginationDiscussionThreadSize;
	}

	public List<Integer> getMembersIds() {
		return this.playersDiscussingIds;
	}

	public DiscussionEntries getEntries() {
		return this.entries;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isUnread() {
		// Unread when it was never read, or when the last entry is strictly after the last read
		// date. Equal dates count as read.
		boolean isUnread = true;
		if (getLastReadDate() != null) {
			if (getLastEntryDate().after(getLastReadDate()) == false) {
				isUnread = false;
			}
		}
		return isUnread;

	}

	public List<PublicPlayer> getListeningPlayers(IDatabase pDatabase) {
		List<PublicPlayer> listeningPlayers = new ArrayList<PublicPlayer>(this.playersListeningIds.size());
		for (Integer id : this.playersListeningIds) {
			listeningPlayers.add(pDatabase.getPlayer(id));
		}
		return listeningPlayers;
	}

	/** {@inheritDoc} */
	@Override
	public void onUpdate(IParseableObject object) {
		super.onUpdate(object);
		if (object instanceof BkServerDiscussion) {
			BkServerDiscussion bkDiscussion = ((BkServerDiscussion) object);
			// A null array keeps the previous list. A non-null array is copied into a new list.
			if (bkDiscussion.playerArray != null) {
				this.playersDiscussingIds = new ArrayList<Integer>(
						bkDiscussion.playerArray);
			}

			if (bkDiscussion.discussionListenerArray != null) {
				this.playersListeningIds = new ArrayList<Integer>(
						bkDiscussion.discussionListenerArray);
			}

			if (bkDiscussion.lastEntryDate != null) {
				this.setLastEntryDate(new BkDate(
						bkDiscussion.lastEntryDate.getTime(),
						bkDiscussion.context));
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void updateRelationship(IDatabase database, IParseableObject object) {
		if (object instanceof BkServerDiscussion) {
			BkServerDiscussion bkDiscussion = ((BkServerDiscussion) object);
			if (bkDiscussion.discussionEntryArray != null) {
				/* Entries */
				DiscussionEntries tempEntries = new DiscussionEntries();

				// Entries are rebuilt from the server ids and sorted by creation date. Positions
				// are then assigned from 0, so each position matches the list index.
				for (String id : bkDiscussion.discussionEntryArray) {
					DiscussionEntry entry = database.getDiscussionEntry(id);
					tempEntries.add(entry);
				}

				tempEntries.sort();
				this.entries = tempEntries;
				// number the sorted entries by their position
				int position = 0;
				for (DiscussionEntry entry : this.entries) {
				    entry.setPosition(position++);
				}
			}
			 // Without a server date, the creation date of the last sorted entry is used.
			 if(bkDiscussion.lastEntryDate == null) {
				 this.setLastEntryDate(this.entries.get(entries.size()-1).getCreationDate());
			}
		}
	}
}
