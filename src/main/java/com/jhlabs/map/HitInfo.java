/*
 * Mutable holder for a part index, a handle index and a flag for dragging in screen space.
 */
package com.jhlabs.map;

public class HitInfo {
	public int part;

	public int handle;

	public boolean dragInScreenSpace = false;

	public HitInfo(int part, int handle) {
		this.part = part;
		this.handle = handle;
	}
}
