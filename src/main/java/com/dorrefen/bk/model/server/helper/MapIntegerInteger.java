/*
 * Gives HashMap<Integer, Integer> its own type name, with constructors for empty, sized or copied
 * contents.
 */
package com.dorrefen.bk.model.server.helper;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class MapIntegerInteger extends HashMap<Integer, Integer> {

	public MapIntegerInteger() {

	}

	public MapIntegerInteger(int capacity) {
		super(capacity);
	}

	public MapIntegerInteger(Map<? extends Integer, ? extends Integer> data) {
		super(data);
	}

}
