/*
 * Holder of four int resource ids for an artifact: icon, poster, name and description.
 */
package com.dorrefen.bk.model.game.resources;

public class ArtifactResources {
	public int icon;
	public int poster;
	public int name;
	public int description;
	
	public ArtifactResources(int icon, int poster, int name, int description) {
		this.icon = icon;
		this.poster = poster;
		this.name = name;
		this.description = description;
	}
}
