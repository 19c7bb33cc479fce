/*
 * Maps habitat ids to battle parties and offers a merged party and a filter by battle type.
 */
package com.dorrefen.bk.model;

import java.util.HashMap;

public class BattlePartyList extends HashMap<Integer, BattleParty> {

	public BattlePartyList() {
		super();
	}

	/*
	 * squash all participants into one, with summed losses and summed survivors
	 */
	public BattleParty getUniqueBattlePartyUnits() {
		BattleParty tmpBattleParty = new BattleParty();
		// The battle type is overwritten on each pass, so the result carries the type of the last
		// party visited in map order.
		for (Integer habitatId : this.keySet()) {
			tmpBattleParty.setBattleType(this.get(habitatId).getBattleType());
			tmpBattleParty.addLosses(this.get(habitatId).getLossDictionary());
			tmpBattleParty.addUnits(this.get(habitatId).getUnitDictionary());
		}

		return tmpBattleParty;
	}

	public BattlePartyList filterByBattleType(int... pBattleType) {
		BattlePartyList tmpPartyList = new BattlePartyList();

		for (int habitatId : this.keySet()) {
			for (int type : pBattleType) {
				// Parties are put by reference, not copied; a party matching several of the given
				// types is simply put again.
				if (type == this.get(habitatId).getBattleType()) {
					tmpPartyList.put(habitatId, this.get(habitatId));
				}
			}
		}

		return tmpPartyList;
	}

}
