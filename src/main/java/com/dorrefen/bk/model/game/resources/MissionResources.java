package com.dorrefen.bk.model.game.resources;

/**
 * Mutable holder for a mission's icon, name and description values.
 */
public class MissionResources {
	public int icon;
	public int name;
	public int description;
	
	public MissionResources(int icon, int name, int description) {
		this.icon = icon;
		this.name = name;
		this.description = description;
	}
}
