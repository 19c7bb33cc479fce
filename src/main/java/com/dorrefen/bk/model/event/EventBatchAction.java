package com.dorrefen.bk.model.event;

import android.util.Pair;

import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to accumulate actions that should happen for
 * events. 
 */
public class EventBatchAction {
	/**
	 * Each list stays null until its first event. That lets isEmpty and toString tell "no action
	 * of this kind" from an empty list.
	 */
	private List<String> mStartEventList;
	private List<String> mAbandonEventList;
    private List<String> mSkipEventList;
	private List<String> mAcknowledgeEventList;
	
	// client info of every event added to any of the lists, keyed by id or name
	private final Map<String, BkServerTrackableEventClientInfo> mIdsCache = new HashMap<String, BkServerTrackableEventClientInfo>();
	
	
	public void startEvent(TrackableEventDefinition trackableEventDefinition) {
		// create the start event list
		if (mStartEventList == null) {
			mStartEventList = new ArrayList<String>();
		}
		// add the event to the list
		addEventToCache(trackableEventDefinition);
		// Start is keyed by definition name. Abandon, skip and acknowledge are keyed by tracking
		// event id.
		mStartEventList.add(trackableEventDefinition.getName());
	}
	
	public void abandonEvent(TrackingEvent trackingEvent) {
		// create the abandon event list
		if (mAbandonEventList == null) {
			mAbandonEventList = new ArrayList<String>();
		}
		// add the event to the list
		addEventToCache(trackingEvent);
		mAbandonEventList.add(trackingEvent.getId());
	}
	
    public void skipEvent(TrackingEvent trackingEvent) {
        // create the skip event list
        if (mSkipEventList == null) {
            mSkipEventList = new ArrayList<String>();
        }
        // add the event to the list
        addEventToCache(trackingEvent);
        mSkipEventList.add(trackingEvent.getId());
    }
    
	public void acknowledgeEvent(TrackingEvent trackingEvent) {
		// create the acknowledge event list
		if (mAcknowledgeEventList == null) {
			mAcknowledgeEventList = new ArrayList<String>();
		}
		// add the event to the list
		addEventToCache(trackingEvent);
		mAcknowledgeEventList.add(trackingEvent.getId());
	}
	
	/**
	 * True only if no action of any kind was ever added. Lists are never cleared, so once this
	 * turns false it stays false.
	 */
	public boolean isEmpty() {
		return mAcknowledgeEventList == null && mSkipEventList == null 
		        && mAbandonEventList == null && mStartEventList == null;
	}
	
	public Pair<String, String> getEventsToStart() {
		// Returns null when nothing was started. Otherwise the pair is the action name and the
		// names joined by StringUtils.urlArray.
		return getPairForAction("start", mStartEventList);
	}
	
	public Pair<String, String> getEventsToAbandon() {
		return getPairForAction("abandon", mAbandonEventList);
	}
	
    public Pair<String, String> getEventsToSkip() {
        return getPairForAction("skip", mSkipEventList);
    }
    
	public Pair<String, String> getEventsToAcknowledge() {
		return getPairForAction("acknowledge", mAcknowledgeEventList);
	}
	
	/**
	 * Can be used to for example filter events,
	 * that are already acknowledged.
	 * 
	 * @param trackingDefinition the event definition or tracking event to look up
	 * @return true if the event was already added to any of the lists 
	 */
	public boolean isEventContained(TrackableEventDefinition trackingDefinition) {
		String key;
        // Must use the same key choice as addEventToCache: id for a TrackingEvent, name otherwise.
        // Changing one without the other breaks lookups.
        if (trackingDefinition instanceof TrackingEvent) {
            final TrackingEvent tmpTrackingEvent = (TrackingEvent) trackingDefinition;
            key = tmpTrackingEvent.getId();
        } else{
            key = trackingDefinition.getName();
        }
		
		// the cache already contains all events that are in any of the events lists
		return mIdsCache.containsKey(key);
	}
	
	/**
	 * Pass the id for tracking events and the name for plain definitions. Returns null for a key
	 * never added.
	 */
	public BkServerTrackableEventClientInfo getClientInfoForCachedEvent(String nameOrId) {
		return mIdsCache.get(nameOrId);
	}
	
    
    /**
     * Sections appear in the fixed order start, abandon, skip, acknowledge, separated by "; ".
     * With only a start list the result is "{start = <joined>;};\n".
     */
    @Override
	public String toString() {
    	String s = "{";
    	boolean containsOne = false;
    	if (mStartEventList != null) {
    		Pair<String, String> pair = getEventsToStart();
    		s += pair.first + " = " + pair.second;
    		containsOne = true;
    	}
    	if (mAbandonEventList != null) {
            if (containsOne)
                s += "; ";
    		Pair<String, String> pair = getEventsToAbandon();
    		s += pair.first + " = " + pair.second;
    		containsOne = true;
    	}
        if (mSkipEventList != null) {
            if (containsOne)
                s += "; ";
            Pair<String, String> pair = getEventsToSkip();
            s += pair.first + " = " + pair.second;
            containsOne = true;
        }
    	if (mAcknowledgeEventList != null) {
            if (containsOne)
                s += "; ";
    		Pair<String, String> pair = getEventsToAcknowledge();
    		s += pair.first + " = " + pair.second;
    		containsOne = true;
    	}
    	s += ";";
    	s += "};\n";
    	return s;
    }
	
	
	private Pair<String, String> getPairForAction(String action, List<String> events) {
		Pair<String, String> pair = null;
		if (events != null) {
			pair = new Pair<String, String>(action, stringFromList(events));
		}
		return pair;
	}
	
	private String stringFromList(List<String> list) {
		return StringUtils.urlArray(list);
	}
	
	private void addEventToCache(TrackableEventDefinition trackingDefinition) {
		if (trackingDefinition instanceof TrackingEvent) {
            final TrackingEvent tmpTrackingEvent = (TrackingEvent) trackingDefinition;
            // An event added under several actions keeps a single cache entry, and the client info
            // from the last call wins.
            mIdsCache.put(tmpTrackingEvent.getId(), trackingDefinition.getClientInfo());
        }
        else{
            mIdsCache.put(trackingDefinition.getName(), trackingDefinition.getClientInfo());
        }
	}
	
}
