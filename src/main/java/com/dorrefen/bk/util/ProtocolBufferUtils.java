/*
 * Converts in both directions between protocol buffer repeated key/value entries and the model's
 * integer maps. One nested level is supported, where each outer key holds an inner int-to-int map.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.model.game.GameModelProtocolBuffer.EntryIntInt;
import com.dorrefen.bk.model.game.GameModelProtocolBuffer.EntryIntMapIntInt;
import com.dorrefen.bk.model.server.helper.MapIntegerInteger;
import com.dorrefen.bk.model.server.helper.MapStringInteger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolBufferUtils
{
	
	/**
	 * Copies each entry's key and value in list order; an empty list gives an empty map.
	 */
	public static MapIntegerInteger convertPBToMapIntInt(List<EntryIntInt> pb)
	{
		MapIntegerInteger model = new MapIntegerInteger();
		for(EntryIntInt object:pb)
		{
			model.put(object.getKey(), object.getValue());
		}
		return model;
	}
	
	/**
	 * Builds one inner map per outer entry; if two outer entries share a key, the later one
	 * replaces the earlier in the HashMap.
	 */
	public static Map<Integer,MapIntegerInteger> convertBPMapIntMapIntInt(List<EntryIntMapIntInt> pb)
	{
		Map<Integer,MapIntegerInteger> modelMap = new HashMap<Integer,MapIntegerInteger>();
		for(EntryIntMapIntInt mapIntInt:pb)
		{
			MapIntegerInteger model = new MapIntegerInteger();
			for(EntryIntInt object:mapIntInt.getValueList())
			{
				model.put(object.getKey(), object.getValue());
			
			}
			modelMap.put(mapIntInt.getKey(), model);
			
		}
		return modelMap;
	}
	
	/**
	 * Takes no input and always returns a new, empty map.
	 */
	public static Map<String,MapStringInteger> converBPMapStringMapStringInt()
	{
		Map<String,MapStringInteger> modelMap = new HashMap<String,MapStringInteger>();
		return modelMap;
		
	}
	
	/**
	 * Entry order follows the map's keySet iteration; a null key or value fails when it is unboxed
	 * to int.
	 */
	public static List<EntryIntInt> convertMapIntIntToPB(Map<Integer, Integer> model)
	{
		List<EntryIntInt> pb  = new ArrayList<EntryIntInt>();
		for(int localKey: model.keySet())
		{
			EntryIntInt entry = EntryIntInt.newBuilder().setKey(localKey).setValue(model.get(localKey)).build();
			pb.add(entry);
		}
		return pb;
	}
	
	/**
	 * Looks up the inner map for each outer key and adds one EntryIntInt per inner key to the
	 * outer builder before building it.
	 */
	public static List<EntryIntMapIntInt> convertMapIntMapIntIntToPb(Map<Integer,MapIntegerInteger> model)
	{
		List<EntryIntMapIntInt> pb  = new ArrayList<EntryIntMapIntInt>();
		for(int localKeyOuter: model.keySet())
		{
			EntryIntMapIntInt.Builder outerMap = EntryIntMapIntInt.newBuilder().setKey(localKeyOuter);
			for(int localKeyInner: model.get(localKeyOuter).keySet())
			{
				outerMap.addValue(EntryIntInt.newBuilder().setKey(localKeyInner).setValue(model.get(localKeyOuter).get(localKeyInner)));
			}
			pb.add(outerMap.build());
		}
		return pb;
	}

}
