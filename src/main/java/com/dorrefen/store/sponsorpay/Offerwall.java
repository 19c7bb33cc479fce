package com.dorrefen.store.sponsorpay;

import android.app.Activity;

/**
 * Represents an offerwall with a static label, and the result of a dynamic
 * check whether there are any offers/videos for the current user.
 */
public abstract class Offerwall {

	/** The listener that is notified about the result of the
	 * @see {@link Offerwall#checkVideoAvailable(int, int, IOfferwallListener)}. */
	protected IOfferwallListener offerwallListener;

	/** The type of Offerwall this offerwall is. (e.g. which functionalities it
	 *  supports) */
	public enum Type {
		/** This Offerwall is only for requesting users to download an app. */
		DOWNLOAD_APP,
		/**
         * This Offerwall can check if there is a video available, and consecutively
         * be called to play this video. DOWNLOAD_APP will be set additionally for
         * these Offerwalls.
         */
		WATCH_VIDEO
	}

	/**
	 * Fixed at construction; callers use it to decide whether to offer videos or only app
	 * downloads.
	 */
	private final Type type;

	public Offerwall(Type type) {
		this.type = type;
	}

	/**
	 * Default implementation removes the current offerwallListener.
	 *
	 */
	public void deregisterOfferwallListener(){
		// After this, subclasses must check the listener for null before notifying it, because
		// results can still arrive later.
		offerwallListener = null;
	}

	/**
	 * Initialization of the offerwall.
	 *
	 * @param activity the activity from where your ads show up.
	 */
	public abstract void init(Activity activity);

	/**
	 * Label of the Offerwall, to be shown to the user.
	 *
	 * @return The label that will be shown to the user.
	 */
	public abstract String label();

	/**
	 * Whether the offerwall already has any offers that it can show.
	 *
	 * @return whether there are any offers.
	 */
	public abstract boolean hasShowOffer();

	/**
	 * Whether the offerwall already has any videos that it can show.
	 *
	 * @return whether there are any videos.
	 */
	public abstract boolean hasShowVideo();

	/**
	 * Shows the list of offers that the offerwall can show.
	 *
	 * @param userId The id of the user.
	 * @param worldId The current world id of the user.
	 */
	public abstract void showOffers(int userId, int worldId);

	/**
	 * Shows the video that the offerwall can show, but also DOWNLOAD_APP; all 
	 * offers check result has to be taken into account.
	 * 
	 * @param userId The id of the user.
	 * @param worldId The current world id of the user.
	 */
	public abstract void showVideo(int userId, int worldId);

	/**
	 * Checks for videos, and implements the logic that handles the result of the check.
	 * 
	 * @param userId The id of the user.
	 * @param worldId The current world id of the user.
	 * @param offerwallListener The offerwall listener that will receive the result.
	 *
	 */
	public abstract void checkVideoAvailable(int userId, int worldId, IOfferwallListener offerwallListener);

	/**
	 * Called whenever the activity is restarted.
	 *
	 */
	public abstract void onStart();

	/**
	 * Called whenever the activity is stopped.
	 *
	 */
	public abstract void onStop();

	/**
	 * Get type of this Offerwall
	 * @return {@link Type}
	 */
	public Type getType(){
		// Never null if the subclass passed a non-null type to the constructor.
		return type;
	}
}
