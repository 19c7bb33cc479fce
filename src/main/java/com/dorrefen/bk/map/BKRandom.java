/*
 * Lazily shared pseudo random generator whose int state is seeded from clock millis times 1000 and
 * scrambled by fixed shift, xor and add steps on each call.
 */
package com.dorrefen.bk.map;

import java.util.Calendar;

/**
 * Pseudo random number generator.
 *
 */
public class BKRandom {

	private static BKRandom myInstance;

	public static BKRandom sharedRandom() {
		if (myInstance == null) {
			myInstance = new BKRandom();
		}
		return myInstance;
	}

	private int seed;

	public BKRandom() {
		// paar Vorinitializierungen fuer den Random
		long random = Calendar.getInstance().getTimeInMillis();
		random *= 1000;
		setSeed(random);
	};

	public void setSeed(long aSeed) {
		seed = (int) aSeed;
	}

	public int next(int aBits) {
		seed += (seed << 12) + 2127912214;
		seed ^= 3345072700L ^ (seed >> 19);
		seed += (seed << 5) + 374761393;
		seed = (seed - 744332180) ^ (seed << 9);
		seed += (seed << 3) - 42973499;
		seed ^= 0xb55a4f09 ^ (seed >> 16);
		// The mask clears the sign bit, so next(32) is never negative.
		return (seed >>> (32 - aBits)) & 0x7FFFFFFF;
	}

	public int nextInt(int aMax) {
		// The result lies in 0 to aMax - 1 for positive aMax.
		return next(32) % aMax;
	}
}
