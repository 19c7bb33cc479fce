/*
 * Holds the shared state of a message (id, title, last read date, last entry date) and merges
 * newer data into it through onUpdate. onUpdate accepts another AbstractMessage or one of two
 * server objects. Each path copies the id, keeps the old title when the new one is null, and
 * routes the read date through setLastReadDate so that it only moves forward. Subclasses set the
 * entry date and decide isUnread.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.BkServerSystemMessage;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;

/**
 * Contains message information.
 */
public abstract class AbstractMessage implements Serializable, IParseableObject {
	private String id;
	private CharSequence title;
	private BkDate lastReadDate;
	private BkDate lastEntryDate;

	@Override
	public void onCreate() {
	}

	@Override
	public void onUpdate(IParseableObject pObject) {
		if (pObject instanceof AbstractMessage) {
			AbstractMessage msg = (AbstractMessage) pObject;
			id = msg.id;
			if (msg.title != null) {
				title = msg.title;
			}
			// we don't allow that the lastReadDate is going backwards
			if (msg.lastReadDate != null) {
				setLastReadDate(msg.lastReadDate);
			}
		} else if (pObject instanceof BkServerDiscussion) {
			BkServerDiscussion msg = (BkServerDiscussion) pObject;
			id = msg.id;
			if (msg.title != null) {
				title = msg.title;
			}
			// we don't allow that the lastReadDate is going backwards
			if (msg.lastReadDate != null) {
				// Server dates are rebuilt as BkDate with the message context, which shifts them
				// by the session time delta.
				setLastReadDate(new BkDate(msg.lastReadDate.getTime(), msg.context));
			}
		} else if (pObject instanceof BkServerSystemMessage) {
			BkServerSystemMessage msg = (BkServerSystemMessage) pObject;
			id = msg.id;
			if (msg.title != null) {
				title = msg.title;
			}
			// we don't allow that the lastReadDate is going backwards
			if (msg.lastReadDate != null) {
				setLastReadDate(new BkDate(msg.lastReadDate.getTime(), msg.context));
			}
		}
	}

	/**
	 * @return the lastReadDate
	 */
	public BkDate getLastReadDate() {
		return this.lastReadDate;
	}

	/**
	 * @param lastReadDate the lastReadDate to set
	 */
	public void setLastReadDate(BkDate lastReadDate) {
		// Takes the new date only if none is set yet or it is strictly later, so an equal or
		// earlier date is dropped.
		if (this.lastReadDate == null || lastReadDate.after(this.lastReadDate)) {
			this.lastReadDate = lastReadDate;
		}
	}

	/**
	 * @return the lastEntryDate
	 */
	public BkDate getLastEntryDate() {
		return this.lastEntryDate;
	}

	protected void setLastEntryDate(BkDate lastEntryDate) {
		this.lastEntryDate = lastEntryDate;
	}

	public String getId() {
		return this.id;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence pTitle) {
		this.title = pTitle;
	}

	public abstract boolean isUnread();

}
