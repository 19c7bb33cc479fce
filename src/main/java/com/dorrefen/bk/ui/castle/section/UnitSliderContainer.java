/*
 * Connects one unit to its habitat's unit counts and to a shared, persistent selection, so a
 * slider can read and write the chosen amount. Amounts are stored under the unit's primaryKey in
 * the SelectedItemContainer. Reads are capped at the count the habitat holds.
 */
package com.dorrefen.bk.ui.castle.section;

import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.ui.castle.datasource.SelectedItemContainer;
import com.dorrefen.bk.ui.castle.datasource.UnitAndResourceDataSource;

public class UnitSliderContainer {
    private final Unit mUnit;
    private final HabitatUnits mHabitatUnits;

    private final UnitAndResourceDataSource.PersistentUnitSelection mPersistentUnitSelection;

    public UnitSliderContainer(Unit pUnit, HabitatUnits pHabitatUnits,
                               UnitAndResourceDataSource.PersistentUnitSelection persistentUnitSelection) {
        mUnit = pUnit;
        mHabitatUnits = pHabitatUnits;
        mPersistentUnitSelection = persistentUnitSelection;
    }

    public Unit getUnit() {
        return mUnit;
    }

    public HabitatUnits getHabitatUnits() {
        return mHabitatUnits;
    }

    /**
     * The stored amount is clamped to the habitat maximum, and the clamped value is written back
     * so the selection stays corrected. For example, a stored 50 with 30 available returns 30 and
     * stores 30.
     */
    public int getAmount() {
        SelectedItemContainer unitSelectionMap = mPersistentUnitSelection.getValue();
        int value = unitSelectionMap.getValue(mUnit.primaryKey);
        if (value > getMaximumAmount()) {
            // ensure it's not higher the actual amount of the unit available in current castle.
            value = getMaximumAmount();
            unitSelectionMap.setValue(mUnit.primaryKey, value);
        }
        return value;
    }

    /**
     * Stores the amount as given without clamping; the next getAmount call corrects it if needed.
     */
    public void setAmount(int pAmount) {
        SelectedItemContainer unitSelectionMap = mPersistentUnitSelection.getValue();
        unitSelectionMap.setValue(mUnit.primaryKey, pAmount);
    }

    /**
     * The unit's primaryKey must be present in the habitat's unit dictionary.
     */
    public int getMaximumAmount() {
        return mHabitatUnits.getHabitatUnitDictionary().get(mUnit.primaryKey);
    }

    @Override
    public String toString() {
        return mUnit.toString() + " Slider";
    }
}
