/*
 * A growable int array that doubles its capacity, starting at 16, whenever it is full; toArray
 * returns a copy trimmed to the size.
 */
package com.jhlabs.util;

/**
 * A growable array of ints.
 */
public class IntVector {
	private int[] data = new int[16];
	private int size;

	public void addElement(int n) {
		if (size == data.length) {
			int[] d = new int[size * 2];
			System.arraycopy(data, 0, d, 0, size);
			data = d;
		}
		data[size++] = n;
	}

	public int[] toArray() {
		int[] a = new int[size];
		System.arraycopy(data, 0, a, 0, size);
		return a;
	}
}
