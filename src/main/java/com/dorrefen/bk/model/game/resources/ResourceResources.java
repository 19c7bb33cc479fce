package com.dorrefen.bk.model.game.resources;

/**
 * Mutable holder for a resource's icon, name and sound values.
 */
public class ResourceResources {
	public int icon;
	public int name;
	public int soundId;
	
	public ResourceResources(int icon, int name, int soundId) {
		this.icon = icon;
		this.name = name;
		this.soundId = soundId;
	}
}
