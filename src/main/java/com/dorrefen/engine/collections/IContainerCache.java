/*
 * Minimal cache contract: store a value by key, look it up.
 */
package com.dorrefen.engine.collections;

public interface IContainerCache<K, V> {
	public void put(K pKey, V pValue);
	public V get(K pKey);
}
