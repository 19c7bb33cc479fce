package com.dorrefen.bk.controller.listcontrollers;

/**
 * An entry of an AbstractItemListAdapter: its view type (1 = headline, 2 = footer, others are up
 * to the adapter) and the object it shows. A headline shows the object's toString().
 */
public abstract class AbstractItemListItem {
	private final int type;
	private final Object object;
	
	protected AbstractItemListItem(int type, Object object) {
		this.type = type;
		this.object = object;
	}
	
	public int getType() {
		return this.type;
	}
	
	public Object getObject() {
		return this.object;
	}
}
