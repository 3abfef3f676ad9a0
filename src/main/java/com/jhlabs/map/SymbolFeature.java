/*
 * Draws a point feature as a Symbol at its projected position, using a default filled 8-pixel
 * circle when the style has no symbol. paint, ghost and getProjectedBoundingBox all build the same
 * chain: translate to the projected point, scale, then rotate by the feature's orientation.
 * hitTest reuses the bounding box from that chain, and highlight repaints in the selection colour
 * and adds a grab handle.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.proj.ProjectionException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class SymbolFeature
	extends PointFeature {
	
	static final long serialVersionUID = -1683203279259862782L;
	
	private static Symbol defaultSymbol = new CircleSymbol(8, true);	
	
	/////////////////////////////////////////////////////////
	public SymbolFeature() {}
	
	/////////////////////////////////////////////////////////
	public SymbolFeature(DPoint geometry, FeatureStyle style) {
		super(geometry, style);
	}
	
	//---------------------------------------------------------
	public void paint(Graphics2D g, MapPainter view, Color overrideColor) {
		paint(g, view, getStyle(), overrideColor);
	}
	
	//---------------------------------------------------------
	public void paint(Graphics2D g, MapPainter view, FeatureStyle style, Color overrideColor) {
		Paint paint = style.getSymbolPaint();
		Symbol symbol = style.getSymbol();
		
		if (symbol == null )
			symbol = defaultSymbol;
			
		// Colour precedence: the override colour (as used by highlight), then the style's symbol
		// paint, then black.
		if (overrideColor != null) {
			g.setColor(overrideColor);
		} else if (paint != null) {
			g.setPaint(paint);
		} else {
			g.setColor(Color.black);
		}
		
		DPoint p = getPoint();
		DPoint in = new DPoint(p);
		DPoint out = new DPoint(0, 0);
		
		// A point that cannot be projected is not drawn.
		try {
			view.transform(in, out);
		} catch (ProjectionException e) {
			return;
		}
		
		AffineTransform saveTransform = g.getTransform();
		double scale;
		
		if(style.getScaleSymbol())
			scale = (style.getSymbolSize()*view.getPixelScale())/symbol.getSymbolHeight();
		else
			scale = 1;
		
		g.translate(out.x, out.y);
		g.scale(scale, scale);
		g.rotate( getOrientationRadians() );
		
		g.setStroke( new BasicStroke() );		
			
		// ExtendedSymbol implementations also receive the override colour; plain symbols rely on
		// the colour already set on g.
		if(!(symbol instanceof ExtendedSymbol))
			symbol.paintSymbol(view.getComponent(), g, 0, 0);
		else
			((ExtendedSymbol)symbol).paintSymbol(view.getComponent(), g, 0, 0, overrideColor);
		
		// Restoring the saved transform keeps the translate, scale and rotate from leaking into
		// later features painted with the same Graphics.
		g.setTransform(saveTransform);
	}
	
	//---------------------------------------------------------
	public DPoint getHandlePosition(int handle, MapPainter view) {
		DPoint in = new DPoint(getPoint());
		DPoint out = new DPoint(0,0);
		
		// Only GrabHandle.ALL is resolved, to the projected point; any other handle returns 0,0.
		switch(handle) {
			case GrabHandle.ALL :
				view.transform(in, out);
				break;
		}	
		return out;
	}
	
	//---------------------------------------------------------
	public void highlight(Graphics2D g, MapPainter view) {
		paint(g, view, view.getSelectionColor());
		DPoint p = getHandlePosition(GrabHandle.ALL, view);
		GrabHandle.drawHandle((int)p.x, (int)p.y, g, GrabHandle.SQUARE, false);
	}
	
	//---------------------------------------------------------
	public void ghost(Graphics2D g, MapPainter view, AffineTransform t, int handle) {
		double scale;
		FeatureStyle style = getStyle();
		Symbol symbol = style.getSymbol();
		
		if (symbol == null )
			symbol = defaultSymbol;
			
		scale = size != 0 ? (size/style.symbolSize) : style.symbolSize;
		
		DPoint p = getPoint();
		DPoint in = new DPoint(p);
		DPoint out = new DPoint(0, 0);
		
		// The transform being dragged is applied to a copy of the point before projection, so the
		// outline previews the moved position without changing the feature.
		if(t != null)
			t.transform(in,in);
		
		view.transform(in, out);
		
		if(style.getScaleSymbol())
			scale = (style.getSymbolSize()*view.getPixelScale())/symbol.getSymbolHeight();
		else
			scale = 1;
		
		// Every handle takes the default branch: it draws a width-by-height rectangle through the
		// same translate, scale and rotate chain as paint.
		AffineTransform t2 = new AffineTransform();
		switch(handle) {
		default :
			t2.translate(out.x, out.y);
			t2.scale(scale,scale);
			t2.rotate( getOrientationRadians() );
			g.setStroke( new BasicStroke() );
			g.draw(t2.createTransformedShape(new Rectangle(0,0,symbol.getSymbolWidth(),symbol.getSymbolHeight())));
			break;	
		}
	}
	
	//---------------------------------------------------------
	public Rectangle getProjectedBoundingBox(MapPainter view) {
		FeatureStyle style = getStyle();
		DPoint b = getPoint();
		DPoint p = new DPoint();
		double scale = 1;
		Symbol symbol = style.getSymbol();
		
		if (symbol == null )
			symbol = defaultSymbol;
			
		view.transform(b, p);
		
		if(style.getScaleSymbol())
			scale = (style.getSymbolSize()*view.getPixelScale())/symbol.getSymbolHeight();
		else
			scale = 1;
		
		int width = symbol.getSymbolWidth();
		int height = symbol.getSymbolHeight();
		
		AffineTransform t = new AffineTransform();
		t.translate(p.x, p.y);
		t.scale(scale,scale);
		t.rotate(getOrientationRadians());
		// The rectangle starts at the symbol's origin offset, so for the default circle (origin
		// -4,-4, size 8) it spans the symbol around the projected point before transformBounds
		// maps it through t. The result is truncated to int.
		DRectangle r = new DRectangle(symbol.getSymbolXOrigin(),
										symbol.getSymbolYOrigin(),
										width,height);
		transformBounds(r,t);
		return new Rectangle((int)r.x,(int)r.y,(int)r.width,(int)r.height);
	}
	
	//---------------------------------------------------------
	public HitInfo hitTest(int x, int y, MapPainter view) {
		Rectangle r = getProjectedBoundingBox(view);
		// A hit reports handle ALL, the one getHandlePosition resolves.
		if (r.contains(x,y))
			return new HitInfo(0,GrabHandle.ALL);
		else
			return null;
	}
	
	//---------------------------------------------------------
	public void transform(AffineTransform t, int handle) {
		// Moves the point in place; the handle is not used, and only a Point2D geometry is
		// changed.
		if(geometry instanceof Point2D)
			t.transform((Point2D)geometry,(Point2D)geometry);
	}
	
	//---------------------------------------------------------
	public void write(MapWriter out) {
		// Writes a "symbol" object holding the feature's attributes.
		out.startObject( "symbol" );
		writeAttributes( out );
		out.endObject();
	}
	
	/////////////////////////////////////////////////////////
	public String getType() {
		return "Symbol";
	}
	
		
	////////////////////////////////////////////////////////////
	static class CircleSymbol implements Symbol {

		private int size;
		private boolean fill;

		//-----------------------------------------------------			
		public CircleSymbol(int size, boolean fill) {
			this.size = size;
			this.fill = fill;
		}
		
		//-----------------------------------------------------			
		public void paintSymbol(Component c, Graphics g, int x, int y) {
			int r = size/2;
			
			if(fill)
				g.fillOval(x-r,y-r,size,size);
			else
				g.drawOval(x-r,y-r,size,size);
			
		}
		
		public int getSymbolWidth() {
			return size;
		}
		
		public int getSymbolHeight() {
			return size;
		}
		
		public int getSymbolXOrigin() {
			return -size/2;
		}
		
		public int getSymbolYOrigin() {
			return -size/2;
		}
	}
	
}
