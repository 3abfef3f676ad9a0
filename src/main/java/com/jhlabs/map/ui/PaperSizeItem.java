package com.jhlabs.map.ui;

/**
 * A named paper size in points (1/72 inch), an entry of PaperSizeCombo.
 */
public class PaperSizeItem {
	public int width;
	public int height;
	public String name;

	public PaperSizeItem(int width, int height, String name) {
		this.width = width;
		this.height = height;
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
