package jh.collections;

import java.util.Arrays;

/**
 * Sorts the first n elements of an array into ascending order of a Comparer.
 */
public class Quicksort {
	public static void sort(Object[] a, int n, Comparer c) {
		Arrays.sort(a, 0, n, c::compare);
	}
}
