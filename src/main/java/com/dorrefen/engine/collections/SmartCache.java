package com.dorrefen.engine.collections;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LRU cache. mArray keeps keys most recently used first, and mMap holds the values.
 */
public class SmartCache<K,V> implements IContainerCache<K,V> {
	private static final int MAX_SIZE = 256;
	private final ArrayList<K> mArray = new ArrayList<K>();
	private final HashMap<K,V> mMap = new HashMap<K,V>();
	
	private int mMaxSize = MAX_SIZE;
	private int mRemoveBlockSize = MAX_SIZE / 2;
	
	public SmartCache() {
		// Nothing to do
	}
	
	public SmartCache(int pMaxSize) {
		this();
		this.mMaxSize = pMaxSize;
		this.mRemoveBlockSize = this.mMaxSize / 2;
	}
	
	public SmartCache(int pMaxSize, int pRemoveBlockSize)  {
		this(pMaxSize);
		this.mRemoveBlockSize = pRemoveBlockSize;
		// The block must be smaller than the maximum, so an eviction never removes every key.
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
	public void put( K k, V v ) {
		// When full, drops mRemoveBlockSize keys from the tail (least recently used) in one go.
		// With the defaults, 256 keys drop to 128 before the new key is added.
		if (this.mArray.size() >= this.mMaxSize) {
			int asize = this.mArray.size();
			for (int i = 1; i <= this.mRemoveBlockSize ; i++) {
				this.mMap.remove(this.mArray.get(asize - i));
				this.mArray.remove(asize - i);
			}
		}
		// An existing key is moved to the front rather than being listed twice.
		if ( this.mMap.get(k) != null) {
			this.mArray.remove( k );
		}
		this.mArray.add( 0,  k );
		this.mMap.put( k , v );
	}
	
	/**
	 * Get the item with the requested key.
	 * 
	 * @param key Key
	 * @return Item
	 */
	public V get( K key ) {
		// A hit moves the key to the front. A miss leaves the order unchanged.
		V v = this.mMap.get(key);
		if( v != null ) {
			this.mArray.remove(key);
			this.mArray.add(0, key);
		}
		return v;
	}
	
	/**
	 * Get the size of stored items.
	 */
	public int size() {
		return this.mArray.size();
	}
	
	public int getMaximumSize() {
		return this.mMaxSize;
	}
	
	public int getRemoveBlockSize() {
		return this.mRemoveBlockSize;
	}
	
	public void clear() {
		this.mArray.clear();
		this.mMap.clear();
	}
	
	protected void setRemoveBlockSize(int pRemoveBlockSize) throws IllegalArgumentException {
		this.mRemoveBlockSize = pRemoveBlockSize;
		if (this.mRemoveBlockSize >= this.mMaxSize) {
			throw new IllegalArgumentException("SmartListViewCache: RemoveBlockSize cannot be bigger than the maximum size of the map");
		}
	}
}
