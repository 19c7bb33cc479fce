package com.dorrefen.bk.ui.castle.datasource;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.model.game.resources.GameResourceList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class encapsulates a mapping from
 * identifier to values.
 *
 */
public class SelectedItemContainer implements Iterable<Integer> {

    /**
     * Mapping for the selected items.
     * It maps the identifier to the selected value.
     */
    private SparseIntArray mValueMap = new SparseIntArray();

    /**
     * Initializes the Map with a set of ids.
     * @param identifierSet set of identifiers that should be included in the container.
     */
    public void initialize(int[] identifierSet) {
        // Replaces the whole map with every id set to 0. Duplicate ids collapse into one key, and
        // an empty array gives an empty container.
        SparseIntArray array = new SparseIntArray(identifierSet.length);
        for(int id : identifierSet) {
            array.put(id, 0);
        }
        mValueMap = array;
    }

    /**
     * Sets a value. Identifiers that are not in the container are ignored.
     * @param id identifier to set the value for.
     * @param value value for the identifier.
     */
    public void setValue(int id, int value) {

        SparseIntArray array = mValueMap;
        // -1 is the "absent" sentinel. Storing -1 therefore makes the id look absent, and later
        // writes to it are ignored. Storing 0 keeps the id.
        if (array.get(id, -1) != -1) {
            array.put(id, value);
        }
    }

    /**
     * Returns true when every value is 0, including when the container holds no ids.
     */
    public boolean isEmpty() {

        SparseIntArray array = mValueMap;
        for(int i = 0; i < array.size(); i++) {
            if(array.valueAt(i) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Calculates the selected value set.
     * @return set with all identifiers that have a value other than 0 assigned to it.
     *         empty set when nothing is selected.
     */
    public Set<Integer> getSelectionSet() {
        SparseIntArray array = mValueMap;
        Set<Integer> resultSet = new HashSet<>(array.size());

        for(int i = 0; i < array.size(); i++) {
            if(array.valueAt(i) != 0) {
                resultSet.add(array.keyAt(i));
            }
        }

        return resultSet;
    }

    /**
     * Returns a new array with only the non-zero entries, so later changes to the container don't
     * affect it.
     */
    public SparseIntArray getSelectionSparseArray() {
        SparseIntArray array = mValueMap;
        SparseIntArray result = new SparseIntArray(mValueMap.size());
        for(int i = 0; i < array.size(); i++) {
            if(array.valueAt(i) != 0) {
                result.put(array.keyAt(i), array.valueAt(i));
            }
        }

        return result;
    }

    /**
     * Returns the value of the corresponding identifier.
     * @param id to identifier to get the value for
     * @return the value of the identifier, -1 when the
     *         identifier is not in the map.
     */
    public int getValue(int id) {
        // -1 is also returned for an id whose stored value is -1.
        return mValueMap.get(id, -1);
    }

    /**
     * Returns an iterator over the identifiers
     * of the map.
     * @return an iterator object
     */
    @Override
    public Iterator<Integer> iterator() {
        // Iterates the current map itself. A later initialize swaps in a new map, and an existing
        // iterator keeps the old one.
        return new KeysIterator((mValueMap));
    }

    /**
     * Custom iterator implementation that returns the keys
     * of a SparseIntArray.
     * The iterator skips all keys whose value is 0.
     *
     */
    private class KeysIterator implements Iterator<Integer> {

        private final SparseIntArray mPrivateValues;

        /**
         * Stores the current indexPosition.
         * Requested in the first next() call.
         */
        private int mCurrentIndex;

        private KeysIterator(SparseIntArray values) {
            mPrivateValues = values;
            // -1 makes the first search begin at index 0.
            mCurrentIndex = -1;
        }

        @Override
        public boolean hasNext() {

            return getIndexOfNextValue(mCurrentIndex) != -1;
        }

        @Override
        public Integer next() {

            // Past the last non-zero entry, this returns null instead of throwing.
            int cursor = getIndexOfNextValue(mCurrentIndex);

            Integer nextIdentifier = null;
            if (cursor >= 0) {
                mCurrentIndex = cursor;
                nextIdentifier = mPrivateValues.keyAt(cursor);
            }

            return nextIdentifier;
        }

        @Override
        public void remove() {
            // Removal is not supported; does nothing.
        }

        /**
         * Returns the index of the next non-zero value after currentIndex, or -1. For example,
         * with values [0,5,0,3], -1 gives 1, 1 gives 3, and 3 gives -1.
         */
        private int getIndexOfNextValue(int currentIndex) {

            int value = 0;
            // Cycle through the SparseIntArray with an index counter
            while(value == 0) {

                ++currentIndex;

                // Break if our counter reaches the size of the SparseIntArray without having
                // found a value other than 0.
                if(currentIndex >= mPrivateValues.size()) {
                    break;
                }

                value = mPrivateValues.valueAt(currentIndex);
            }

            // Validate the index position.
            if(currentIndex >= mPrivateValues.size()) {
                currentIndex = -1;
            }

            return currentIndex;
        }
    }

    /**
     * Initializes the {@link SelectedItemContainer} with the units from the {@link GameModel}.
     * The units are initialized with 0.
     * @param model model to get the units from
     */
    public static void initializeWithUnits(GameModel model, SelectedItemContainer selectedItemContainer) {

        Units units = model.units;

        // We need an array of identifiers to initialize the container
        int identifierSet[] = new int[units.size()];

        // We iterate over the arrays and fill the identifierSet
        for (int i = 0; i < units.size(); ++i) {
            Unit currentUnit = units.get(i);
            identifierSet[i] = currentUnit.primaryKey;
        }

        // Initialize the mapping
        selectedItemContainer.initialize(identifierSet);
    }

    /**
     * Same as initializeWithUnits but for resources. All values start at 0.
     */
    public static void initializeWithResources(GameModel model, SelectedItemContainer resourceSelectionMap) {
        GameResourceList gameResourceList = model.resources;
        int[] identifierSet = new int[gameResourceList.size()];

        for(int i = 0; i < gameResourceList.size(); ++i) {
            GameResource resource = gameResourceList.get(i);
            identifierSet[i] = resource.primaryKey;
        }

        resourceSelectionMap.initialize(identifierSet);
    }
}
