package com.dorrefen.bk.model.game.resources;

/**
 * Mutable holder for a modifier's description value.
 */
public class ModifierResources {
	public int description;
	
	public ModifierResources(int description) {
		this.description = description;
	}
}
