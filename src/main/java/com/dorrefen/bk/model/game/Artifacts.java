package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a list of artifact types.
 */
public class Artifacts extends ArrayList<Artifact> {

	public Artifacts() {
	}

	public Artifacts(Collection<? extends Artifact> c_StoneTypes) {
		super(c_StoneTypes);
	}

	public Artifacts(int i_ArraySize) {
		super(i_ArraySize);
	}

	/**
	 * Sets the resource ids for all contained objects.
	 * 
	 * @param context
	 *            The context to look the resources up in.
	 */
	public void setResources(BkContext context) {
		// Apply resource ids
		for (Artifact artifact : this) {
			// Each artifact needs its identifier set, or its lookup cannot succeed.
			artifact.setResourceIds(context);
		}
	}

	/**
	 * Finds the artifact with given id.
	 * 
	 * @param artifactId
	 *            The id of the artifact to find.
	 * @return The found artifact.
	 * @throws IllegalArgumentException
	 *             Thrown when no artifact type was found.
	 */
	public Artifact findById(int artifactId) {
		// Linear scan. With duplicate keys the first match wins.
		for (Artifact artifact : this) {
			if (artifact.primaryKey == artifactId)
				return artifact;
		}
		// Throws instead of returning null, unlike Buffs.findById.
		throw new IllegalArgumentException("there is no artifact with id " + artifactId);
	}
	
	
}
