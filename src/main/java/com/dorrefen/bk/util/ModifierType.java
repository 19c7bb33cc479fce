/*
 * Links numeric modifier codes to enum constants and icon drawables, and keeps a static
 * SparseArray for reverse lookup by code.
 */
package com.dorrefen.bk.util;

import android.util.SparseArray;

import com.dorrefen.bk.R;

public enum ModifierType
{
	/**
	 * Codes 1000 to 1009 and 1, 3, 4, 5, 6 are all distinct, so each key in enumMap holds one
	 * constant; several constants share an icon.
	 */
	UNIT_OFFENSE(1000,R.drawable.modifier_icon_4),
	UNIT_DEFENSE(1001,R.drawable.transit_defense),
	RESOURCE_PRODUCTION(1002,R.drawable.modifier_icon_3),
	INFANTRY_OFFENSE(1003,R.drawable.modifier_icon_4),
	ARTILLERY_OFFENSE(1004,R.drawable.modifier_icon_4),
	CAVALRY_OFFENSE(1005,R.drawable.modifier_icon_4),
	INFANTRY_DEFENSE(1006,R.drawable.transit_defense),
	ARTILLERY_DEFENSE(1007,R.drawable.transit_defense),
	CAVALRY_DEFENSE(1008,R.drawable.transit_defense),
	MOVEMENT_SPEED(1009,R.drawable.modifier_icon_6),
	MODIFIER_BUILDSPEED(1, R.drawable.modifier_icon_1),
	MODIFIER_RESOURCE_PRODUCTION(3, R.drawable.modifier_icon_3),
	MODIFIER_BATTLE_OFFENSE(4, R.drawable.modifier_icon_4),
	MODIFIER_BATTLE_DEFENSE(5, R.drawable.modifier_icon_5),
	MODIFIER_MOVEMENT_SPEED(6, R.drawable.modifier_icon_6);

	public int value;
	public int iconId;
	private ModifierType(int value, int iconId)
	{
		this.value = value;
		this.iconId = iconId;
	}
	
	/**
	 * Filled in the static block after all constants exist; a repeated code would overwrite the
	 * earlier constant.
	 */
	static SparseArray<ModifierType> enumMap = new SparseArray<ModifierType>();
    static
    {
    	for (ModifierType type : ModifierType.values())
    	{
    			enumMap.put(type.value, type);
    	}
    }
    
    /**
     * Overloads the generated valueOf(String); returns null for a code not in the table, as
     * SparseArray.get does for a missing key.
     */
    public static ModifierType valueOf(int key)
    {
    	return enumMap.get(key);
    }
	
}
