package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a list of buffs.
 */
public class Buffs extends ArrayList<Buff> {

	public Buffs() {
	}

	public Buffs(int i_ArraySize) {
		super(i_ArraySize);
	}

	/**
	 * Sets the resource ids for all contained objects and removes the buffs
	 * without resources.
	 * 
	 * @param context
	 *            The context to look the resources up in.
	 */
	public void setResources(BkContext context) {
		// Apply resource ids
		Set<Buff> itemsToDelete = new HashSet<Buff>();
		// Removal waits until after the loop, because removing inside a for-each throws
		// ConcurrentModificationException.
		for (Buff buff : this) {
			if (!buff.setResourceIds(context)) {
				itemsToDelete.add(buff);
			}
		}
		
		// Buff does not override equals, so only these exact instances are removed.
		this.removeAll(itemsToDelete);
		
	}

	/**
	 * Finds the Buff with given id.
	 * 
	 * @param buffId
	 *            The id of the Buff to find.
	 * @return The found buff, or null when no buff was found.
	 */
	public Buff findById(int buffId) {
		// Returns null when nothing matches, unlike the other findById methods, which throw.
		for (Buff buff : this) {
			if (buff.primaryKey == buffId) {
				return buff;
			}
		}
		return null;		
	}
	
}
