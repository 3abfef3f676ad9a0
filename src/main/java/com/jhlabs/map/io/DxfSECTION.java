/*
 * Converts the finished entities of an ENTITIES section into map features, each styled by its
 * layer's style or the map default and dropped when that style is not visible. An INSERT is
 * expanded by passing the named block's stored entities back through addEntity under an affine
 * transform, while a set of blocks in progress stops a block from expanding inside itself. In
 * other sections addEntity only checks for the end marker, and section keeps 0, the HEADER value,
 * for any name it does not recognise.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.geom.Contour;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

class DxfSECTION extends DxfEntity {

	/**
	 * The name group must arrive before the first child, since children are converted as they are
	 * added.
	 */
	int section;
	/**
	 * add fails for a block already in the set, which stops an insert from expanding its own block
	 * again.
	 */
	private final Set expandingBlocks = new HashSet();
	/** Places the entities of the blocks being expanded; null outside blocks */
	private AffineTransform insertTransform;

	/**
	 * Inside a block, each insert gets its own copy of the feature, moved to the insert's place.
	 */
	private void addFeature(Feature feature) {
		if (insertTransform != null) {
			feature = (Feature)feature.clone();
			feature.transform(insertTransform, 0);
		}
		context.layer.addFeature(feature);
	}

    public boolean isContainer() {
        return true;
    }

	public void setGroup(int tag, String value) {
		switch(tag) {
			case NAME:
				if (value.equals("HEADER"))
					section = HEADER;
				else if (value.equals("TABLES"))
					section = TABLES;
				else if (value.equals("BLOCKS"))
					section = BLOCKS;
				else if (value.equals("ENTITIES"))
					section = ENTITIES;
				break;
		}
	}

	public boolean addEntity(DxfEntity entity) {
        // Children of TABLES, BLOCKS or HEADER sections fall through to the end-marker check.
        if (section == ENTITIES) {
            if (entity instanceof DxfPOLYLINE) {
    	        DxfPOLYLINE polyEntity = (DxfPOLYLINE)entity;
    	        // addEntity is called only when the next group 0 arrives, so every group of the
    	        // entity has been applied by now.
    	        FeatureStyle style = polyEntity.layerName != null ? 
    	            context.map.getStyle(polyEntity.layerName) : 
    	            context.map.getDefaultStyle();
                if (style.isVisible()) {
                    addFeature(new PathFeature(polyEntity.path, style));
                }
    	    } else if (entity instanceof DxfLWPOLYLINE) {
    	        DxfLWPOLYLINE polyEntity = (DxfLWPOLYLINE)entity;
    	        FeatureStyle style = polyEntity.layerName != null ? 
    	            context.map.getStyle(polyEntity.layerName) : 
    	            context.map.getDefaultStyle();
                if (style.isVisible()) {
                    addFeature(new PathFeature(polyEntity.path, style));
                }
    	    } else if (entity instanceof DxfLINE) {
    	        DxfLINE lineEntity = (DxfLINE)entity;
    	        FeatureStyle style = lineEntity.layerName != null ? 
    	            context.map.getStyle(lineEntity.layerName) : 
    	            context.map.getDefaultStyle();
                if (style.isVisible()) {
                    Contour path = new Path();
                    path.moveTo(lineEntity.x1, lineEntity.y1);
                    path.lineTo(lineEntity.x2, lineEntity.y2);
                    addFeature(new PathFeature(path, style));
                }
    	    } else if (entity instanceof DxfSOLID) {
    	        DxfSOLID solidEntity = (DxfSOLID)entity;
    	        FeatureStyle style = solidEntity.layerName != null ? 
    	            context.map.getStyle(solidEntity.layerName) : 
    	            context.map.getDefaultStyle();
                if (style.isVisible()) {
    	            addFeature(new PathFeature(solidEntity.getPath(), style));
                }
    	    } else if (entity instanceof DxfTEXT) {
    	        DxfTEXT textEntity = (DxfTEXT)entity;
    	        FeatureStyle style = textEntity.layerName != null ? 
    	            context.map.getStyle(textEntity.layerName) : 
    	            context.map.getDefaultStyle();
                if (style.isVisible()) {
    	            // Centred and right text is placed at the second alignment point.
    	            boolean atSecond = textEntity.hJust == 1 || textEntity.hJust == 2;
    	            TextFeature text = new TextFeature(textEntity.text, new DPoint(atSecond ? textEntity.x2 : textEntity.x, atSecond ? textEntity.y2 : textEntity.y), style);
                    if (textEntity.hJust == 3) {
                        // path text is not supported; fall back to left justification
                        System.out.println("Path text: " + textEntity.text);
                        textEntity.hJust = 0;
                    }
                    // hJust: 0 = left, 1 = center, otherwise right
                    text.setTextAnchor(textEntity.hJust == 0 ? 3 :
						textEntity.hJust == 1 ? 0 : 7);
    	            text.setTextSize((float)textEntity.textSize);
                    text.setOrientationRadians(-textEntity.angle);
    	            addFeature(text);
                }
    	    } else if (entity instanceof DxfPOINT) {
    	        DxfPOINT pointEntity = (DxfPOINT)entity;
    	        FeatureStyle style = pointEntity.layerName != null ? 
    	            context.map.getStyle(pointEntity.layerName) : 
    	            context.map.getDefaultStyle();
                if (style.isVisible()) {
    	            SymbolFeature feature = new SymbolFeature(new DPoint(pointEntity.x, pointEntity.y), style);
    	            addFeature(feature);
                }
    	    } else if (entity instanceof DxfINSERT) {
    	        DxfINSERT insertEntity = (DxfINSERT)entity;
    	        FeatureStyle style = insertEntity.layerName != null ? 
    	            context.map.getStyle(insertEntity.layerName) : 
    	            context.map.getDefaultStyle();
                if (style.isVisible()) {
                    // findBlock knows only blocks read earlier in the file, so an insert of an
                    // unknown block adds nothing.
                    DxfBLOCK block = context.findBlock(insertEntity.blockName);
                    if (block != null && expandingBlocks.add(block)) {
                        AffineTransform outer = insertTransform;
                        // The transform subtracts the base point, scales, rotates, then moves to
                        // the insert point: with base (10, 0), scale 2, angle 0 and insert (100,
                        // 50), block point (12, 0) becomes (2, 0), then (4, 0), then (104, 50).
                        insertTransform = new AffineTransform();
                        insertTransform.translate(insertEntity.x, insertEntity.y);
                        insertTransform.rotate(insertEntity.angle);
                        insertTransform.scale(insertEntity.xScale, insertEntity.yScale);
                        insertTransform.translate(-block.x, -block.y);
                        if (outer != null)
                            insertTransform.preConcatenate(outer);
                        try {
                            for(Enumeration e = block.getEntities(); e.hasMoreElements(); ) {
                                // section is ENTITIES here, so each block entity takes the
                                // branches above and reaches addFeature with the current
                                // transform.
                                addEntity((DxfEntity)e.nextElement());
                            }
                        } finally {
                            // Restoring in finally lets a later sibling insert the same block and
                            // restores the outer transform even if expansion throws.
                            expandingBlocks.remove(block);
                            insertTransform = outer;
                        }
                    }
                }
    	    } else if (entity instanceof DxfLAYER) {
    	        DxfLAYER layerEntity = (DxfLAYER) entity;
                // A style is made only for a layer name the map does not have yet.
                if (context.map.getStyle(layerEntity.name, false) == null) {
    				FeatureStyle style = new FeatureStyle(layerEntity.name);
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
	    }
        // False makes ImportDXF leave this section; during block expansion the result is ignored,
        // so the block's stored end marker has no effect.
        if (entity.isSequenceEnd()) {
            return false;
        }
        return true;
	}
}
