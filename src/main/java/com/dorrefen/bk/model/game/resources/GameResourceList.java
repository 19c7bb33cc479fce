package com.dorrefen.bk.model.game.resources;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class GameResourceList extends ArrayList<GameResource> implements
		Serializable {	

	/**
	 * Constructs an empty list with an initial capacity of ten.
	 */
	public GameResourceList() {
		super();
	}

	/**
	 * Constructs a list containing the elements of the specified collection.
	 * 
	 * @param collection
	 *            the collection.
	 */
	public GameResourceList(Collection<? extends GameResource> collection) {
		super(collection);
	}

	/**
	 * Constructs an empty list with the specified initial capacity.
	 * 
	 * @param capacity
	 *            the initial capacity
	 */
	public GameResourceList(int capacity) {
		super(capacity);
	}

	/**
	 * @param id
	 *            the id to find
	 * @return the GameResource that was found
	 * @throws IndexOutOfBoundsException
	 *             if the object cannot be found in the list.
	 */
	public GameResource findById(int id) {
		for (GameResource resource : this) {
			if (resource.primaryKey == id) {
				return resource;
			}
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Looks for an resource by it's identifier
	 * 
	 * @param name
	 *            the identifier
	 * @return A GameResource matching your criteria. NULL if nothing found.
	 */
	public GameResource findByName(String name) {
		for (GameResource resource : this) {
			if (name.compareTo(resource.identifier) == 0) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * Each resource sets its own ids, in list order.
	 */
	public void setResources(BkContext context) {
		for (GameResource resource : this) {
			resource.setResourceIds(context);
		}
	}
}
