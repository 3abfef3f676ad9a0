/*
 * Holds one single-line text entity: first and second alignment points, height, angle in radians,
 * justification codes, layer, style name and the string, which DxfSECTION turns into a text
 * feature.
 */
package com.jhlabs.map.io;

class DxfTEXT extends DxfEntity {

    double x;
	double y;
	double z;
    double x2;
	double y2;
	double z2;
	/**
	 * Stays 1.0 when the entity has no 40 group.
	 */
	double textSize = 1.0;
	double angle;
	int hJust;
    int vJust;
	String layerName;
    String text;
    String textStyle;

	public void setGroup(int tag, int value) {
		switch (tag) {
            case HORIZONTAL_JUSTIFICATION:
                hJust = value;
                break;
            case VERTICAL_JUSTIFICATION:
                vJust = value;
                break;
		}
	}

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
            case X2:
				x2 = value;
                break;
            case Y2:
				y2 = value;
                break;
            // Code 31 is the z of the second alignment point, beside X2 and Y2.
            case 31:
				z2 = value;
                break;
        	case TEXT_SIZE :
    	        textSize = value;
				break;
            case ANGLE:
                angle = Math.toRadians(value);
                break;
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			case LAYER_NAME:
				layerName = value;
				break;
            case PRIMARY_TEXT:          // Primary Text value
                text = value;
                break;
            case TEXT_STYLE_NAME:
                textStyle = value;
                break;
		}
	}
}
