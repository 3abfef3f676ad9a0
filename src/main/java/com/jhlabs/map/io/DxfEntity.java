/*
 * Base for every entity ImportDXF builds: setGroup receives each group already parsed as an int,
 * double or string by its code and ignores it here, and addEntity receives each finished child of
 * a container. Layer and line type entries become map styles and cached strokes as they are added,
 * and a sequence end marker returns false, which ends the container's read.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.DXFConstants;
import com.jhlabs.map.FeatureStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Hashtable;

class DxfEntity implements DXFConstants {

	String type;
	protected ImportDXF context;

	public DxfEntity() {
	}

	public DxfEntity(String type) {
		this.type = type;
	}

	public String toString() {
		return (type != null ? type : getClass().getName());
	}

	public void setContext(ImportDXF context) {
		this.context = context;
	}

    public void setGroup(int tag, int value) {
    }

    public void setGroup(int tag, double value) {
    }

    public void setGroup(int tag, String value) {
    }

    public boolean isContainer() {
        return false;
    }

	public boolean isSequenceEnd() {
		return false;
	}

	public boolean addEntity(DxfEntity entity) {
        if (entity instanceof DxfLAYER) {
            DxfLAYER layerEntity = (DxfLAYER) entity;
            if (context.map.getStyle(layerEntity.name, false) == null) {
				FeatureStyle style = new FeatureStyle(layerEntity.name);
				// The colour number's absolute value picks one of the nine colours by remainder:
				// colour 11 gives index 2, and colour -3 gives index 3.
				style.strokeColor = colors[Math.abs(layerEntity.color) % colors.length];
				style.setStroke(layerEntity.linetypeName == null ? null : (BasicStroke)lineTypes.get(layerEntity.linetypeName));
				style.setDescription(layerEntity.name);
				context.map.addStyle(style);
            }
        } else if (entity instanceof DxfLTYPE) {
            DxfLTYPE ltype = (DxfLTYPE)entity;
            BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, ltype.dashes, 0);
            lineTypes.put(ltype.name, stroke);
        }
        if (entity.isSequenceEnd()) {
            return false;
        }
        return true;
	}
    
    static Color[] colors = {
        Color.black,
        Color.darkGray,
        Color.yellow.darker(),
        Color.green.darker(),
        Color.blue.brighter(),
        Color.gray,
        Color.gray,
        Color.darkGray,
        Color.green,
    };
    
    /**
     * Static, so a layer finds only line types added before it, by this import or any earlier one.
     */
    static Hashtable lineTypes = new Hashtable();
 }
