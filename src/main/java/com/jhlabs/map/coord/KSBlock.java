/*
 * Holds four integers given at construction and prints them as "Block: " followed by l, b, r and t
 * separated by commas.
 */
package com.jhlabs.map.coord;

class KSBlock {
	int l, b, r, t;
	public KSBlock(int l, int b, int r, int t) {
		this.l = l;
		this.b = b;
		this.r = r;
		this.t = t;
	}
	public String toString() {
		return new StringBuffer("Block: ")
			.append(l)
			.append(",")
			.append(b)
			.append(",")
			.append(r)
			.append(",")
			.append(t)
			.toString();
	}
}
