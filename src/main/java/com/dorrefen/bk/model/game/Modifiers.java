package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.artifact.MagicEffect;
import com.dorrefen.bk.model.server.helper.MapStringInteger;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.ModifierType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of modifiers whose helpers fold every matching modifier into one multiplier, starting at
 * 1, and apply that multiplier to a unit's or building's base value.
 */
public class Modifiers extends ArrayList<Modifier> {
    public static final String TARGET_BUILDING = "Building";
    public static final String TARGET_UNIT = "Unit";
    
    public Modifiers() {
        super();
    }

    public Modifiers(int capacity) {
        super(capacity);
    }

    public Modifiers(Collection<? extends Modifier> collection) {
        super(collection);
    }
    
    /**
     * Returns the first modifier with this primaryKey. When none matches it throws
     * IndexOutOfBoundsException instead of returning null, so callers must pass a key that exists.
     */
    public Modifier findById(int primaryKey) {
        for (Modifier tmp :this) {
            if (tmp.primaryKey == primaryKey) {
                return tmp;
            }
        }
        throw new IndexOutOfBoundsException();
    }
    
    public void setResources(BkContext context) {
        for (Modifier tmp : this) {
            tmp.setResourceIds(context);
        }
    }
    
    
    /*---*************************************************---*/
    /*---*              BATTLE MODIFIER HELPERS          *---*/
    /*---*************************************************---*/
    /**
     * Gets the build duration of a unit with the build speed modifiers applied
     */
    public int getBuildDurationWithModifier(BkContext context, Unit unit) {
    	// Starting at 1 means an empty list, or a list with no matching modifier, leaves
    	// buildDuration unchanged.
    	double percent = 1;
    	
    	for (Modifier modi : this){
    		// Only build-speed modifiers whose target list contains "Unit" count here; modifiers
    		// that target buildings are skipped.
    		if (modi.getModifierType().equals(ModifierType.MODIFIER_BUILDSPEED) && modi.targetArray.contains(TARGET_UNIT)) {
    			percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.modifierOperator, percent, modi.percentage); 
    		}
    	}
    	
    	// Truncates toward the lower whole second; e.g. buildDuration 100 with percent 0.857 gives
    	// 85.
    	return (int)Math.floor(unit.buildDuration *percent);
    }
        
    /**
     * Gets the seconds per field of a unit with the movement speed modifiers
     * and the player's artifacts applied.
     * @param context
     * @param unit
     * @return
     */
	public int getMovementSpeedWithModifier(BkContext context, Unit unit) {
		double secondsPerField = unit.secondsPerField;
        double percent = 1;
        
        // Habitat modifiers are folded in first with modifierOperator, and the player's artifact
        // effect is folded in last with artifactOperator.
        for (Modifier modi : this){
            if ( modi.getModifierType().equals(ModifierType.MODIFIER_MOVEMENT_SPEED)
                    && modi.targetArray.contains(TARGET_UNIT)) {
                percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.modifierOperator, percent, modi.percentage);
            }
        }
        
        MagicEffect player_mod = context.session.player.getPlayerArtifacts().getMagicEffectByIdentifier(ModifierType.MODIFIER_MOVEMENT_SPEED.value, 1);
        // With no matching artifact effect, only the habitat modifiers change the speed.
        if(player_mod != null) {
            percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.artifactOperator, percent, player_mod.getPercent());
        }

		// e.g. secondsPerField 600 with percent 0.9 gives 540.
		return (int) Math.floor(secondsPerField * percent);

	}
    
        
    /**
     * Gets the production of a building for a specific resource with the modifiers applied
     * @param context
     * @param b
     * @param storeResource
     * @return
     */
    public int getBuildingSpeedWithModifier(BkContext context, Building b, GameResource storeResource) {
    	// The building must have an entry for this resource's primaryKey; a missing entry unboxes
    	// null and throws NullPointerException.
    	double base = b.generateResourceDictionary.get(storeResource.primaryKey);
    	double percent = 1;
    	
    	for (Modifier modi : this){
            if (modi.getModifierType().equals(ModifierType.MODIFIER_RESOURCE_PRODUCTION)
            		&& modi.targetArray.contains(TARGET_BUILDING)) {
            	percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.modifierOperator, percent, modi.percentage);
            }
        }
    	
    	MagicEffect player_mod = context.session.player.getPlayerArtifacts().getMagicEffectByIdentifier(ModifierType.MODIFIER_RESOURCE_PRODUCTION.value, 2);
    	if(player_mod != null) {
    		percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.artifactOperator, percent, player_mod.getPercent());
    	}
    	
    	// The value is already whole after floor; round only turns it into a long before the int
    	// cast.
    	return (int)Math.round(Math.floor(base * percent));
    }
    
    
    /**
     * Calculates the modifier value of the offense and defense from a unit
     * a modifier to define unit, which has a modifierType of offense / offense_type (Cavalry/Inanty/Artillery)
     * and need a unit target and a corps
     */
    public BattleValues getBattleValuesWithModifier(BkContext context, Unit unit) {
        // Builds a new BattleValues and leaves unit.battleValueDictionary unchanged.
        BattleValues battlevalues = unit.battleValueDictionary;
        BattleValues returnBattleValues = new BattleValues();
        
        for (String corp : battlevalues.keySet()) {
            MapStringInteger tmp_bm = new MapStringInteger();
            
            for (String attribute : battlevalues.get(corp).keySet()) {
                double percent = 1; // percentage which we have to add
                // Adding 0.1 before the multiply and floor means a product that should be whole,
                // but lands a hair below it in double arithmetic, still floors to that number;
                // e.g. 20 at percent 1.5 gives 20.1 * 1.5 = 30.15, floored to 30.
                double tmp_value = battlevalues.get(corp).get(attribute) + 0.1; // the original value plus 0.1
                
                // variables which we need to define
                ModifierType player_artifact_modifier_type;
                ModifierType unit_general_modifier_type;
                ModifierType serverModifierType;
                
                // Any attribute other than "offense" is handled as defense.
                if ("offense".equals(attribute)) {
                    // define variables for offense
                    player_artifact_modifier_type = ModifierType.MODIFIER_BATTLE_OFFENSE;
                    unit_general_modifier_type = ModifierType.UNIT_OFFENSE;

                    // Any corps other than "Cavalry" or "Artillery", including null, uses the
                    // infantry type.
                    if ("Cavalry".equals(corp)) {
                        serverModifierType = ModifierType.CAVALRY_OFFENSE;
					} else if ("Artillery".equals(corp)) {
						serverModifierType = ModifierType.ARTILLERY_OFFENSE;
					} else {
						serverModifierType = ModifierType.INFANTRY_OFFENSE;
					}

					// take care of player artifacts
					MagicEffect player_mod = context.session.player.getPlayerArtifacts().getMagicEffectByIdentifier(4, 1);
					if (player_mod != null) {
						percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.artifactOperator, percent, player_mod.getPercent());
					}
				} else {
					// define variables for defense
					player_artifact_modifier_type = ModifierType.MODIFIER_BATTLE_DEFENSE;
					unit_general_modifier_type = ModifierType.UNIT_DEFENSE;

					if ("Cavalry".equals(corp)) {
						serverModifierType = ModifierType.CAVALRY_DEFENSE;
					} else if ("Artillery".equals(corp)) {
						serverModifierType = ModifierType.ARTILLERY_DEFENSE;
					} else {
						serverModifierType = ModifierType.INFANTRY_DEFENSE;
					}

					// take care of player artifacts
					MagicEffect player_mod = context.session.player.getPlayerArtifacts().getMagicEffectByIdentifier(5, 1);
					if (player_mod != null) {
						percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.artifactOperator, percent, player_mod.getPercent());
					}
                }
                
                // get the relevant modifier for offense/defense from the server defined modifiers
                for (Modifier modi : this) {
                    // A modifier counts when its type is the corps-specific, general-unit or
                    // artifact type for this attribute, when it targets units, and when its corps
                    // is null, empty or equal to unit.corps. The check compares against
                    // unit.corps, not against the current corps key.
                    if ((modi.getModifierType().equals(serverModifierType)
                            || modi.getModifierType().equals(unit_general_modifier_type)
                            || modi.getModifierType().equals(player_artifact_modifier_type))
                            && modi.targetArray.contains(TARGET_UNIT)
                            && (modi.corps == null || modi.corps.equals("") || modi.corps.equals(unit.corps))) {
                        // apply valid percent value to the final percent value
                        percent = HabitatUtils.calculateModifier(context.session.defaultvalues.battleSystemValues.modifierOperator, percent, modi.percentage);
                    }
                }
                
                // we cut only the digits behind the comma
                int finalValue = (int) Math.floor(tmp_value * percent);
                
                tmp_bm.put(attribute, finalValue);           
            }
            returnBattleValues.put(corp, tmp_bm);
        }
        
        return returnBattleValues;
    }

}
