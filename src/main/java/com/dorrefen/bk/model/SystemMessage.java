/*
 * A message whose text and entry date are refreshed from server system-message data, and which
 * counts as unread while it has no last-read date.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.server.BkServerSystemMessage;
import com.dorrefen.engine.parsing.IParseableObject;

/**
 * This represents a system message.
 */
public class SystemMessage extends AbstractMessage {

    /** The content of the message. */
    public CharSequence content;

    @Override
    public boolean isUnread() {
        return this.getLastReadDate() == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(IParseableObject update) {
        super.onUpdate(update);

        // Only non-null server fields overwrite local ones. lastEntryDate is preferred; when it is
        // absent, lastReadDate's time is stored as the entry date, built with the server's
        // context.
        if (update instanceof BkServerSystemMessage) {
            BkServerSystemMessage server = (BkServerSystemMessage)update;

            if (server.content != null) {
                this.content = server.content;
            }

            if (server.lastEntryDate != null) {
                this.setLastEntryDate(new BkDate(server.lastEntryDate.getTime(), server.context));
            }
            else if (server.lastReadDate != null) {
                this.setLastEntryDate(new BkDate(server.lastReadDate.getTime(), server.context));
            }
        }
    }

}
