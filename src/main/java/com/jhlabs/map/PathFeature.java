package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DTransform;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.GeometryUtils;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.proj.AzimuthalProjection;
import com.jhlabs.map.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A Feature representing a path, a set of line segments.
 * Used to represent polygons and polylines.
 */
public class PathFeature extends BasicFeature {
	
	static final long serialVersionUID = 2663810637774627722L;

	public PathFeature() {
	}

	public PathFeature( Geometry geom, FeatureStyle style ) {
		super( geom, style );
	}

	/* Paint method used by MultiFeature */

	public void paint( Graphics2D g, MapPainter view, Color overrideColor ) {
		paint( g, view, getStyle(), overrideColor );
	}

	/**
	 * Nothing is drawn when the style has neither stroke nor fill paint. Non-Path geometry skips
	 * the wrap check. A world-map path that crosses the edge is painted twice, once clipped to
	 * each side.
	 */
	public void paint( Graphics2D g, MapPainter view, FeatureStyle style, Color overrideColor ) {
		// Paint the feature.
		if ( style.getStrokePaint() == null && style.getFillPaint() == null ) {
			return;
		}
		if ( geometry == null || !( geometry instanceof Path ) ) {
			paintPath( g, geometry, view, style, overrideColor );
			return;
		}
		Path path = (Path)geometry;
		Projection projection = view.getProjection();

		// On world maps we check whether the path crosses the wrap-around line.
		// Otherwise, we paint normally.

		if( !view.isWorldMap() || projection instanceof AzimuthalProjection ) {
			// Just paint the path.
			paintPath( g, path, view, style, overrideColor );
			return;
		}
		
		// Path x values are compared in degrees, so the central longitude is converted from
		// radians to match. Subtracting lon0 puts the map edge at ±180.
		double lon0 = Math.toDegrees( projection.getProjectionLongitude() );
		int start = wrapPoint( path, lon0 );

		// If no wrapping, just paint the path.
		if ( start == -1 ) {
			paintPath( g, path, view, style, overrideColor );
			return;
		}

		// Paint both left and right paths.
		Path left = leftPath( path, start, lon0 );
		paintPath( g, left, view, style, overrideColor );

		Path right = rightPath( path, start, lon0 );
		paintPath( g, right, view, style, overrideColor );
	}
	
	public void paintPath( Graphics2D g, Shape path, MapPainter view, Color lColor, Color fColor, Stroke s )
	{
	    Projection projection = view.getProjection();
	    Shape gp = projection.projectPath( path, transform, view, true );
	    if ( gp == null ) return;

        if ( isClosed() && fColor != null )
        {
        	g.setPaint( fColor );
        	g.fill( gp );
        }
        
        if ( lColor != null ) {
            g.setStroke( s );
            g.setPaint( lColor );
	        g.draw( gp );
	    }
	}

	/**
	 * Fill is painted before stroke so the outline stays on top. overrideColor replaces only the
	 * stroke paint, never the fill. Stroke width follows the view's pixel scale.
	 */
	public void paintPath( Graphics2D g, Shape path, MapPainter view, FeatureStyle style, Color overrideColor )
	{
	    Projection projection = view.getProjection();
	    Shape gp = projection.projectPath( path, transform, view, true );
	    // A null projected shape means nothing to draw.
	    if ( gp == null ) return;

        Paint paint = style.getFillPaint();
        if ( isClosed() && paint != null )
        {
        	g.setPaint( paint );
        	g.fill( gp );
        }
        
        paint = style.getStrokePaint();
        if ( paint != null ) {
            Stroke bs = style.getStroke( view.getPixelScale() );
            g.setStroke( bs );
            if ( overrideColor != null ) {
                g.setPaint( overrideColor );
            }
            else {
                g.setPaint( paint );
            }
	        g.draw( gp );
	    }
	}
	/**
	 * A jump of more than 112.5 degrees between neighbouring normalized longitudes counts as
	 * crossing the map edge. For example, 170 and -175 differ by 345 and wrap, while 10 and -100
	 * differ by 110 and do not.
	 */
	public boolean wrapAround( double x1, double x2 )
	{
		return Math.abs( x1-x2 ) > 112.5;
	}
	
	/**
	 * Maps an angle into [-180, 180] by whole turns, e.g. 190 becomes -170 and -540 becomes -180.
	 * Exactly ±180 is kept. Infinite input is rejected because subtracting 360 from infinity would
	 * never leave the loop.
	 */
	public static double normalizeLongitude( double angle ) {
		if ( Double.isInfinite(angle) || Double.isNaN(angle)) {
			throw new IllegalArgumentException("Infinite longitude");
		}
		while ( angle > 180.0d  ) {
			angle -= 360.0d;
		}
		while ( angle < -180.0d  ) {
			angle += 360.0d;
		}
		return angle;
	}

	/**
	 * Determine whether we are near the wrap-around point.
	 * If we are, we should return the index of the point just
	 * before the jump.
	 */
	
	public int wrapPoint( Path path, double lon0 )
	{
		// Reads xpoints[0] unconditionally, so the path needs at least one point. Returns -1 when
		// no neighbouring pair wraps, which includes a one-point path.
		double lastx = normalizeLongitude( path.xpoints[0] - lon0 );
		boolean visible = true;
		
		for ( int i = 1; i < path.npoints; i++ ) {
			double x = normalizeLongitude( path.xpoints[i] - lon0 );
			if ( wrapAround( x, lastx ) ) {
				return i-1;
			}
			lastx = x;
		}
		
		return -1;
	}
	
	public Path leftPath( Path path, int start, double lon0 )
	{
		Path newPath = new Path();
		boolean visible = true;
		
		double lastx = normalizeLongitude( path.xpoints[start] - lon0 );
		// The edge is pulled 0.0001 degree inside the seam so it projects on the left side. With
		// lon0 = 30 this is -149.9999.
		double left = normalizeLongitude( -180 + lon0 + 0.0001 );
		// If the vertex before the jump lies east of the centre, start one vertex later, so
		// drawing begins on the west side where visible is true.
		if ( lastx >= 0.0 ) {
			lastx = normalizeLongitude( path.xpoints[++start] - lon0 );
		}
		newPath.moveTo( path.xpoints[start], path.ypoints[start] );
				
		for ( int i = 1; i < path.npoints; i++ ) {
			// Visits every vertex once, cyclically, beginning after start.
			int j = ( start + i ) % path.npoints;
			double x = normalizeLongitude( path.xpoints[j] - lon0 );
			double y = path.ypoints[j];
			
			// At each crossing, draw to the edge at the new vertex's latitude and switch sides.
			// Vertices on the far side are then pinned to the edge, so that half collapses onto
			// the edge line. A vertex that starts a contour starts a new piece, except the first
			// vertex of a closed path, which the closing edge reaches.
			if ( wrapAround( x, lastx )) {
				newPath.lineTo( left, y );
				visible = !visible;
			}
			if ( path.isContourStart(j) && ( j > 0 || !path.isClosed() ) ) {
				newPath.moveTo( visible ? path.xpoints[j] : left, y );
			}
			else {
				newPath.lineTo( visible ? path.xpoints[j] : left, y );
			}
			
			lastx = x;
		}	
		return newPath;
	}
	
	public Path rightPath( Path path, int start, double lon0 )
	{
		Path newPath = new Path();
		boolean visible = true;
		
		double lastx = normalizeLongitude( path.xpoints[start] - lon0 );
		// The mirror of the left edge: with lon0 = 30 this normalizes to -150.0001, just east of
		// the seam, while the left edge is -149.9999.
		double right = normalizeLongitude( 180 + lon0 - 0.0001 );
		if ( lastx < 0.0 ) {
			lastx = normalizeLongitude( path.xpoints[++start] - lon0 );
		}
		newPath.moveTo( path.xpoints[start], path.ypoints[start] );
				
		for ( int i = 1; i < path.npoints; i++ ) {
			int j = ( start + i ) % path.npoints;
			double x = normalizeLongitude( path.xpoints[j] - lon0 );
			double y = path.ypoints[j];
			
			if ( wrapAround( x, lastx )) {
				newPath.lineTo( right, y );
				visible = !visible;
			}
			if ( path.isContourStart(j) && ( j > 0 || !path.isClosed() ) ) {
				newPath.moveTo( visible ? path.xpoints[j] : right, y );
			}
			else {
				newPath.lineTo( visible ? path.xpoints[j] : right, y );
			}
			
			lastx = x;
		}	
		return newPath;
	}
	
	public void setClosed( boolean closed ) {
		if ( geometry instanceof Path ) {
			((Path)geometry).setClosed( closed );
		}
	}
	
	/**
	 * Non-Path geometry always counts as closed, so paintPath fills it whenever a fill paint is
	 * set.
	 */
	public boolean isClosed() {
		if ( geometry instanceof Path ) {
			return ((Path)geometry).isClosed();
		}
		return true;
	}

	/**
	 * Highlights the geometry point, and vertices if it is a path.
	 */

	public void highlight( Graphics2D g, MapPainter view ) {
		if ( geometry instanceof Path )
		{
			highlightPath( g, view );
			return;
		}

		paintPath( g, geometry, view, view.getSelectionColor(), null, new BasicStroke() );

		DPoint p = new DPoint( 0, 0 );

		int count = geometry.getNumHandles();

		for ( int i = 0; i < count; i++ ) {
			p = geometry.getHandlePoint( i );
			if ( transform != null ) {
				transform.transform( p, p );
			}
			view.transform( p, p );
			// A 5x5 square offset by 2 is centred on the handle pixel.
			g.fillRect( (int)p.x - 2, (int)p.y - 2, 5, 5 );
		}
	}

	/**
	 * The Path method is very similar to the Feature method,
	 * except that we highlight only the vertices.
	 */

	public void highlightPath( Graphics2D g, MapPainter view )
	{
		double lastX = 0;
		double lastY = 0;
		DTransform t = view.getViewTransform();
		Path path = (Path)geometry;

		Color selColor = view.getSelectionColor();
		
		paintPath( g, path, view, selColor, null, new BasicStroke() );

		int count = path.npoints;
		Point2D.Double p = new DPoint();

		for ( int i = 0; i < count; i++ ) {
			boolean selected;
			int type = path.getHandleType(i);
			p.x = path.xpoints[i];
			p.y = path.ypoints[i];
			t.transform( p, p );
			selected = path.isSelected( i );
			// Every handle type other than 0 is drawn round.
			GrabHandle.drawHandle( (int)p.x, (int)p.y, g, type == 0 ? GrabHandle.SQUARE : GrabHandle.ROUND, selected );
			lastX = p.x;
			lastY = p.y;
		}
	}
	
	/**
	 * Draws the outline of the feature as it would look after applying
	 * the transform t, either to the given handle or, if handle is 0,
	 * to the whole feature.
	 */
	public void ghost(Graphics2D g, MapPainter view, AffineTransform t, int handle) {
		Projection projection = view.getProjection();
		if ( geometry instanceof Path ) {
			Path path = (Path)geometry;
			// Only selected vertices move, and they move on a clone, so the stored path is
			// unchanged while ghosting.
			if ( path.countSelectedPoints() != 0 && handle > 0 ) {
				path = (Path)path.clone();
				path.transformSelected( t );
				Shape gp = projection.projectPath( path, null, view, false );
				if ( gp != null ) {
					g.draw( gp );
				}
			} else {
				Shape gp = projection.projectPath( path, t, view, false );
				if ( gp != null ) {
					g.draw( gp );
				}
			}
		} else if ( handle > 0 ) {
			// Handles are 1-based here, and 0 means the whole feature.
			--handle;
			DPoint p = geometry.getHandlePoint( handle );
			DPoint p2 = new DPoint();
			t.transform( p, p2 );
			geometry.setHandlePoint( handle, p2.x, p2.y );
			Shape gp = projection.projectPath( geometry, null, view, false );
			if ( gp != null ) {
				g.draw( gp );
			}
			// Puts the handle back after drawing, so ghosting leaves the geometry as it was.
			geometry.setHandlePoint( handle, p.x, p.y );
		} else {
			if ( transform != null ) {
				// The drag is applied after the feature transform, on a copy, so transform itself
				// is unchanged.
				AffineTransform t2 = (AffineTransform)transform.clone();
				t2.preConcatenate( t );
				t = t2;
			}
			Shape gp = projection.projectPath( geometry, t, view, false );
			if ( gp != null ) {
				g.draw( gp );
			}
		}
	}

	/**
	 * Returns a reference point for this Feature.
	 */
	
	public Point2D getReferencePoint() {
		return geometry.getReferencePoint();
	}

	public Rectangle2D getBounds() {
		Rectangle2D r = geometry.getBounds2D();
		if ( transform != null ) {
			transformBounds( r, transform );
		}
		return r;
	}
	
	/**
	 * Returns the bounding box of the feature, projected into screen coordinates. 
	 */
	
	public Rectangle getProjectedBoundingBox( MapPainter view )
	{
		FeatureStyle style = getStyle();
		Rectangle r = view.transform( getBounds() );
		// The box gets a 5-pixel margin plus the truncated line width on every side. A 100x50 box
		// with line width 3 becomes 116x66.
		r.grow( 5, 5 );
		r.grow( (int)style.lineWidth, (int)style.lineWidth );
		return r;
	}

	/**
	 * Tests whether a point is near the feature, and also within its
	 * bounding box or handle bounding box.
	 */
	
	public HitInfo hitTest( int x, int y, MapPainter view ) {
		Rectangle r = getProjectedBoundingBox( view );
    	if ( !r.contains( x, y ) ) {
			return null;
    	}
		if ( geometry instanceof Path ) {
			// Path vertices are tested directly in view coordinates,
			// unlike the handles of other geometries.
			DTransform t = view.getViewTransform();
			Path path = (Path)geometry;
			int count = path.npoints;
			Point2D.Double p = new DPoint();

			for ( int i = 0; i < count; i++ )
			{
				p.x = path.xpoints[i];
				p.y = path.ypoints[i];
				t.transform( p, p );
				if ( GrabHandle.inHandle( x, y, (int)p.x, (int)p.y ) )
				{
			    	// Vertex hits are checked first and win over segment hits. Vertices are
			    	// reported as i+1; segments are reported as negated indices.
			    	return new HitInfo( 0, i+1 );
				}
			}

			double lastX=0, lastY=0, moveX=0, moveY=0;
			double points[] = new double[6];
			// Curves are flattened into straight pieces within the hit radius, so that
			// pointNearLine can test them.
			Path.Iterator e1 = (Path.Iterator)path.getPathIterator( t );
			PathIterator e = new FlatteningPathIterator( e1, view.getHitRadius() );
			while ( !e.isDone() ) {
				int type = e.currentSegment( points );
				switch( type ) {
					case PathIterator.SEG_CLOSE:
						if ( GeometryUtils.pointNearLine( x, y, moveX, moveY, points[0], points[1], view.getHitRadius() ) ) {
					    	return new HitInfo( 0, -e1.getCurrentSegmentIndex() );
						}
						break;
					case PathIterator.SEG_MOVETO:
						lastX = moveX = (int)points[0];
						lastY = moveY = (int)points[1];
						break;
					case PathIterator.SEG_LINETO:
						double thisX = points[0];
						double thisY = points[1];
						if ( GeometryUtils.pointNearLine( x, y, lastX, lastY, thisX, thisY, view.getHitRadius() ) ) 
						{
							// On a quadratic segment, a hit nearer the control point than the end
							// point reports the index one further negative.
							if ( e1.currentSegment( points ) == PathIterator.SEG_QUADTO ) 
							{
								double d1 = MapMath.distance( x-points[0], y-points[1] );
								double d2 = MapMath.distance( x-points[2], y-points[3] );
								if ( d1 < d2 )
							    	return new HitInfo( 0, -e1.getCurrentSegmentIndex()-1 );
							}
					    	return new HitInfo( 0, -e1.getCurrentSegmentIndex() );
						}
						lastX = thisX;
						lastY = thisY;
						break;
				}
				e.next();
			}
			return null;
		}

		int count = geometry.getNumHandles();

		for ( int i = 0; i < count; i++ ) {
			DPoint p = geometry.getHandlePoint( i );
			// Handles go through the feature transform and then the view transform, matching how
			// the shape is drawn.
			if ( transform != null ) {
				transform.transform( p, p );
			}
			view.transform( p, p );
			if ( GrabHandle.inHandle( x, y, (int)p.x, (int)p.y ) ) {
				return new HitInfo( 0, i+1 );
			}
		}

		Projection projection = view.getProjection();
		Shape shape = projection.projectPath( geometry, transform, view, false );
		if ( shape == null ) {
			return null;
		}

		double lastX=0, lastY=0, moveX=0, moveY=0;
		double points[] = new double[6];
		int h = 0;
		PathIterator e1 = shape.getPathIterator( null );
		PathIterator e = new FlatteningPathIterator( e1, view.getHitRadius() );
		while ( !e.isDone() ) {
			int type = e.currentSegment( points );
			switch( type ) {
				case PathIterator.SEG_MOVETO:
					lastX = moveX = (int)points[0];
					lastY = moveY = (int)points[1];
					break;
				case PathIterator.SEG_LINETO:
					double thisX = points[0];
					double thisY = points[1];
					if ( GeometryUtils.pointNearLine( x, y, lastX, lastY, thisX, thisY, view.getHitRadius() ) ) {
						// h counts flattened pieces. It serves as the index when the iterator is
						// not a Path.Iterator.
						return new HitInfo( 0, e1 instanceof Path.Iterator ? -((Path.Iterator)e1).getCurrentSegmentIndex()-1 : -h );
					}
					lastX = thisX;
					lastY = thisY;
					break;
				case PathIterator.SEG_CLOSE:
					if ( GeometryUtils.pointNearLine( x, y, moveX, moveY, points[0], points[1], view.getHitRadius() ) ) {
						return new HitInfo( 0, e1 instanceof Path.Iterator ? -((Path.Iterator)e1).getCurrentSegmentIndex()-1 : -h );
					}
					break;
			}
			h++;
			e.next();
		}
		return null;
	}

	/**
	 * Returns whether or not a rectangle intersects with the path or vertices.
	 */

	public int hitTest( Rectangle r, MapPainter view ) {
		if ( geometry instanceof Path ) {
			Rectangle b = getProjectedBoundingBox( view );
			if ( r.intersects( b ) ) {
				DTransform t = view.getViewTransform();
				Path path = (Path)geometry;
				int count = path.npoints;
				Point2D.Double p = new DPoint();

				for ( int i = 0; i < count; i++ ) {
					p.x = path.xpoints[i];
					p.y = path.ypoints[i];
					t.transform( p, p );
					if ( r.contains( p.x, p.y ) ) {
						// Returns 15 if any vertex lies inside r, and 0 otherwise, even when only
						// a segment crosses r.
						return 15;
					}
				}
				return 0;
			}
			else {
				return 0;
			}
		}
		else {
			return super.hitTest( r, view );
		}
	}

	/**
	 * This method differs from Feature.setSelected in that for paths,
	 * individual vertices may be selected separately from the
	 * path as a whole. If the path becomes selected, all vertices should be unselected.
	 * There is no need to unselect the path when a vertex is selected.
	 */

	public void setSelected( boolean selected ) {
		super.setSelected( selected );
		// Selecting the whole path clears vertex selection; deselecting leaves vertex selection as
		// it is.
		if ( selected && geometry instanceof Path )
			((Path)geometry).deselectAll();
	}

	public void transform( AffineTransform t, int handle )  {
		if ( geometry instanceof Path ) {
			Path path = (Path)geometry;
			// With selected vertices and a handle, only those vertices move. Otherwise the path's
			// own coordinates change, not the feature transform.
			if ( path.countSelectedPoints() != 0 && handle > 0 ) {
				path.transformSelected( t );
			}
			else {
				path.transform( t );
			}
		}
		else if ( handle > 0 ) {
			--handle;
			DPoint p = geometry.getHandlePoint( handle );
			t.transform( p, p );
			geometry.setHandlePoint( handle, p.x, p.y );
		}
		else {
			if ( transform == null ) {
				// A clone is stored, so later changes to the caller's t do not reach this feature.
				transform = (AffineTransform)t.clone();
			}
			else {
				transform.preConcatenate( t );
			}
		}
	}
	
	public void editProperties( MapView view ) {
		Map map = view.getMap();
		PathFeatureCustomizer customizer = new PathFeatureCustomizer( map.getUnits() );
		// Bounds are taken before the dialog, so the old area is repainted even if the edit moved
		// the feature.
		Rectangle2D r = getBounds();
		if ( customizer.showDialog( view, this ) ) {
			map.repaint( r );
			map.repaint( this );
		}
	}

	public void write( MapWriter out ) {
		out.startObject( "path" );
		writeAttributes( out );
		out.endObject();
	}

	public String getType() {
		return "Path";
	}

	public String toString() {
		FeatureStyle style = getStyle();
		return style.toString();
	}
}
