package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A MapObject representing a single point, sometimes with an orientation.
 * The point is the reference point.
 */

public abstract class PointFeature extends BasicFeature {
	
	static final long serialVersionUID = 1096964930779928985L;
	
	/**
	 * Kept in radians; the degree accessors convert on each call.
	 */
	protected double orientation;
	protected double size;
	
	public PointFeature() {
	}

    public PointFeature( DPoint geometry, FeatureStyle style ) {
    	super( geometry, style );
    }

    public Point2D getReferencePoint() {
    	// Returns the stored geometry object itself, so changing the result moves the feature;
    	// for text along a path, the path's reference point.
    	return geometry instanceof Point2D ? (Point2D)geometry : geometry.getReferencePoint();
    }

    public DPoint getPoint() {
    	return geometry.getReferencePoint();
    }
    
	/**
	 * Set the orientation of the arrow in radians.
	 */

	public void setOrientationRadians( double orientation ) {
		this.orientation = orientation;
	}

	/**
	 * Get the orientation of the arrow in radians.
	 */

	public double getOrientationRadians() {
		return orientation;
	}
	
	/**
	 * Set the orientation of the arrow in degrees.
	 */

	public void setOrientation( double orientation ) {
		this.orientation = Math.toRadians(orientation);
	}

	/**
	 * Get the orientation of the arrow in degrees.
	 */

	public double getOrientation() {
		return Math.toDegrees( orientation );
	}
	
	/**
	 * Set the size of the mark, if applicable
	 */

	public void setSize( double size ) {
		this.size = size;
	}

	/**
	 * Get the size of the mark, if applicable
	 */

	public double getSize() {
		return size;
	}

    /**
     * Returns the smallest rectangle bounding the feature.
     * Minimum is MIN_VALUE instead of zero.
     */
     
    public Rectangle2D getBounds() {
    	DPoint p = getPoint();
    	// Double.MIN_VALUE is the smallest positive double, so the rectangle has positive size and
    	// is not treated as empty.
    	return new DRectangle( p.x, p.y, Double.MIN_VALUE, Double.MIN_VALUE );
    }

   	public HitInfo hitTest( int x, int y, MapPainter view ) {
   		DPoint dp = getPoint();
   		view.transform( dp, dp );
   		
		// Any click inside the grab handle around the point counts as a hit; otherwise the result
		// is null.
		if ( GrabHandle.inHandle( x, y, (int)dp.getX(), (int)dp.getY() ) ) {
	    	return new HitInfo( 0, GrabHandle.ALL );
		}
		else {
			return null;
		}
   	}
	
	/** 
	 * Transform the geometry.
	 * @param t the transformation, NOT the CTM
	 */
	 
	public void transform( AffineTransform t, int handle ) {
		// The handle is ignored, and the point is moved in place.
		if ( geometry instanceof Point2D ) {
			t.transform( (Point2D)geometry, (Point2D)geometry );
		} else if ( geometry instanceof Path ) {
			// text along a path moves with its path
			( (Path)geometry ).transform( t );
		}
	}

	public void editProperties( MapView view ) {
		Map map = view.getMap();
		PointFeatureCustomizer customizer = new PointFeatureCustomizer( map.getUnits() );
		Rectangle2D r = getBounds();
		if ( customizer.showDialog( view, this ) ) {
			map.repaint( r );
			map.repaint( this );
		}
	}

	public void write( MapWriter out ) {
		out.startObject( "point" );
		writeAttributes( out );
		out.endObject();
	}

	public void writeAttributes( MapWriter out  ) {
		super.writeAttributes( out );
		// Orientation is written in degrees, and only when it is non-zero.
		if ( getOrientation() != 0 ) {
			out.writeAttribute( "orientation", getOrientation() );
		}
		if ( size != 0 )
			out.writeAttribute( "size", size );
	}

	public String getType() {
		return "Point";
	}

	public String toString() {
		FeatureStyle style = getStyle();
		if ( style != null ) {
			return style.toString();
		}
	    // Fallback text for when no style is set.
	    return "Point feature";
	}
}
