package com.dorrefen.bk.model.game.resources;

/**
 * Mutable holder for a building's icon, name, poster, description and sound values.
 */
public class BuildingResources {
	public int icon;
	public int name;
	public int poster;
	public int description;
	public int sound;
	
	public BuildingResources(int icon, int name, int poster, int description, int sound) {
		this.icon = icon;
		this.name = name;
		this.poster = poster;
		this.description = description;
		this.sound = sound;
	}
}
