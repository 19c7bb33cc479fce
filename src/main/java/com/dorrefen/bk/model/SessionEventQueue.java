package com.dorrefen.bk.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * Events keyed and ordered by time, earliest first. A second event at the same time replaces the
 * first.
 */
public class SessionEventQueue extends TreeMap<Long, Map<String, String>> {
	private final Session mSession;
	
    public SessionEventQueue(Session pSession) {
		mSession = pSession;
	}
	
	/**
     * Ignores events without a time and events lying 1500 ms or more before the session time.
     */
    @Override
    public Map<String, String> put(Long pEventTime, Map<String, String> pMessage) {
        if (pEventTime == null) {
		    return null;
		} else if (pEventTime - mSession.getTime() <= -1500) {
            return null;
        } else {
			return super.put(pEventTime, pMessage);
		}
    }
}
