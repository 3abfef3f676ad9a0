/*
 * Collects one layer table entry, its name, colour number and line type name, from which DxfEntity
 * and DxfSECTION build a map style when the entry is added.
 */
package com.jhlabs.map.io;

class DxfLAYER extends DxfEntity {

	String name;
	int color;
	String linetypeName;
    
    public void setGroup(int tag, int value) {
		switch (tag) {
            case COLOR_NUMBER:      // Color Number
                color = value;
                break;
		}
    }

	public void setGroup(int tag, String value) {
		switch (tag) {
			case NAME:
				name = value;
                break;
            case LINETYPE_NAME:
				linetypeName = value;
                break;
		}
	}
}
