package com.dorrefen.engine.bk;

import android.content.Context;

/**
 * All contexts should implement this interface to subscribe to common features, 
 * such as offering device's context.
 */
public interface IGameContext {

	/**
	 * Returns the current device's context
	 * 
	 * @return
	 * 		Return device's context
	 */
	public Context getContext();

	/**
	 * Returns if the support app is installed in the user's device.
	 * 
	 * @return
	 * 		True if the support app is installed. False otherwise.
	 */
	public boolean isSupportAppInstalled();
}
