/*
 * Immutable holder of an icon id, a title id and a type/target pair, which getAtString joins as
 * "type_target".
 */
package com.dorrefen.bk.model.game.artifact;

public class ArtifactSummary {
	private final int icon;
	private final int type;
	private final int target;
	private final int title;
	
	public int getTitle() { return title;}
	
	/**
	 * typeTarget needs at least two elements: index 0 is the type and index 1 is the target.
	 */
	public ArtifactSummary(int icon, Integer[] typeTarget, int title) {
		super();
		this.icon = icon;
		this.type = typeTarget[0];
		this.target = typeTarget[1];
		this.title = title;
	}
	
	public String getAtString() {
		return type+"_"+target;
	}

	public int getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public int getTarget() {
		return target;
	}
}
