package com.jhlabs.map.io;

import com.jhlabs.map.geom.Path;

/**
 * Builds a path from a polyline whose vertices arrive as separate VERTEX children up to the SEQEND
 * marker; the 70 flags set closure.
 */
class DxfPOLYLINE extends DxfEntity {

	Path path = new Path();
	String layerName;

	public void setGroup(int tag, int value) {
		// Bit 1 of the polyline flags marks a closed polyline.
		if (tag == ATTRIBUTE_FLAGS)
			path.setClosed((value & 1) != 0);
	}

    public boolean isContainer() {
        return true;
    }

	public boolean addEntity(DxfEntity entity) {
		if (entity.isSequenceEnd()) {
			return false;
	    }
	    else if (entity instanceof DxfVERTEX) {
	       DxfVERTEX vertex = (DxfVERTEX)entity;
	       // Only x and y are used; children that are not vertices are ignored and do not end the
	       // list.
	       path.addPoint(0, vertex.x, vertex.y);
	    }
		return true;
	}
    
	public void setGroup(int tag, String value) {
		switch (tag) {
			case LAYER_NAME:
				layerName = value;
				break;
		}
	}
}
