/*
 * Vector of the player's artifacts that also builds one MagicEffect for each artifact summary.
 * getMagicEffects and getMagicEffectByIdentifier return nothing until calculateMagicEffect has
 * run. Each run rebuilds the map from scratch and assigns it at the end. sort orders the artifacts
 * by occurrence type and then by expiration date.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.ArtifactPattern;
import com.dorrefen.bk.ui.view.ArtifactSlotViewSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PlayerArtifacts extends Vector<PlayerArtifact> {
	
	private Map<String, MagicEffect> magicEffects = new HashMap<String, MagicEffect>();

	public synchronized List<PlayerArtifact> filterByType(Integer[] type) {
		List<PlayerArtifact> list = new ArrayList<PlayerArtifact>();
		for(PlayerArtifact a:this) {
			// A type[1] of -1 matches any target, but type[0] must always match.
			if(type[0]==a.getArtifact().type && (type[1]==-1 || type[1]==a.getArtifact().target))
				list.add(a);
		}
		return list;
	}
	
	public PlayerArtifact getByPositionBit(int bit) {
		for(PlayerArtifact artifact:this) {
			if (artifact.getPosition() == bit) return artifact;
		}
		return null;
	}
	
	public void calculateMagicEffect(BkContext context) {
		Map<String, MagicEffect> tmpMagicEffects = new HashMap<String, MagicEffect>();
		
		for(ArtifactSummary aS:context.artifactSummaryMap.values()) {
			MagicEffect me = new MagicEffect(context, aS.getType(), aS.getTarget());
			me.setArtifactSummary(aS);
			
			int patternBit = 0; 
			double specialPercent = 1;
			
			// iterate per cell so artifacts are added in cell order; the sum of the
			// position bits is used to look up an artifact pattern
			for(int[] cell:ArtifactSlotViewSection.cellIds) {
				for (PlayerArtifact pa : this) {
					if(pa.getPosition() == cell[2] &&
						aS.getType() == pa.getArtifact().type && 
						aS.getTarget() == pa.getArtifact().target) {
						me.addPercent(pa.getArtifact().percentage);
						me.addPlayerArtifact(pa);
						// For example, artifacts at positions 1 and 4 give patternBit 5. A pattern
						// applies only if its primaryKey equals that sum.
						patternBit += cell[2];
					}
				}
			}
			
			// If no artifact matched, there is no pattern lookup and specialPercent stays 1.
			if (patternBit > 0) {
				for(ArtifactPattern aPattern : context.session.model.artifactPattern) {
					if(aPattern.primaryKey == patternBit) {
						specialPercent = aPattern.percentage;
						me.setPattern(aPattern);
						break;
					}
				}
			}
			
			me.setSpecialPatternPercent(specialPercent);

			// The key check keeps the first summary when two summaries share a type and target.
			if(me.getPercent() != 0) {
				if(!tmpMagicEffects.containsKey(me.getUniqueIdentifier())) {
					tmpMagicEffects.put(me.getUniqueIdentifier(), me);
				}
			}
		}
		// The new map replaces the old one only after it is complete, and effects from the earlier
		// run are dropped.
		magicEffects = tmpMagicEffects;
	}
	
	public Collection<MagicEffect> getMagicEffects() {
		return magicEffects.values();
	}
	
	public MagicEffect getMagicEffectByIdentifier(int type, int target) {
		return magicEffects.get(MagicEffect.getUniqueIdentifier(type, target));
	}
	
	private final Comparator<PlayerArtifact> playerArtifactComparator = new Comparator<PlayerArtifact>() {
		@Override
		public int compare(PlayerArtifact lhs, PlayerArtifact rhs) {
			if(lhs.getArtifact().occurrenceType == rhs.getArtifact().occurrenceType) {
				// Within one occurrence type, a later expiration date comes first. A higher
				// occurrence type always sorts ahead of a lower one.
				return lhs.getExpirationDate().compareTo(rhs.getExpirationDate()) * -1;
			} else {
				return lhs.getArtifact().occurrenceType > rhs.getArtifact().occurrenceType ? -1 : 1; 
			}
		}
	};
	
    public synchronized void sort() {
        Collections.sort(this, playerArtifactComparator);
    }
}
