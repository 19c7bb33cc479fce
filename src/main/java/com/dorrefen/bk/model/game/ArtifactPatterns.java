package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collection;

public class ArtifactPatterns extends ArrayList<ArtifactPattern> {

	public ArtifactPatterns(Collection<? extends ArtifactPattern> collection) {
		super(collection);
	}

	public ArtifactPatterns(int i_ArraySize) {
		super(i_ArraySize);
	}

	public ArtifactPatterns() {
	}
	
	/**
	 * Sets the resource ids for all contained objects.
	 * 
	 * @param context
	 *            The context to look the resources up in.
	 */
	public void setResources(BkContext context) {
		// Apply resource ids
		for (ArtifactPattern aPatten : this) {
			// Each pattern needs its identifier before its lookup can succeed.
			aPatten.setResourceIds(context);
		}
	}

	/**
	 * Finds the pattern with given id.
	 * 
	 * @param id
	 *            The id of the pattern to find.
	 * @return The found pattern.
	 * @throws IllegalArgumentException
	 *             Thrown when no pattern was found.
	 */
	public ArtifactPattern findById(int id) {
		// Linear scan. With duplicate keys the first match wins.
		for (ArtifactPattern aPattern : this) {
			if (aPattern.primaryKey == id)
				return aPattern;
		}
		// Throws instead of returning null, unlike Buffs.findById.
		throw new IllegalArgumentException("there is no artifact-pattern with id " + id);
	}
}
