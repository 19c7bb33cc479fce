package com.dorrefen.engine.bk;

import android.app.Activity;
import android.content.Context;

/**
 * All activities should implement this, in order to use common methods, as getContext() and getGameContext().
 */
public interface IGameActivity {
	/**
	 * 
	 * @return Returns the Activity itself, in order to call methods only in activities.
	 */
	public Activity getActivity();
	
	/**
	 * 
	 * @return Returns the game context.
	 */
	public IGameContext getGameContext();
	
	/**
	 * 
	 * @return Returns an instance to our activity.
	 */
	public Context getContext();
	
	/**
	 * Returns a localized string from the application's package's
     * default string table.
     *
	 * @see {@link Context#getString(int)}
	 */
	public String getString(int resId);
	
	/**
	 * 
	 * @see {@link Context#getString(int, Object...)}
	 */
	public String getString(int resId, Object... formatArgs);
}
