/*
 * Mutable holder for a multi-habitat resource exchange: a wanted total, a pair of picked unit
 * counts and a resource map. emptyObject gives zeroed, non-null fields, while the plain
 * constructor leaves the pair and the map null.
 */
package com.dorrefen.bk.util;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class MultiHabitatResourceExchangeObject
{
	public int mWantedResourceTotal;
	public Pair<Integer, Integer> mUnitsPicked;
	public Map<Integer, Integer> mResourceDictionary;
	
	public static MultiHabitatResourceExchangeObject	emptyObject()
	{
		MultiHabitatResourceExchangeObject obj = new MultiHabitatResourceExchangeObject();
		
		obj.mWantedResourceTotal = 0;
		obj.mUnitsPicked = new Pair<Integer, Integer>(0,0);
		obj.mResourceDictionary = new HashMap<Integer, Integer>();
		
		return obj;
	}

}
