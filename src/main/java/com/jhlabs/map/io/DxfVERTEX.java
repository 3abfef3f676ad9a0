/*
 * One polyline vertex; DxfPOLYLINE appends its x and y and leaves z unused.
 */
package com.jhlabs.map.io;

class DxfVERTEX extends DxfEntity {

	double x;
	double y;
	double z;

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
}
