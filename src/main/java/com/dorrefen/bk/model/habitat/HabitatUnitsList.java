/*
 * Holds HabitatUnits groups and answers battle queries by selecting groups by battle type and, in
 * some methods, by target habitat id. The cumulated and per-habitat methods sum amounts per unit
 * id across the chosen groups into a new HashMap. The filter methods return a new sub-list of the
 * same group objects. Every query reads getBattleType on each element it visits, so those elements
 * need a battle type set.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.BattleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HabitatUnitsList extends ArrayList<HabitatUnits> {

	public HabitatUnitsList() {
		super();
	}

	
	/**
	 * Returns the first HABITAT group in list order, or null when there is none.
	 */
	public HabitatUnits getStationedUnit(){
		for(HabitatUnits units:this){
			if(units.getBattleType().equals(BattleType.HABITAT)){
				return units;
			}
		}
		
		return null;
	}
	
	/**
	 * Sums each unit id across all ATTACKER groups. Example: groups {5:10, 7:3} and {5:4} give
	 * {5:14, 7:3}.
	 */
	public Map <Integer, Integer> getCumulatedAttackingTroops(){
		Map<Integer, Integer> cumulatedUnits=new HashMap<Integer, Integer>();
		
		for(HabitatUnits units:this){
			if(units.getBattleType().equals(BattleType.ATTACKER)){
				
				SparseIntArray intIntMap=units.getHabitatUnitDictionary();
				
				for(int i=0; i< intIntMap.size(); i++){
					int unitId=intIntMap.keyAt(i);
					if(cumulatedUnits.containsKey(unitId)){
						// The existing boxed total is unboxed, added to this group's amount and
						// stored back under the same id.
						Integer newAmount= cumulatedUnits.get(unitId) + intIntMap.get(unitId);
						cumulatedUnits.put(unitId, newAmount);
					}
					else{
						cumulatedUnits.put(unitId, intIntMap.get(unitId));
					}
				}
			}
		}
		return cumulatedUnits;
	}
	
	/**
	 * Only EXTERNAL_DEFENSE groups aimed at the given habitat count; HABITAT groups stationed
	 * there are left out.
	 */
	public Map <Integer, Integer> getDeffTroopsForHabitat(int habitatId){
		Map<Integer, Integer> cumulatedUnits=new HashMap<Integer, Integer>();
		
		for(HabitatUnits units:this){
			if(units.getHabitat().getId()==habitatId){
				if(units.getBattleType().equals(BattleType.EXTERNAL_DEFENSE)){
				
				SparseIntArray intIntMap=units.getHabitatUnitDictionary();
				
				for(int i=0; i< intIntMap.size(); i++){
					int unitId=intIntMap.keyAt(i);
					if(cumulatedUnits.containsKey(unitId)){
						Integer newAmount= cumulatedUnits.get(unitId) + intIntMap.get(unitId);
						cumulatedUnits.put(unitId, newAmount);
					}
					else{
						cumulatedUnits.put(unitId, intIntMap.get(unitId));
					}
				}
				}
			}
		}
		
		return cumulatedUnits;
	}
	
	/**
	 * Same summing as getCumulatedAttackingTroops, limited to ATTACKER groups whose target habitat
	 * has the given id.
	 */
	public Map <Integer, Integer> getAttackingTroopsForHabitat(int habitatId){
		Map<Integer, Integer> cumulatedUnits=new HashMap<Integer, Integer>();
		
		for(HabitatUnits units:this){
			if(units.getHabitat().getId()==habitatId){
				if(units.getBattleType().equals(BattleType.ATTACKER)){
				
				SparseIntArray intIntMap=units.getHabitatUnitDictionary();
				
				for(int i=0; i< intIntMap.size(); i++){
					int unitId=intIntMap.keyAt(i);
					if(cumulatedUnits.containsKey(unitId)){
						Integer newAmount= cumulatedUnits.get(unitId) + intIntMap.get(unitId);
						cumulatedUnits.put(unitId, newAmount);
					}
					else{
						cumulatedUnits.put(unitId, intIntMap.get(unitId));
					}
				}
				}
			}
		}
		
		return cumulatedUnits;
	}
	
	
	/**
	 * Every group that is not ATTACKER counts here, which includes HABITAT, EXTERNAL_DEFENSE and
	 * any other battle type.
	 */
	public Map <Integer, Integer> getCumulatedDefendingTroops(){
		Map<Integer, Integer> cumulatedUnits=new HashMap<Integer, Integer>();
		
		for(HabitatUnits units:this){
			if(!units.getBattleType().equals(BattleType.ATTACKER)){
				SparseIntArray intIntMap=units.getHabitatUnitDictionary();
				
				for(int i=0; i< intIntMap.size(); i++){
					int unitId=intIntMap.keyAt(i);
					if(cumulatedUnits.containsKey(unitId)){
						Integer newAmount= cumulatedUnits.get(unitId) + intIntMap.get(unitId);
						cumulatedUnits.put(unitId, newAmount);
					}
					else{
						cumulatedUnits.put(unitId, intIntMap.get(unitId));
					}
				}
			}
		}
		return cumulatedUnits;
	}
	
	/**
	 * With ourOwnHabitat true, destinationHabitatId is ignored and every ATTACKER group is kept;
	 * otherwise only those aimed at that habitat are kept.
	 */
	public HabitatUnitsList filterAttackingUnits(int destinationHabitatId, boolean ourOwnHabitat){
		HabitatUnitsList habitatUnitsList=new HabitatUnitsList();
		for (HabitatUnits units:this) {
			if (units.getBattleType().equals(BattleType.ATTACKER)) {
				if(!ourOwnHabitat){
					if(destinationHabitatId==units.getHabitat().getId()){
						habitatUnitsList.add(units);
					}
				}
				else{
					habitatUnitsList.add(units);
				}
			}
		}
		return habitatUnitsList;
	}
	
	/**
	 * Mirrors filterAttackingUnits for all non-ATTACKER groups, with the same meaning for
	 * ourOwnHabitat.
	 */
	public HabitatUnitsList filterDefendingUnits(int destinationHabitatId, boolean ourOwnHabitat){
		HabitatUnitsList habitatUnitsList=new HabitatUnitsList();
		for (HabitatUnits units:this) {
			if (!units.getBattleType().equals(BattleType.ATTACKER)) {
				if(!ourOwnHabitat){
					if(destinationHabitatId==units.getHabitat().getId()){
						habitatUnitsList.add(units);
					}
				}
				else{
					habitatUnitsList.add(units);
				}
			}
		}
		return habitatUnitsList;
	}
}
