package com.dorrefen.store.sponsorpay;

/**
 * Whenever an event for the offerwall is determined, these listeners are
 * notified.
 * 
 * @see Offerwall#checkVideoAvailable(int, int, IOfferwallListener)
 */
public interface IOfferwallListener {
	/**
	 * Called whenever requested whether a video is available from this offerwall.
	 * 
	 * @param videoAvailable
	 *            whether a video is available from this offerwall.
	 */
	public void videosAvailable(boolean videoAvailable);
}
