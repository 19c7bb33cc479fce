package com.dorrefen.bk.model.game.resources;

import com.dorrefen.bk.util.ArrayUtils;

/**
 * Mutable holder for an artifact pattern's name value, the view ids of the slots it covers and
 * the icon shown in each of them. icons runs parallel to spaces.
 */
public class ArtifactPatternResource {
	public int name;
	public int[] spaces;
	public int[] icons;
	
	public ArtifactPatternResource(int name, int[] spaces, int[] icons) {
		this.name = name;
		this.spaces = spaces;
		this.icons = icons;
	}
	
	/**
	 * viewId must be one of spaces.
	 */
	public int getIconForView(int viewId) {
		return icons[ArrayUtils.indexOf(spaces, viewId)];
	}
}
