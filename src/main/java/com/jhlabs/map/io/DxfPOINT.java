/*
 * Holds one point entity's position and layer; DxfSECTION places a symbol feature at its x and y
 * in that layer's style.
 */
package com.jhlabs.map.io;

class DxfPOINT extends DxfEntity {

	double x;
	double y;
	double z;
	String layerName;
    String text;
    String textStyle;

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
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			case LAYER_NAME:
				layerName = value;
				break;
		}
	}
}
