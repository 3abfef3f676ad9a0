/*
 * Records a block definition for later INSERT expansion: its own groups give the name and base
 * point, and every child entity read inside it is kept in order.
 */
package com.jhlabs.map.io;

import java.util.Enumeration;
import java.util.Vector;

class DxfBLOCK extends DxfEntity {

	private Vector block = new Vector();
	
	/** Name of Block */
	String blockName;
	/** Base point, which an INSERT places at its own point */
	double x, y;

	public void setGroup(int tag, double value) {
		switch (tag) {
			case X:
				x = value;
				break;
			case Y:
				y = value;
				break;
		}
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
				case NAME:
					blockName = value;
				break;
		}
	}

    public boolean isContainer() {
        return true;
    }

	/**
	 * The end marker is stored too, and the false result makes ImportDXF stop reading this block's
	 * children.
	 */
	public boolean addEntity(DxfEntity entity) {
	    block.add(entity);
        if (entity.isSequenceEnd()) {
            return false;
        }
        return true;
	}
	
	public Enumeration getEntities() {
		return block.elements();
	}
}
