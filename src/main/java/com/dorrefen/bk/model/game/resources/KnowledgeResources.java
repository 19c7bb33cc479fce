package com.dorrefen.bk.model.game.resources;

/**
 * Mutable holder for a knowledge's icon, name and description values.
 */
public class KnowledgeResources {
	public int icon;
	public int name;
	public int description;
	
	public KnowledgeResources(int icon, int name, int description) {
		this.icon = icon;
		this.name = name;
		this.description = description;
	}
}
