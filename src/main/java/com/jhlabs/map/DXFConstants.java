/*
 * Holds two separate number sets: section ids 0 to 3, which DxfSECTION stores after reading a
 * section name, and DXF group codes, which each entity's setGroup switch matches against a group's
 * tag. Several names share one code (40, 72, 73, 3 and 6), so one switch can use only one name of
 * each pair as a case label.
 */
package com.jhlabs.map;

public interface DXFConstants {
	public final static int HEADER = 0;
	public final static int TABLES = 1;
	public final static int BLOCKS = 2;
	public final static int ENTITIES = 3;
    
	public final static int ENTITY = 0;
	public final static int PRIMARY_TEXT = 1;
	public final static int NAME = 2;
    public final static int DESCRIPTIVE_TEXT = 3;
	public final static int ENTITY_HANDLE = 5; 
	public final static int LINE_TYPE = 6;
	public final static int TEXT_STYLE_NAME = 7;
	public final static int LAYER_NAME = 8;
	/**
	 * Second-point codes add one to these, as X2 = 11 and Y2 = 21.
	 */
	public final static int X = 10;
	public final static int Y = 20;
	public final static int Z = 30;
	public static final int TEXT_SIZE = 40;
	public final static int ANGLE = 50;
	public final static int ATTRIBUTE_FLAGS = 70;
	public final static int PATTERN_LENGTH = 40;
	public final static int ALIGNMENT_CODE = 72;
	public final static int NUM_DASH_LENGTH = 73;
	public final static int DASH_LENGTH = 49;
    public static final int TEXT_GENERATION_FLAGS = 71;
    public static final int WIDTH_FACTOR = 41;
    public static final int FONT_NAME = 3;
    public static final int COLOR_NUMBER = 62;
    public static final int LINETYPE_NAME = 6;
    public static final int X2 = 11;
    public static final int Y2 = 21;
    public static final int ZSCALE = 32;
    public static final int HORIZONTAL_JUSTIFICATION = 72;
    public static final int VERTICAL_JUSTIFICATION = 73;

}
