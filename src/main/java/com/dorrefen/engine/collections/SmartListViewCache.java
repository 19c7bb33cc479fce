package com.dorrefen.engine.collections;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * LRU cache for int keys. Each access stamps the key with an increasing counter instead of
 * reordering a list.
 */
public class SmartListViewCache<V> implements IContainerCache<Integer,V> {
	private static final int MAX_SIZE = 256;
	private int mNextValue = 0;
	private final SparseIntArray mValuesRepetitions = new SparseIntArray();
	private final SparseArray<V> mMap = new SparseArray<V>();
	
	private int mMaxSize = MAX_SIZE;
	private int mRemoveBlockSize = MAX_SIZE / 2;
	
	public SmartListViewCache() {
		// Nothing to do
	}
	
	public SmartListViewCache(int pMaxSize) {
		this();
		this.mMaxSize = pMaxSize;
		this.mRemoveBlockSize = this.mMaxSize / 2;
	}
	
	public SmartListViewCache(int pMaxSize, int pRemoveBlockSize)  {
		this(pMaxSize);
		this.mRemoveBlockSize = pRemoveBlockSize;
		if (this.mRemoveBlockSize >= this.mMaxSize) {
			throw new IllegalArgumentException("SmartListViewCache: RemoveBlockSize cannot be bigger than the maximum size of the map");
		}
	}
	
	/**
	 * Remove the least recently used items if the array's size is >= maximum size.
	 * 
	 * Add the new item to the map
	 * 
	 * @param k Key of the object
	 * @param v Value of the object
	 */
	public void put( Integer k, V v ) {
		if (this.mValuesRepetitions.size() >= this.mMaxSize) {
			// Keeps only keys stamped within the last (max - block) accesses. Example: max 256,
			// block 128 and mNextValue 1000 give a threshold of 872, so stamps 872 to 999 survive,
			// at most 128 keys.
			int indexToEvaluate = (this.mNextValue - (this.mMaxSize - this.mRemoveBlockSize));
			// Walks backwards so removeAt does not shift entries that have not been visited yet.
			for (int i = mValuesRepetitions.size()-1; i >= 0 ; i--) {
				int value = this.mValuesRepetitions.valueAt(i);
				if (value < indexToEvaluate) {
					int position = this.mValuesRepetitions.keyAt(i);								
					this.mValuesRepetitions.removeAt(i);
					this.mMap.remove(position);
				}
			}
		}
		// Putting an existing key replaces its value and refreshes its stamp.
		this.mValuesRepetitions.put(k, this.mNextValue++);
		this.mMap.put( k , v );
	}
	
	/**
	 * Get the item with the requested key.
	 * 
	 * @param key position
	 * @return Item
	 */
	public V get( Integer key ) {
		V v = this.mMap.get(key);
		if( v != null ) {
			// A hit refreshes the stamp, so the key survives the next eviction.
			this.mValuesRepetitions.put(key, this.mNextValue++);
		}
		return v;
	}
	
	/**
	 * Get the size of stored items.
	 */
	public int size() {
		return this.mValuesRepetitions.size();
	}
	
	public int getMaximumSize() {
		return this.mMaxSize;
	}
	
	public int getRemoveBlockSize() {
		return this.mRemoveBlockSize;
	}
	
	public void clear() {
		this.mValuesRepetitions.clear();
		this.mMap.clear();
	}
	
	protected void setRemoveBlockSize(int pRemoveBlockSize) throws IllegalArgumentException {
		this.mRemoveBlockSize = pRemoveBlockSize;
		if (this.mRemoveBlockSize >= this.mMaxSize) {
			throw new IllegalArgumentException("SmartListViewCache: RemoveBlockSize cannot be bigger than the maximum size of the map");
		}
	}
}
