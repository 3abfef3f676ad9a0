/*
 * Drags the map's selected features by the pointer offset. During the drag each feature previews
 * the translation through interactiveTransform, and on release a single TransformTask is handed to
 * the map document. Holding Control limits the move to the larger of the horizontal and vertical
 * offsets. hitInfo is created on the first drag start and reused by both the preview and the task.
 */
package com.jhlabs.map.tool;

import com.jhlabs.map.Feature;
import com.jhlabs.map.HitInfo;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.Tool;
import com.jhlabs.map.TransformTask;
import com.jhlabs.map.Unit;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Enumeration;

public class MoveTool extends Tool {
	protected HitInfo hitInfo;

	public MoveTool() {
	}

	public boolean doStartDrag() {
		Layer layer = view.getMap().getActiveLayer();
		// Unlike DrawingTool, a failed check returns silently, and read-only views and non-feature
		// layers are not checked here.
		if ( layer == null || layer.isLocked() || layer.isOnline() )
			return false;
		if ( hitInfo == null )
			hitInfo = new HitInfo( 0, 1 );
		createGraphics();
		return true;
	}

	public void doDrag( boolean erase ) {
		// When erasing without XOR drawing, the full view area is restored instead of undoing each
		// feature's preview.
		if ( useXorDrawing || erase == false ) {
			if ( event.isControlDown() )
				constrainHV();
			Point2D.Double start = getStartPoint();
			Point2D.Double end = getCurrentPoint();
			AffineTransform t = getTransform( start, end );

			for ( Enumeration e = view.getMap().selectedObjects(); e.hasMoreElements(); ) {
				Feature feature = (Feature) e.nextElement();
				feature.interactiveTransform( graphics, view, t, hitInfo, currX - startX, currY - startY );
			}
		} else {
			Dimension size = view.getViewSize();
			restoreArea( 0, 0, size.width, size.height );
		}
	}

	public void doEndDrag() {
		if ( event.isControlDown() )
			constrainHV();
		Point2D.Double start = getStartPoint();
		Point2D.Double end = getCurrentPoint();
		// The drag graphics are disposed before the task runs.
		if ( graphics != null ) {
			graphics.dispose();
			graphics = null;
		}
		doTransform( start, end );
	}

	protected void doTransform( Point2D.Double start, Point2D.Double end ) {
		// A click without movement creates no task.
		if ( dragged ) {
			Map map = view.getMap();
			AffineTransform t = getTransform( start, end );
			view.getMapDocument().doTask( new TransformTask( map, view, t, hitInfo, currX - startX, currY - startY ) );
		}
	}

	protected AffineTransform getTransform( Point2D.Double start, Point2D.Double end ) {
		// tx and ty are start minus end, so the translation is their negation: from (10,5) to
		// (13,1) gives tx=-3 and ty=4, and a shift of (+3,-4).
		double tx = start.x - end.x;
		double ty = start.y - end.y;
		// With Control, the smaller component is zeroed; for tx=-3 and ty=4 only ty is kept.
		if ( event.isControlDown() ) {
			if ( Math.abs( tx ) > Math.abs( ty ) )
				ty = 0;
			else
				tx = 0;
		}
		Unit units = view.getMap().getUnits();
		// The message shows start minus end, which is the negation of the shift applied.
		view.showMessage( "Distance: x=" + units.format( tx ) + ", y=" + units.format( ty ) );

		AffineTransform t = new AffineTransform();
		t.setToTranslation( -tx, -ty );
		return t;
	}

	public String getToolTipText() {
		return "Move tool";
	}
}
