/*
 * Holds one LINE record's end points and layer name, filled group by group as ImportDXF reads
 * them, until DxfSECTION turns it into a map feature.
 */
package com.jhlabs.map.io;

class DxfLINE extends DxfEntity {

	double x1;
	double y1;
	double z1;
	double x2;
	double y2;
	double z2;
	String layerName;

	public void setGroup(int tag, double value) {
		switch (tag) {
			case X:
				x1 = value;
				break;
			case Y:
				y1 = value;
				break;
			case Z:
				z1 = value;
				break;
            // Codes 11, 21 and 31 hold the end point, and 10, 20 and 30 hold the start.
            case X2:
				x2 = value;
                break;
            case Y2:
				y2 = value;
                break;
            case 31:
				z2 = value;
                break;
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			// Without group 8, layerName stays null and DxfSECTION falls back to the map's default
			// style.
			case LAYER_NAME:
				layerName = value;
				break;
		}
	}
}
