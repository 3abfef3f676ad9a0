/*
 * Collects one text style table entry: its name, text height, width factor and an angle converted
 * from degrees to radians.
 */
package com.jhlabs.map.io;

class DxfSTYLE extends DxfEntity {

	String name;
	double textSize;
	double angle;
    double widthFactor;
    
	public void setGroup(int tag, int value) {
		switch (tag) {
            default:
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			case NAME:
				name = value;
                break;
		}
	}

	/**
	 * Only codes 40, 50 and 41 are kept; other codes leave the fields unchanged.
	 */
	public void setGroup(int tag, double value) {
		switch (tag) {
        	case TEXT_SIZE :
    	        textSize = value;
				break;
            case ANGLE:
                angle = Math.toRadians(value);
                break;
            case WIDTH_FACTOR:
                widthFactor = value;
                break;
		}
	}
}
