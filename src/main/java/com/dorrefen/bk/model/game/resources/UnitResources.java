/*
 * Holder of int resource ids for a unit, covering icons, name, poster, description and sound.
 */
package com.dorrefen.bk.model.game.resources;

public class UnitResources {
	public int icon;
	public int whiteIcon;
	public int name;
	public int poster;
	public int description;
	public int soundId;

	/**
	 * This constructor leaves whiteIcon at its default of 0; use the six-argument form when a
	 * white icon exists.
	 */
	public UnitResources(int icon, int name, int poster, int description, int soundId) {
		this.icon = icon;
		this.name = name;
		this.poster = poster;
		this.description = description;
		this.soundId = soundId;
	}
	
	public UnitResources(int icon, int whiteIcon, int name, int poster, int description, int soundId) {
		this.icon = icon;
		this.whiteIcon = whiteIcon;
		this.name = name;
		this.poster = poster;
		this.description = description;
		this.soundId = soundId;
	}
}
