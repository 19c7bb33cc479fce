/*
 * Static helpers turn values from parsed property-list objects (dd-plist NSObject types) into Java
 * strings, numbers, dates and booleans. They also copy NSArray and NSDictionary contents into
 * arrays, lists and maps supplied by the caller. The collection fillers delegate each element to
 * getStringFrom or getIntFrom, so an element of an unsupported type becomes null rather than being
 * skipped. Each converter accepts both the native plist type and a textual form, and returns null
 * for anything else, including null input.
 */
package com.dorrefen.engine.utils;

import android.util.Pair;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class BkServerUtils
{
	/**
	 * A single formatter shared by every call; its pattern is also quoted in getDateFrom's error
	 * message.
	 */
	private static final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	/**
	 * Splits at the first '-', so "abc-42" gives a position of 4 and the pair ("abc", 42). Without
	 * a '-', the position is 0 and substring(0, -1) throws StringIndexOutOfBoundsException; a
	 * suffix that is not an integer throws NumberFormatException.
	 */
	public static Pair<String, Integer> decomposeIdentifiers(String pComposedIds)
	{
		int _pos = pComposedIds.indexOf('-') + 1;
		String _numericIdentifier = pComposedIds.substring(_pos);
		String _alphanumericIdentifier = pComposedIds.substring(0, _pos - 1);
		
		return new Pair<String, Integer>(_alphanumericIdentifier, Integer.parseInt(_numericIdentifier));
	}
	
	/**
	 * pArrayFill must have at least as many slots as the NSArray has elements, or an
	 * ArrayIndexOutOfBoundsException is thrown; any extra slots keep their old values.
	 */
	public static void fillArrayOfStringFrom(NSArray pNSArray, String[] pArrayFill)
	{
		NSObject[] _objs = pNSArray.getArray();
		
		for (int i = 0; i < _objs.length; i++)
		{
			pArrayFill[i] = getStringFrom(_objs[i]);
		}
	}
	
	public static void fillArrayOfIntegersFrom(NSArray pNSArray, Integer[] pArrayFill)
	{
		NSObject[] _objs = pNSArray.getArray();
		
		for (int i = 0; i < _objs.length; i++)
		{
			pArrayFill[i] = getIntFrom(_objs[i]);
		}
	}
	
	/**
	 * Appends to whatever the list already holds, without clearing it first.
	 */
	public static void fillListOfStringFrom(NSArray pNSArray, List<String> pListFill)
	{
		NSObject[] _objs = pNSArray.getArray();
		
		for (int i = 0; i < _objs.length; i++)
		{
			pListFill.add(getStringFrom(_objs[i]));
		}
	}
	
	public static void fillListOfIntFrom(NSArray pNSArray, List<Integer> pListFill)
	{
		NSObject[] _objs = pNSArray.getArray();
		
		for (int i = 0; i < _objs.length; i++)
		{
			pListFill.add(getIntFrom(_objs[i]));
		}
	}
	
	public static void fillMapOfStringStringFrom(NSDictionary pNSDictionary, Map<String, String> pMapFill)
	{
		Set<Entry<String, NSObject>> _entrySet = pNSDictionary.entrySet();
		
		for (Entry<String, NSObject> _entry : _entrySet)
		{
			pMapFill.put(_entry.getKey(), getStringFrom(_entry.getValue()));
		}
	}
	
	public static void fillMapOfStringIntFrom(NSDictionary pNSDictionary, Map<String, Integer> pMapFill)
	{
		Set<Entry<String, NSObject>> _entrySet = pNSDictionary.entrySet();
		
		for (Entry<String, NSObject> _entry : _entrySet)
		{
			pMapFill.put(_entry.getKey(), getIntFrom(_entry.getValue()));
		}
	}
	
	public static void fillMapOfIntIntFrom(NSDictionary pNSDictionary, Map<Integer, Integer> pMapFill)
	{
		Set<Entry<String, NSObject>> _entrySet = pNSDictionary.entrySet();
		
		for (Entry<String, NSObject> _entry : _entrySet)
		{
			// Dictionary keys must be integer text, or parseInt throws NumberFormatException.
			pMapFill.put(Integer.parseInt(_entry.getKey()), getIntFrom(_entry.getValue()));
		}
	}
	
	public static String getStringFrom(NSObject pNSObject)
	{
		if (pNSObject instanceof NSString)
		{
			return ((NSString) pNSObject).getContent();
		}
		else if (pNSObject instanceof NSNumber)
		{
			// Numbers are rendered through String.valueOf of their Java form.
			return String.valueOf(pNSObject.toJavaObject());
		}
		else
			return null;
	}
	
	public static Integer getIntFrom(NSObject pNSObject)
	{
		if (pNSObject instanceof NSNumber)
		{
			return ((NSNumber) pNSObject).intValue();
		}
		else if (pNSObject instanceof NSString)
		{
			// The text must be a plain integer; something like "3.5" throws NumberFormatException.
			return Integer.parseInt(((NSString) pNSObject).getContent());
		}
		else
			return null;
	}
	
	public static Date getDateFrom(NSObject pNSObject)
	{
		if (pNSObject instanceof NSDate)
		{
			return ((NSDate) pNSObject).getDate();
		}
		else if (pNSObject instanceof NSString)
		{
			try
			{
				return mDateFormatter.parse(((NSString) pNSObject).getContent());
			}
			catch (ParseException e)
			{
				// A ParseException is rethrown as a ClassCastException that quotes the expected
				// pattern and the text that failed to parse.
				throw new ClassCastException("Unable to cast this String as a Date, not in the right format, expected: "
						+ "yyyy-MM-dd HH:mm:ss" + " but found: " + ((NSString) pNSObject).getContent());
			}
		}
		else
		{
			return null;
		}
	}
	
	public static Boolean getBoolFrom(NSObject pNSObject)
	{
		if (pNSObject instanceof NSNumber)
		{
			return ((NSNumber) pNSObject).boolValue();
		}
		else if (pNSObject instanceof NSString)
		{
			// Lowercasing with Locale.US keeps the comparison independent of the device locale;
			// only "yes" and "true", in any case, give true, so "1" gives false.
			String _str = ((NSString) pNSObject).getContent().toLowerCase(Locale.US);
			return _str.compareTo("yes") == 0 || _str.compareTo("true") == 0;
		}
		else
		{
			return null;
		}
	}
	
	public static Double getDoubleFrom(NSObject pNSObject)
	{
		if (pNSObject instanceof NSNumber)
		{
			return ((NSNumber) pNSObject).doubleValue();
		}
		else if (pNSObject instanceof NSString)
		{
			// Text that is not numeric throws NumberFormatException.
			return Double.parseDouble(((NSString) pNSObject).getContent());
		}
		else
		{
			return null;
		}
	}
}
