package com.dorrefen.bk.model.game;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.DefaultValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class Units extends ArrayList<Unit> {

    public Units() {
        super();
    }

    public Units(int capacity) {
        super(capacity);
    }

    public Units(Collection<? extends Unit> collection) {
        super(collection);
    }
    
    /**
     * Returns the first unit with this primaryKey and throws IndexOutOfBoundsException when none
     * matches.
     */
    public Unit findById(int primaryKey) {
        for (Unit tmp :this) {
            if (tmp.primaryKey == primaryKey) {
                return tmp;
            }
        }
        throw new IndexOutOfBoundsException();
    }
    
    public void setResources(BkContext context) {
        for (Unit tmp : this) {
            tmp.setResourceIds(context);
        }
    }
       
    /**
     * Returns the slowest unit from a List of PKs
     * @param selectedUnits 
     * @return The unit
     */
    public Unit getSlowestUnit(Set<Integer> selectedUnits) {
    	// An empty set returns null, and an unknown key makes findById throw. On equal
    	// secondsPerField the first unit seen is kept.
    	Unit slowestUnit = null;
		for (Integer pK : selectedUnits) {
			Unit unit = findById(pK);
			if (slowestUnit == null || slowestUnit.secondsPerField < unit.secondsPerField) {
				slowestUnit = unit;
			}
		}
		return slowestUnit;
	}
    
    /**
	 * Returns the fastest unit from a map
	 * 
	 * @param selectedUnits a map with unit keys and unit values
	 * @return The fastest unit as Unit
	 */
    public Unit getFastestUnit(SparseIntArray selectedUnits) {
    	Unit fastestUnit = null;
		// Only the keys are read; the mapped values are ignored, so a key mapped to 0 still takes
		// part.
		for (int i = 0; i < selectedUnits.size(); i++) {
			int unitKey = selectedUnits.keyAt(i);
			Unit unit = findById(unitKey);
			if (fastestUnit == null || fastestUnit.secondsPerField > unit.secondsPerField) {
				fastestUnit = unit;
			}
		}
		return fastestUnit;
	}
    
    /**
	 * Returns a list of "army only" units for conquest mission, "army only" units are all units with
	 * a primary key that does not appear in DefaultValues.unitsNeededForConquest
	 * 
	 * @param defaultValues the game default values
	 * @return all units not needed for conquest
	 */
    public Units filterConquestUnits(DefaultValues defaultValues) {
    	Units fillteredUnits = new Units();
    	for (Unit tmpUnit : this) {
			// Keeps units whose primaryKey is not in unitsNeededForConquest; the original list is
			// not changed.
			if (!defaultValues.unitsNeededForConquest.contains(tmpUnit.primaryKey)) {
				fillteredUnits.add(tmpUnit);
			}
		}
		return fillteredUnits;
	}
    
    /**
     * Retrieves a unit by its base identifier.
     * @param unitBaseIdentifier The units base identifier
     * @return A unit matching the base identifier or null if no unit could be found.
     */
    public Unit findUnitByBaseIdentifier(String unitBaseIdentifier) {
    	Unit foundUnit = null;
    	for(Unit unit : this) {
    		// Returns the first match. A unit with a null identifier throws NullPointerException
    		// here.
    		if(unit.identifier.equals(unitBaseIdentifier)) {
    			foundUnit = unit;
    			break;
    		}
    	}
    	return foundUnit;
    }
}
