/*
 * Extends the event definition with one player's progress on it: its id, player deadline,
 * completion time, success flag, remaining conditions and completion count. onUpdate first lets
 * the parent merge the shared definition fields from the same BkServerTrackableEvent, then reads
 * the player fields from it.
 */
package com.dorrefen.bk.model.event;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.Map;

/**
 * Represents a player-specific instance of a trackable event.
 */
public class TrackingEvent extends TrackableEventDefinition implements IDatabaseChanged {
    
    private String mId;
    private BkDate mPlayerDeadline;
    private BkDate mCompletedAt;
    private boolean mSuccess;
    private Map<String, Integer> mRemainingConditionMap;
    private int mCompletionCount;
    
    @Override
    public void updateRelationship(final IDatabase pDatabase, final IParseableObject pObj) {
        
    }
    
    public void onCreate() {
        
    }
    
    public void onUpdate(final IParseableObject parseableObject) {
        // The parent runs first, so both sets of fields come from one server object in a single
        // call.
        super.onUpdate(parseableObject);
        
        if (parseableObject instanceof BkServerTrackableEvent) {
            final BkServerTrackableEvent trackingEvent = (BkServerTrackableEvent)parseableObject;
            
            if (trackingEvent.id != null) {
                this.mId = trackingEvent.id;
            }
            
            if (trackingEvent.playerDeadline != null) {
                this.mPlayerDeadline = new BkDate(trackingEvent.playerDeadline.getTime(),
                        trackingEvent.context);
            }
            
            if (trackingEvent.completedAt != null) {
                this.mCompletedAt = new BkDate(trackingEvent.completedAt.getTime(),
                        trackingEvent.context);
            }
            
            // Success and completion count are overwritten on every update; the object fields
            // change only when the server sends a value.
            this.mSuccess = trackingEvent.success;
            
            if (trackingEvent.remainingConditions != null) {
                // The server's map is stored by reference, so getRemainingConditionMap returns
                // that same map.
                this.mRemainingConditionMap = trackingEvent.remainingConditions;
            }
            
            this.mCompletionCount = trackingEvent.completionCount;
        }
    }
    
    public String getId() {
        return this.mId;
    }
    
    public BkDate getPlayerDeadline() {
        return this.mPlayerDeadline;
    }
    
    public BkDate getCompletedAt() {
        return this.mCompletedAt;
    }
    
    public boolean isSuccess() {
        return this.mSuccess;
    }
    
    public Map<String, Integer> getRemainingConditionMap() {
        return this.mRemainingConditionMap;
    }
    
    public int getCompletionCount() {
        return this.mCompletionCount;
    }
}
