package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.ArtifactPattern;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One bonus per type/target pair, built from all player artifacts sharing that pair.
 */
public class MagicEffect {
	
	// for loading that particular Artifact Effects Summary
	private ArtifactSummary artifactSummary;

	
	private ArtifactPattern pattern;
	
	// percent bonus, combined with the artifact operator
	private double percent;
	// special pattern percent, combined with the bonus by the pattern operator
	private double specialPercent;
	
	// all player artifacts in this Magic Effect
	private final List<PlayerArtifact> playerArtifacts;
	
	private final BkContext context;
	private final int type;
	private final int target;
	
	public MagicEffect(BkContext context, int type, int target) {
		// Both start at 1, which getPercent treats as no change.
		this.percent = 1;
		this.specialPercent = 1;
		this.playerArtifacts = new ArrayList<PlayerArtifact>();

		this.context = context;
		this.type = type;
		this.target = target;
	}
	
	// Artifact Summary for the loading the icon etc.
	public void setArtifactSummary(ArtifactSummary artifactSummary) {
		this.artifactSummary = artifactSummary;
	}
	// Artifact Summary to the loading the icon etc.
	public ArtifactSummary getArtifactSummary() {
		return artifactSummary;
	}
	
	// add a single player artifact
	public void addPlayerArtifact(PlayerArtifact pA) {
		playerArtifacts.add(pA);
	}
	// get All player artifacts
	public List<PlayerArtifact> getPlayerArtifacts() {
		return playerArtifacts;
	}
	
	// the matching artifact pattern (could be null)
	public ArtifactPattern getPattern() {
		return pattern;
	}
	public void setPattern(ArtifactPattern pattern) {
		this.pattern = pattern;
	}
	
	// combine a further percentage value into the current bonus
	public void addPercent(double pPercent) {
		// Each added artifact value is folded in with the server's artifact operator.
		this.percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.artifactOperator,this.percent, pPercent);
	}
	public void setSpecialPatternPercent(double specialPercent) {
		this.specialPercent = specialPercent;
	}
	/**
	 * Used as the map key in PlayerArtifacts, so it must match the static form below.
	 */
	public String getUniqueIdentifier() {
		return getUniqueIdentifier(type, target);
	}
	public static String getUniqueIdentifier(int type, int target) {
		return type+"_"+target;
	}
	
	/**
	 * The combined value's distance from 1 is divided by the number of habitats; an empty habitat
	 * list divides by zero.
	 */
	public double getPercent() {
		double finalPercent = HabitatUtils.calculateModifier(
				context.session.defaultvalues.battleSystemValues.patternOperator, 
				this.percent, this.specialPercent);

		double ret;
		
		// the deviation from 1 is spread over the player's habitats
		if (finalPercent < 1) {
			// E.g. 0.8 with 4 habitats: (1 - 0.8) / 4 = 0.05, giving 0.95.
			ret = (1-finalPercent) / ((double)context.session.player.getHabitats().size() * 1d);
			ret = (-1.0 * ret) + 1.0;
		} else {
			// E.g. 1.3 with 3 habitats: 1 + 0.3 / 3 = 1.1.
			ret = 1d + ((finalPercent - 1d) / ((double)context.session.player.getHabitats().size() * 1d));
		}
		
		return ret;
	}
	
	/**
	 * Signed deviation from 1, cut down rather than rounded; within 0.1 of 1 it keeps one decimal.
	 */
	public String getPercentageForGui() {
		double ret = getPercent();
		String r;
		if (ret < 1) {
			if(ret>.9d) {
				// small values are shown with one decimal place
				ret = Math.floor((1d-ret)*1000d);
				// E.g. 0.95 gives "-5.0 %".
				r = (-ret)/10d + " %";
			} else {
				ret = Math.floor((1d-ret)*100d);
				r = ((int)(-ret)) +" %";
			}
		} else {
			// Exactly 1 lands here and shows "0.0 %".
			if(ret<1.1) {
				// small values are shown with one decimal place
				ret = Math.floor((ret-1d)*1000d);
				r = ret/10d + " %";
			} else {
				ret = Math.floor((ret-1d)*100d);
				// E.g. 1.25 gives "25 %".
				r = ((int)(ret)) +" %";
			}
		}
		
		return r;
	}
	public double getSpecialPercent() {
		return specialPercent;
	}
}
