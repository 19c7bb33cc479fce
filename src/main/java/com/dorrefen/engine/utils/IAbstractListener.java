package com.dorrefen.engine.utils;

import java.util.Map;

/**
 * A single-method callback that carries its data as a string-keyed map.
 */
public interface IAbstractListener
{
	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(Map<String, Object> pData);
}
