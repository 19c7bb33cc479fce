/*
 * Holder of an icon id and a title id for a buff.
 */
package com.dorrefen.bk.model.game.resources;

public class BuffResources {
	public int iconId;
	public int titleId;
	
	public BuffResources(int iconId, int titleId) {
		this.iconId = iconId;
		this.titleId = titleId;
	}
}
