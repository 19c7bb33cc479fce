/*
 * Gives HashMap<String, Integer> its own type name, with constructors for empty, sized or copied
 * contents.
 */
package com.dorrefen.bk.model.server.helper;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class MapStringInteger extends HashMap<String, Integer> {

	public MapStringInteger() {

	}

	public MapStringInteger(int capacity) {
		super(capacity);
	}

	public MapStringInteger(Map<? extends String, ? extends Integer> data) {
		super(data);
	}

}
