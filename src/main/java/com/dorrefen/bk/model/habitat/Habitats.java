/*
 * Wraps a PublicHabitats keyed by int id and exposes it as a collection of Habitat, casting every
 * value it returns. Its own writes accept only Habitat. The same PublicHabitats is handed out by
 * getPublicHabitatsRepresentation, so a value added through that reference that is not a Habitat
 * makes these casts throw ClassCastException. The remaining methods forward one-to-one to the
 * wrapped object.
 */
package com.dorrefen.bk.model.habitat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Habitats {
	private final PublicHabitats mPublicHabitats;
	public Habitats() {
		mPublicHabitats = new PublicHabitats();
	}
	public Habitats(int initialCapacity) {
		mPublicHabitats = new PublicHabitats(initialCapacity);
	}
	public Habitat get(int key) {
		// The cast lets a null result for a missing key pass through unchanged.
		return (Habitat) mPublicHabitats.get(key);
	}
	public Habitat get(int key, Habitat valueIfKeyNotFound) {
		return (Habitat) mPublicHabitats.get(key, valueIfKeyNotFound);
	}
	public void delete(int key) {
		mPublicHabitats.delete(key);
	}
	public void remove(int key) {
		mPublicHabitats.remove(key);
	}
	public void put(int key, Habitat value) {
		mPublicHabitats.put(key, value);
	}
	public int size() {
		return mPublicHabitats.size();
	}
	public int keyAt(int index) {
		return mPublicHabitats.keyAt(index);
	}
	public Habitat valueAt(int index) {
		return (Habitat) mPublicHabitats.valueAt(index);
	}
	public void setValueAt(int index, Habitat value) {
		mPublicHabitats.setValueAt(index, value);
	}
	public int indexOfKey(int key) {
		return mPublicHabitats.indexOfKey(key);
	}
	public int indexOfValue(Habitat value) {
		return mPublicHabitats.indexOfValue(value);
	}
	public void clear() {
		mPublicHabitats.clear();
	}
	public void append(int key, Habitat value) {
		mPublicHabitats.append(key, value);
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	public int first() {
		// Returns the id of the value at index 0, so it needs a non-empty collection.
		return valueAt(0).getId();
	}
	@Deprecated
	public List<Habitat> asPrivateHabitatList() {
		List<Habitat> habitats = new ArrayList<Habitat>();
		for (int index = 0; index < size(); index++) {
			habitats.add(valueAt(index));
		}
		// Sorts a fresh copy by name, so the stored habitats and their index order are untouched.
		Collections.sort(habitats, new Comparator<Habitat>() {
			@Override
			public int compare(Habitat lhs, Habitat rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		return habitats;
	}
	
	public int[] getSortedListOfIds() {
		return mPublicHabitats.getSortedListOfIds();
	}
	public PublicHabitats getPublicHabitatsRepresentation() {
		return mPublicHabitats;
	}
}
