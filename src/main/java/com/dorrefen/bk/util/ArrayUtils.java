package com.dorrefen.bk.util;

import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Helpers for int arrays and SparseIntArrays.
 */
public class ArrayUtils {

	public interface IntComparator {
		int compare(int x, int y);
	}

	/**
	 * Sorts pArray in place. The sort is stable: equal values keep their order.
	 */
	public static void sort(int[] pArray, final IntComparator pComparator) {
		Integer[] boxed = new Integer[pArray.length];
		for (int i = 0; i < pArray.length; i++) {
			boxed[i] = pArray[i];
		}
		Arrays.sort(boxed, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return pComparator.compare(lhs, rhs);
			}
		});
		for (int i = 0; i < pArray.length; i++) {
			pArray[i] = boxed[i];
		}
	}

	/**
	 * Index of the first occurrence of pValue in pArray, or -1 if it is not there.
	 */
	public static int indexOf(int[] pArray, int pValue) {
		for (int i = 0; i < pArray.length; i++) {
			if (pArray[i] == pValue) {
				return i;
			}
		}
		return -1;
	}

	public static SparseIntArray copySparseIntArray(SparseIntArray pArray) {
		return pArray.clone();
	}
}
