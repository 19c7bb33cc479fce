/*
 * Lists the three battle sides with int codes 0 to 2 and maps codes back to constants.
 */
package com.dorrefen.bk.model;

public enum BattleType {
	HABITAT(0), EXTERNAL_DEFENSE(1), ATTACKER(2);
	private static final BattleType[] map = { HABITAT, EXTERNAL_DEFENSE, ATTACKER };

	private int type;

	BattleType(int type) {
		this.type = type;
	}

	public int toInt() {
		return type;
	}

	public static BattleType valueOf(int ord) {
		try {
			// Codes equal array positions, so 3 or -1 raises IllegalArgumentException.
			return map[ord];
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException("there is no battle value with ordinal " + ord);
		}
	}

}
