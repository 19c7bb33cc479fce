/*
 * Generic read and write holder for a single value of type T.
 */
package com.dorrefen.bk.ui.common.datasource;

public interface IPersistentValue<T> {
	
	public T getValue();
	public void setValue(T pValue);
}
