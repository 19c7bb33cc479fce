/*
 * Collects one side of a battle report: its battle type, its habitat, and per-unit-id counts of
 * losses and of units. addLosses and addUnits merge counts into the two maps. The sorted getters
 * return those maps' unit ids in ascending order.
 */
package com.dorrefen.bk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BattleParty {
	private Integer battleType;
	private ReportHabitat habitat;
	private Map<Integer, Integer> lossDictionary = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> unitDictionary = new HashMap<Integer, Integer>();

	/**
	 * Adds each count to any count already stored for that unit id; for example, stored {3:5} plus
	 * {3:2, 7:1} gives {3:7, 7:1}.
	 */
	public void addLosses(Map<Integer, Integer> pLosses) {
		for (Integer unitId : pLosses.keySet()) {
			if (this.lossDictionary.containsKey(unitId)) {
				this.lossDictionary.put(unitId, this.lossDictionary.get(unitId) + pLosses.get(unitId));
			} else {
				this.lossDictionary.put(unitId, pLosses.get(unitId));
			}
		}
	}

	/**
	 * Returns only the unit ids, not the counts, as a new sorted list that callers may change
	 * freely.
	 */
	public List<Integer> getSortedLosses() {
		List<Integer> tmpList = new ArrayList<Integer>(lossDictionary.keySet());
		Collections.sort(tmpList);
		return tmpList;
	}

	public List<Integer> getSortedSurvivors() {
		List<Integer> tmpList = new ArrayList<Integer>(unitDictionary.keySet());
		Collections.sort(tmpList);
		return tmpList;
	}

	public void addUnits(Map<Integer, Integer> pUnits) {
		for (Integer unitId : pUnits.keySet()) {
			if (this.unitDictionary.containsKey(unitId)) {
				this.unitDictionary.put(unitId, this.unitDictionary.get(unitId) + pUnits.get(unitId));
			} else {
				this.unitDictionary.put(unitId, pUnits.get(unitId));
			}
		}
	}

	/**
	 * Returns the map itself, not a copy, so changes made by the caller show up in this party.
	 */
	public Map<Integer, Integer> getLossDictionary() {
		return lossDictionary;
	}

	public void setLossDictionary(Map<Integer, Integer> pLossDictionary) {
		lossDictionary = pLossDictionary;
	}

	public Map<Integer, Integer> getUnitDictionary() {
		return unitDictionary;
	}

	/**
	 * Replaces the map reference, so later addUnits calls write into the map passed here.
	 */
	public void setUnitDictionary(Map<Integer, Integer> pUnitDictionary) {
		unitDictionary = pUnitDictionary;
	}

	/**
	 * @return the battleType
	 */
	public Integer getBattleType() {
		return battleType;
	}

	/**
	 * @param pBattleType the battleType to set
	 */
	public void setBattleType(Integer pBattleType) {
		this.battleType = pBattleType;
	}

	/**
	 * @return the habitat
	 */
	public ReportHabitat getHabitat() {
		return habitat;
	}

	/**
	 * @param pHabitat the habitat to set
	 */
	public void setHabitat(ReportHabitat pHabitat) {
		this.habitat = pHabitat;
	}

}
