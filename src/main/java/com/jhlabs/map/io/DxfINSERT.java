/*
 * Holds one block placement: insertion point, per-axis scale and rotation in radians, which
 * DxfSECTION turns into a transform for the named block's entities.
 */
package com.jhlabs.map.io;

class DxfINSERT extends DxfEntity {

    double x;
	double y;
	double z;
    /**
     * Scales start at 1, so an insert with no 41 or 42 group keeps the block's size.
     */
    double xScale = 1;
	double yScale = 1;
	double angle;
	String blockName;
    String layerName;

	public void setGroup(int tag, double value) {
		switch (tag) {
			case X:
				x = value;
				break;
			case Y:
				y = value;
				break;
			case Z:
				z = value;
				break;
			case 41: // X scale factor
				xScale = value;
				break;
			case 42: // Y scale factor
				yScale = value;
				break;
			case ANGLE:
				angle = Math.toRadians(value);
				break;
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			case NAME:
				blockName = value;
                break;
			case LAYER_NAME:
				layerName = value;
				break;
		}
	}
}
