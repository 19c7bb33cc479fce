/*
 * Collects unit amounts for one group of target habitat, source habitat and battle type, built
 * from server habitat-unit records. updateRelationship takes the battle type and both habitats
 * from the first record that supplies them. It stores each record's amount under its unit id and
 * drops the cached sorted id list. Both getKey forms build "habitat_source_type", and the two
 * strings match only when the server's battleType number equals the enum's ordinal.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HabitatUnits implements Serializable, IParseableObject, IDatabaseChanged {

	private final SparseIntArray habitatUnitDictionary = new SparseIntArray();

	private BattleType battleType;
	private List<Integer> mSortedUnitIdList = null;
	public static String getKey(final BkServerHabitatUnit battleHabitatUnit){
		final StringBuilder sb=new StringBuilder();
		sb.append(battleHabitatUnit.habitat);
		sb.append('_');
		sb.append(battleHabitatUnit.sourceHabitat);
		sb.append('_');
		sb.append(battleHabitatUnit.battleType);
		
		return sb.toString();
	}
	public String getKey() {
		final StringBuilder sb=new StringBuilder();
		sb.append(getHabitat().getId());
		sb.append('_');
		sb.append(getSourceHabitat().getId());
		sb.append('_');
		// Needs habitat, sourceHabitat and battleType set by updateRelationship; while any is null
		// this throws a NullPointerException.
		sb.append(battleType.ordinal());
		
		return sb.toString();
		
	}
	
	

	@Override
	public void onCreate() {
	}

	@Override
	public void onUpdate(IParseableObject pCopy) {
	}

	@Override
	public void updateRelationship(IDatabase pDatabase, IParseableObject pObject) {
		if (pObject instanceof BkServerHabitatUnit) {
			// Any incoming record may add a unit id, so the cached sorted id list is discarded and
			// rebuilt on the next getSortedKeys call.
			mSortedUnitIdList = null;
			BkServerHabitatUnit battleHabitatUnit = (BkServerHabitatUnit)pObject;

			// A battleType of -1 supplies no type. The first other value is kept, and later
			// records cannot change it, nor the habitats below.
			if ((battleType == null) && (battleHabitatUnit.battleType != -1)) {
				battleType = BattleType.valueOf(battleHabitatUnit.battleType);
			}
			if (this.sourceHabitat == null) {
				this.sourceHabitat = pDatabase.getHabitat(battleHabitatUnit.sourceHabitat);
			}
			if (this.habitat == null) {
				this.habitat = pDatabase.getHabitat(battleHabitatUnit.habitat);
			}
			// A repeated unit id replaces the earlier amount rather than adding to it.
			habitatUnitDictionary.put(battleHabitatUnit.unitId, battleHabitatUnit.amount);
		}
	}

	public List<Integer> getSortedKeys() {
		if (mSortedUnitIdList == null) {
			// Built lazily and cached, so every caller receives the same list instance until the
			// next record arrives.
			ArrayList<Integer> sortedUnitIdList = new ArrayList<Integer>(habitatUnitDictionary.size());
			for (int i = 0; i < habitatUnitDictionary.size(); i++) {
				sortedUnitIdList.add(habitatUnitDictionary.keyAt(i));
			}
			Collections.sort(sortedUnitIdList);
			mSortedUnitIdList = sortedUnitIdList;
		}
		return mSortedUnitIdList;
	}

	/**
	 * Returns the live internal array; changing it directly does not clear the cached sorted id
	 * list.
	 */
	public SparseIntArray getHabitatUnitDictionary() {
		return habitatUnitDictionary;
	}

	

	private PublicHabitat habitat;

	private PublicHabitat sourceHabitat;
	

	/**
	 * @return the sourceHabitat
	 */
	public PublicHabitat getSourceHabitat() {
		return sourceHabitat;
	}



	/**
	 * @return the habitat
	 */
	public PublicHabitat getHabitat() {
		return habitat;
	}



	/**
	 * @return the battleType
	 */
	public BattleType getBattleType() {
		return battleType;
	}
}
