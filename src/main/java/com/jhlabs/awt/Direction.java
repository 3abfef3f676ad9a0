package com.jhlabs.awt;

/**
 * The compass directions used to place one thing within another; CENTER is the default.
 */
public interface Direction {
	public final static int CENTER = 0;
	public final static int NORTH = 1;
	public final static int NORTH_EAST = 2;
	public final static int EAST = 3;
	public final static int SOUTH_EAST = 4;
	public final static int SOUTH = 5;
	public final static int SOUTH_WEST = 6;
	public final static int WEST = 7;
	public final static int NORTH_WEST = 8;
}
