/*
 * Declares a creation callback and an update callback receiving another instance.
 */
package com.dorrefen.engine.parsing;

public interface IParseableObject
{
	public void onCreate();
	
	public void onUpdate(IParseableObject pObject);
}
