/*
 * Draws a text label at a projected map point. paint projects the base point, scales the font to a
 * requested size, rotates by the feature's orientation and shifts the text by its anchor and
 * offsets before drawing each line. When the geometry is a Path, the text follows the projected
 * path instead. paint, ghost, highlight, getProjectedBoundingBox and hitTest share the cached
 * width and height and build the same chain of translate, scale, rotate and alignment steps, so a
 * change to one chain must be made in all of them.
 */
package com.jhlabs.map;

import com.jhlabs.awt.Direction;
import com.jhlabs.awt.GraphicsUtils;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

public class TextFeature extends PointFeature
{
	private String text;
	/**
	 * Requested text height, multiplied by the view's pixel scale when painting; 0 leaves the font
	 * at its natural size unless the style scales text itself.
	 */
	private float textSize = 0f;
	/**
	 * Widest line in unscaled font units; -1 means not yet measured, which makes paint and
	 * getProjectedBoundingBox call measure first.
	 */
	private float width = -1;
	/**
	 * Total height of all lines, set together with width by measure and paint.
	 */
	private float height;
	/**
	 * Both offsets are added after anchor alignment in the text's own unscaled units, so they
	 * scale and turn with the text.
	 */
	private float xOffset;
	private float yOffset;
	/**
	 * ANCHOR_UNDEFINED makes getEffectiveTextAnchor fall back to the style's anchor.
	 */
	private byte textAnchor = ANCHOR_UNDEFINED;
	/**
	 * Cleared whenever orientation or geometry changes; setBounds stores a new value.
	 */
	private transient Rectangle2D bounds;
	/**
	 * Used whenever the style has no font.
	 */
	private static Font defaultFont = FontFactory.getFont("sansserif", Font.PLAIN, 12);
	private static final byte ANCHOR_UNDEFINED = -1;
	
	public TextFeature()
	{		
	}
	
	public TextFeature( String text, DPoint geometry, FeatureStyle style )
	{
		super( geometry, style );
		this.text = text;
	}

	public void setText( String text )
	{
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}

	public void setTextAnchor( int textAnchor )
	{
		// The anchor is kept as a byte, so only values from -128 to 127 survive the cast; -1 hands
		// the anchor back to the style.
		this.textAnchor = (byte) textAnchor;
	}
	
	public int getTextAnchor()
	{
		return textAnchor;
	}
	
	public int getEffectiveTextAnchor()
	{
		return (textAnchor == ANCHOR_UNDEFINED ? getStyle().getTextAnchor() : textAnchor);
	}
	
	public void setTextSize( float textSize )
	{
		this.textSize = textSize;
	}
	
	public float getTextSize()
	{
		return textSize;
	}

	public void setXOffset( float xOffset )
	{
		this.xOffset = xOffset;
	}
	
	public float getXOffset()
	{
		return xOffset;
	}
	
	public void setYOffset( float yOffset )
	{
		this.yOffset = yOffset;
	}
	
	public float getYOffset()
	{
		return yOffset;
	}

	public DPoint getBasePoint()
	{
		// A new point on each call: ghost transforms it in place and paint hands it to
		// getAlignmentOffset, which overwrites it.
		return new DPoint( getPoint() );
	}

	/**
	 * Overwrites p with the offset from the anchor point to the left end of the first baseline, in
	 * unscaled font units. It relies on width from the last measure or paint. For example, with
	 * anchor CENTER, width 60 and ascent 10, p becomes (-30, 5) before the offsets are added.
	 */
	protected void getAlignmentOffset( DPoint p, FontMetrics fm )
	{
		int anchor = getEffectiveTextAnchor();
		
		p.y = 0;
		p.x = 0;
		
		// Southern anchors hang the text below the point, northern ones stand it above, and the
		// middle row centres half the ascent on it; ascent 11 gives 5 by integer division. Any
		// other anchor leaves the first baseline on the point.
		switch ( anchor )
		{
			case Direction.SOUTH_EAST:
			case Direction.SOUTH:
			case Direction.SOUTH_WEST:
				p.y += fm.getAscent();
				break;
				
			case Direction.NORTH:
			case Direction.NORTH_EAST:
			case Direction.NORTH_WEST:
				p.y -= fm.getDescent();
				break;

			case Direction.CENTER:
			case Direction.EAST:
			case Direction.WEST:
				p.y += fm.getAscent() / 2;
				break;
		}
		
		// The centre, north and south anchors centre the text. The western anchors end it at the
		// point. All others start it there.
		switch ( anchor )
		{
			case Direction.CENTER:
			case Direction.NORTH:
			case Direction.SOUTH:
				p.x -= width/2;
				break;

			case Direction.SOUTH_WEST:
			case Direction.WEST:
			case Direction.NORTH_WEST:
				p.x -= width;
				break;
		}
		
		// Offsets come last, so they shift the text from its aligned place whatever the anchor.
		p.x += xOffset;
		p.y += yOffset;
	}

	public boolean intersects( Rectangle2D r )
	{
		// Every text feature reports an intersection with any rectangle.
		return true;
	}
	
	
	public void setOrientationRadians( double orientation )
	{
		super.setOrientationRadians( orientation );
		// Rotation changes the text's extent, so the stored bounds are dropped.
		bounds = null;
	}

	public void setOrientation( double orientation )
	{
		super.setOrientation( orientation );
		bounds = null;
	}


	/**
	 * Make a clone of this text feature.
	 */
	public Object clone()
	{
		TextFeature feature = (TextFeature)super.clone();
		if ( text != null )
			feature.text = new String( text );
		return feature;
	}

	/**
	 * Paint this text feature on the graphics context defined by <code>g</code>.
	 * and using the projection and mapping normally defined by <code>view</code>.
	 * <code>color</code> overrides the usual paint color (e.g. when highlighting).
	 */
	public void paint( Graphics2D g, MapPainter view, Color color )
	{
		paint( g, view, getStyle(), color );
	}

	/**
	 * Paint this text feature on the graphics context defined by <code>g</code>.
	 * and using the projection and mapping normally defined by <code>view</code>
	 * with the style <code>style</code>.
	 * <code>color</code> overrides the usual paint color (e.g. when highlighting).
	 */
	public void paint( Graphics2D g, MapPainter view, FeatureStyle style, Color color )
	{
		// A changed style can mean a new font, so the cached size is measured again.
		if ( width == -1 || style.isChanged() )
			measure();
		
		Paint paint;
		// The override color wins, then the style's text paint, then black.
		if ( color != null )
			paint = color;
		else if ( (paint = style.getTextPaint()) == null )
			paint = Color.black;
		
		Font font = style.getFont();
		if ( font == null )
			font = defaultFont;
		g.setFont( font );
		
		DPoint p = getBasePoint();
		DPoint out = new DPoint( 0, 0 );
		try
		{
			 view.transform( p, out );
		}
		catch ( ProjectionException e )
		{
			// A point the projection cannot map is not drawn at all.
			return;
		}

		AffineTransform saveTransform = g.getTransform();
		FontMetrics fontMetrics = g.getFontMetrics();
		
		double scale = 1;
		// The scale makes ascent plus descent equal the requested size in pixels. For example, a
		// style size of 24, a pixel scale of 1 and a font with ascent 12 and descent 4 give 24 /
		// 16 = 1.5. The style's size wins over the feature's own.
		double h = fontMetrics.getAscent() + fontMetrics.getDescent();
		
		if ( style.getScaleText() )
			scale = style.getTextSize() * view.getPixelScale() / h;
		else if ( textSize != 0 )
			scale = textSize * view.getPixelScale() / h;
		else
			scale = 1;

		// Curved text making.
		if ( geometry instanceof Path )
		{
			Path path = new Path();
			PathIterator iter = ((Path)geometry).getPathIterator( view.getViewTransform() );
			path.append( iter, false );
			g.setPaint( paint );
			GraphicsUtils.drawTextAlongPath( path, g, getText(), 3.0 );
			return;
		}

		// Lines split at CR and LF; since StringTokenizer skips empty tokens, blank lines take no
		// space.
		StringTokenizer tokens = new StringTokenizer( text, "\r\n" );
		
		float y = 0;
		// Order matters: move to the projected point, scale, rotate, then align, so the anchor
		// shift and offsets are in unscaled font units and turn with the text.
		g.translate( out.x, out.y );
		g.scale( scale, scale );
		g.rotate( getOrientationRadians() );
		// Alignment uses the width cached before this paint, while the loop below measures again
		// with the Graphics' metrics for later boxes and hit tests.
		getAlignmentOffset( p, fontMetrics );
		g.translate( p.x, p.y );
		g.setPaint( paint );
		
		width = height = 0;
		while ( tokens.hasMoreTokens() )
		{
			String line = tokens.nextToken();
			g.drawString( line, 0f, y );
			// Each baseline sits one font height below the previous one.
			y += fontMetrics.getHeight();
			
			{
				width = Math.max( width, fontMetrics.stringWidth( line ) );
			}
		}
		height = y;

		// Restores the caller's transform so the scaling and rotation stay local to this label.
		g.setTransform( saveTransform );
	}
	
	/**
	 * Draws a callout box around the text with a margin of 10% of its height. For example, a
	 * height of 20 gives a margin of 2. Coordinates are relative to the first baseline, with the
	 * top at -ascent. p gives the pointer lengths: sideways pointers for anchor WEST, a bottom
	 * pointer for SOUTH and a top pointer for NORTH.
	 */
	public void paintBackground( Graphics2D g, MapPainter view, FeatureStyle style,
		Color color, Point2D p, int ascent )
	{
		int anchor = getEffectiveTextAnchor();
		
		double margin = height * .1;

		Path s = new Path();
		// The outline runs from the top-left corner down the left side, along the bottom, up the
		// right side and back along the top, inserting each pointer on its own side.
		s.moveTo( -margin, -ascent -margin );
		
		// on left
		if ( anchor == Direction.WEST )
		{
			s.lineTo( -margin, -ascent + height/2 - margin );
			s.lineTo( -margin - p.getX(), -ascent + height/2 );
			s.lineTo( -margin - margin, -ascent + height/2 + margin );
		}
		s.lineTo( -margin, -ascent + height + margin );
		
		// on bottom
		if ( anchor == Direction.SOUTH )
		{
			s.lineTo( width/2 + margin, -ascent + height + margin );
			s.lineTo( width/2, -ascent + height + margin + p.getY() );
			s.lineTo( width/2 - margin, -ascent + height + margin );
		}
		s.lineTo( width + margin, -ascent + height + margin );

		// on right
		if ( anchor == Direction.WEST )
		{
			s.lineTo(  width + margin, -ascent + height/2 - margin );
			s.lineTo(  width + margin + p.getX(), -ascent + height/2 );
			s.lineTo(  width + margin - margin, -ascent + height/2 + margin );
		}
		s.lineTo( width + margin, -ascent - margin );

		// on top
		if ( anchor == Direction.NORTH )
		{
			s.lineTo( width/2 + margin, -ascent - margin );
			s.lineTo( width/2, -ascent - margin - p.getY() );
			s.lineTo( width/2 - margin, -ascent - margin );
		}

		s.closePath();

		g.setPaint(  Color.white );
		// The fill shades from white at the left margin to dark gray at the right margin.
		g.setPaint(  new GradientPaint( (float)-margin, 0, Color.white,
			(float)(width + margin), 0, Color.darkGray ) );

		g.fill( s );
		
		g.setPaint( Color.darkGray );
		// The outline uses the default one-unit stroke.
		g.setStroke(  new BasicStroke() );
		g.draw( s );
	}

	//
	// BasicFeature implementations
	//
	
	protected FontMetrics getFontMetrics()
	{
		FeatureStyle style = getStyle();
		
		// A missing style falls back to the default font, as does a style without a font. Metrics
		// come from the default toolkit rather than a Graphics, so measuring works before any
		// paint.
		Font font = (style == null ? null : style.getFont());
		if ( font == null )
			font = defaultFont;
		return Toolkit.getDefaultToolkit().getFontMetrics( font );
	}
	
	public Point2D measure()
	{
		FontMetrics fontMetrics = getFontMetrics();
		
		int y = 0;
		StringTokenizer tokens = new StringTokenizer( text, "\r\n" );
		
		width = height = 0;
		while ( tokens.hasMoreTokens() )
		{
			String line = tokens.nextToken();
			
			width = Math.max( width, fontMetrics.stringWidth( line ) );
			height += fontMetrics.getHeight();
		}
		
		return new Point2D.Float( width, height );
	}
	
	public void ghost( Graphics2D g, MapPainter view, AffineTransform t, int handle )
	{
		FeatureStyle style = getStyle();
		DPoint b = getBasePoint();
		DPoint p = new DPoint();
		double scale = 1;
		
		FontMetrics fontMetrics = getFontMetrics(); 
		double h = fontMetrics.getAscent() + fontMetrics.getDescent();
		
		// The base point is moved by t first, so the outline previews where the text would land
		// once t is applied.
		t.transform( b, b );
		view.transform( b, p );

		if ( style.getScaleText() )
			scale = style.getTextSize() * view.getPixelScale() / h;
		else if ( textSize != 0 )
			scale = textSize * view.getPixelScale() / h;
		else
			scale = 1;

		AffineTransform saveTransform = g.getTransform();
		g.translate( p.x, p.y );
		g.scale( scale, scale );
		g.rotate( getOrientationRadians() );
		getAlignmentOffset( p, fontMetrics );
		g.translate( p.x, p.y );
		// Alignment leaves the origin on the first baseline; moving up by the ascent puts the
		// rectangle's top at the top of the text.
		g.translate( 0, -fontMetrics.getAscent() );
		// Uses the cached size as it stands; nothing here measures.
		g.drawRect( 0, 0, (int)width, (int)height );
		g.setTransform( saveTransform );
	}
	
	public void highlight( Graphics2D g, MapPainter view )
	{
		FeatureStyle style = getStyle();
		DPoint b = getBasePoint();
		DPoint p = new DPoint();
		double scale = 1;
		
		FontMetrics fontMetrics = getFontMetrics(); 
		double h = fontMetrics.getAscent() + fontMetrics.getDescent();
			
		view.transform( b, p );

		if ( style.getScaleText() )
			scale = style.getTextSize() * view.getPixelScale() / h;
		else if ( textSize != 0 )
			scale = textSize * view.getPixelScale() / h;
		else
			scale = 1;

		AffineTransform saveTransform = g.getTransform();
		g.translate( p.x, p.y );
		g.setColor( Color.green );
		// A 4 by 4 marker at the anchor point, drawn before scaling so its size does not follow
		// the text scale.
		g.fillRect( -2, -2, 4, 4 );
		g.scale( scale, scale );
		g.rotate( getOrientationRadians() );
		getAlignmentOffset( p, fontMetrics );
		g.translate( p.x, p.y );
		g.translate( 0, -fontMetrics.getAscent() );
		g.setColor( view.getSelectionColor() );
		g.fillRect( 0, 0, (int)width, (int)height );
		g.setTransform( saveTransform );

		// The text is painted again in white over the selection fill.
		paint( g, view, Color.white );
	}
	
	public void setBounds( Rectangle2D bounds )
	{
		this.bounds = bounds;
	}

	public Rectangle getProjectedBoundingBox( MapPainter view )
	{
		if ( width == -1 )
			measure();
		
		FeatureStyle style = getStyle();
		DPoint b = getBasePoint();
		DPoint p = new DPoint();
		double scale = 1;
		
		FontMetrics fontMetrics = getFontMetrics(); 
		double h = fontMetrics.getAscent() + fontMetrics.getDescent();
		
		view.transform( b, p );

		if ( style.getScaleText() )
			scale = style.getTextSize() * view.getPixelScale() / h;
		else if ( textSize != 0 )
			scale = textSize * view.getPixelScale() / h;
		else
			scale = 1;

		// Same chain as paint, built as an AffineTransform so the text box can be mapped into view
		// coordinates.
		AffineTransform t = new AffineTransform();
		t.translate( p.x, p.y );
		t.scale( scale, scale );
		t.rotate( getOrientationRadians() );
		getAlignmentOffset( p, fontMetrics );
		t.translate( p.x, p.y );
		t.translate( 0, -fontMetrics.getAscent() );

		DRectangle r = new DRectangle( 0, 0, width, height );
		transformBounds( r, t );
		return new Rectangle( (int)r.x, (int)r.y, (int)r.width, (int)r.height );
	}
		
	public HitInfo	hitTest( int x, int y, MapPainter view )
	{
		// The box is a quick reject; the inverse transform below then checks the click against the
		// unrotated text box, so the empty corners of a rotated box do not count.
		Rectangle r = getProjectedBoundingBox( view );
		if ( r.contains( x, y ) )
		{
			FeatureStyle style = getStyle();
			DPoint b = getBasePoint();
			DPoint p = new DPoint();
			double scale = 1;
			
			FontMetrics fontMetrics = getFontMetrics(); 
			double h = fontMetrics.getAscent() + fontMetrics.getDescent();
			
			view.transform( b, p );

			if ( style.getScaleText() )
				scale = style.getTextSize() * view.getPixelScale() / h;
			else if ( textSize != 0 )
				scale = textSize * view.getPixelScale() / h;
			else
				scale = 1;

			AffineTransform t = new AffineTransform();
			t.translate( p.x, p.y );
			t.scale( scale, scale );
			t.rotate( getOrientationRadians() );
			getAlignmentOffset( p, fontMetrics );
			t.translate( p.x, p.y );
			t.translate( 0, -fontMetrics.getAscent() );

			DPoint in = new DPoint( x, y );
			DPoint out = new DPoint();
			try
			{
				t.inverseTransform( in, out );
			}
			catch ( Exception e )
			{
			}
			
			// A hit lies in x from 0 up to width and y from 0 up to height, measured from the
			// text's top-left corner, and it grabs the whole feature.
			if ( out.x >= 0 && out.x < width && out.y >= 0 && out.y < height )
				return new HitInfo( 0, GrabHandle.ALL );
		}
		
		return null;
	}
	
	public void transform( AffineTransform t, int handle )
	{
		super.transform( t, handle );
		bounds = null;
	}
	
	public void editProperties( MapView view )
	{
		Map map = view.getMap();
		FeatureCustomizer	customizer = new TextFeatureCustomizer( map.getUnits() );
		// The bounds are taken before the dialog so that the area the text covered before the edit
		// is repainted along with its new area.
		Rectangle2D			r = getBounds();
		
		if ( customizer.showDialog( view, this ) )
		{
			map.repaint( r );
			map.repaint( this );
		}
	}
	

	//
	// MapWritable implementations
	//
	
	public void write( MapWriter out )
	{
		out.startObject( "text" );
		writeAttributes( out );
		out.endObject();
	}
	
	public void writeAttributes( MapWriter out )
	{
		super.writeAttributes( out );
		out.writeAttribute( "text", text );
		out.writeAttribute( "textSize", textSize );
		// Offsets are written as a pair, and only when either is nonzero; the anchor is left out
		// while it defers to the style.
		if ( xOffset != 0 || yOffset != 0 ) {
			out.writeAttribute( "xOffset", xOffset );
			out.writeAttribute( "yOffset", yOffset );
		}
		if ( textAnchor != ANCHOR_UNDEFINED )
			out.writeAttribute( "textAnchor", textAnchor );
	}
	
	public String getType()
	{
		return( "Text" );
	}

	//
	// Other
	//
	
	public String toString()
	{
		return "\"" + text + "\"";
	}
	
	
	static final long serialVersionUID = -1833566803089884529L;
}
