package com.dorrefen.bk.model.game.resources;

/**
 * Mutable holder pairing a corps' icon value with its name value.
 */
public class CorpsResources {
	public int icon;
	public int name;
	
	public CorpsResources(int icon, int name) {
		this.icon = icon;
		this.name = name;
	}
}
