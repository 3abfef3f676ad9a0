package com.jhlabs.awt;

import java.awt.Rectangle;

/**
 * Places a rectangle within a cell according to a Direction.
 */
public class Alignment implements Direction {
	/**
	 * Moves r (keeping its size) to the side or corner of cell given by alignment, or to its
	 * centre, at least margin in from the cell's edges.
	 */
	public static void alignInCell(Rectangle r, Rectangle cell, int alignment, int margin) {
		int left = cell.x + margin;
		int right = cell.x + cell.width - margin - r.width;
		int top = cell.y + margin;
		int bottom = cell.y + cell.height - margin - r.height;
		switch (alignment) {
		case NORTH_WEST: case WEST: case SOUTH_WEST:
			r.x = left;
			break;
		case NORTH_EAST: case EAST: case SOUTH_EAST:
			r.x = right;
			break;
		default:
			r.x = cell.x + (cell.width - r.width) / 2;
		}
		switch (alignment) {
		case NORTH_WEST: case NORTH: case NORTH_EAST:
			r.y = top;
			break;
		case SOUTH_WEST: case SOUTH: case SOUTH_EAST:
			r.y = bottom;
			break;
		default:
			r.y = cell.y + (cell.height - r.height) / 2;
		}
	}
}
