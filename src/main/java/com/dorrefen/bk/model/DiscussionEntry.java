/*
 * Models one discussion entry filled from a BkServerDiscussionEntry. updateRelationship copies the
 * id, date and content, and onUpdate resolves the author through the session database reached from
 * the record's context.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerDiscussionEntry;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

public class DiscussionEntry implements IParseableObject, IDatabaseChanged {

    private String id;

	private BkDate creationDate;

	private PublicPlayer player;

	private String content;

    /**
     * Never set from server data; only setPosition changes it.
     */
    private int mPosition;

	public void updateRelationship(IDatabase database, IParseableObject object) {
		if (object instanceof BkServerDiscussionEntry) {
			BkServerDiscussionEntry e = (BkServerDiscussionEntry)object;
			this.id = e.id;
			// A missing server date leaves any earlier creation date in place. Otherwise a new
			// BkDate is built from the timestamp and context.
			if(e.creationDate != null) {
				this.creationDate = new BkDate(e.creationDate.getTime(), e.context);
			}
			this.content = e.content;
		}
	}


	public void onCreate() {}

	public void onUpdate(IParseableObject object) {
		if (object instanceof BkServerDiscussionEntry) {
			BkServerDiscussionEntry e = (BkServerDiscussionEntry)object;
			// Resolves the author by the record's player reference through
			// e.context.session.database.
			this.player = e.context.session.database.getPlayer(e.player);
		}
	}


	/**
	 * Returns the id.
	 * @return String
	 */
	public String getId() {
		return this.id;
	}

    /**
     * Returns the creationDate.
     * @return BkDate
     */
    public BkDate getCreationDate() {
        return this.creationDate;
    }

    /**
     * Returns the player.
     * @return PublicPlayer
     */
    public PublicPlayer getPlayer() {
        return this.player;
    }

    /**
     * Returns the content.
     * @return String
     */
    public String getContent() {
        return this.content;
    }

    /**
     * @param pPosition the mPosition to set
     */
    public void setPosition(int pPosition) {
        this.mPosition = pPosition;
    }


    /**
     * @return the mPosition
     */
    public int getPosition() {
        return this.mPosition;
    }
}
