/*
 * Draws the small handles around a selection rectangle, finds which handle a mouse point hits, and
 * moves a rectangle's edges when a handle is dragged. A handle is a bit set of LEFT, RIGHT, TOP
 * and BOTTOM. A corner has one horizontal and one vertical bit, a side handle has one bit, and ALL
 * stands for the whole rectangle. The Rectangle overloads work in screen pixels. The Rectangle2D
 * overloads first map the corners and midpoints through an optional object transform and then a
 * view transform.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.DTransform;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GrabHandle {
	public static final int NONE = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 4;
	public static final int BOTTOM = 8;
	public static final int ALL = LEFT | RIGHT| TOP | BOTTOM;
	
	public static final int ROTATE = 16;
	
	public static final int SQUARE = 0;
	public static final int ROUND = 1;
	
	public static final int HANDLE_SIZE = 5;
	/**
	 * 5/2 rounds down to 2, so a handle spans its centre plus or minus 2 pixels.
	 */
	public static final int HANDLE_SIZE2 = HANDLE_SIZE/2;
	
	private final static Stroke handleStroke = new BasicStroke();
	
	public final static int EIGHT_HANDLES[] = { TOP | LEFT, TOP | RIGHT, BOTTOM | LEFT, BOTTOM | RIGHT, LEFT, RIGHT, TOP, BOTTOM };

	public static void drawHandle(int x, int y, Graphics g) {
		g.fillRect(x-HANDLE_SIZE2, y-HANDLE_SIZE2, HANDLE_SIZE, HANDLE_SIZE);
	}
	
	public static void drawHandle(int x, int y, Graphics2D g, int type, boolean selected) {
		g.setStroke(handleStroke);
		switch (type) {
			case ROUND:
				// A selected handle is an outline one pixel larger on each side than the filled
				// one; a type other than ROUND or SQUARE draws nothing.
				if (selected) 
					g.drawOval(x-HANDLE_SIZE2-1, y-HANDLE_SIZE2-1, HANDLE_SIZE+1, HANDLE_SIZE+1);
				else
					g.fillOval(x-HANDLE_SIZE2-1, y-HANDLE_SIZE2-1, HANDLE_SIZE+1, HANDLE_SIZE+1);
				break;
			case SQUARE:
				if (selected) 
					g.drawRect(x-HANDLE_SIZE2-1, y-HANDLE_SIZE2-1, HANDLE_SIZE+1, HANDLE_SIZE+1);
				else
					g.fillRect(x-HANDLE_SIZE2, y-HANDLE_SIZE2, HANDLE_SIZE, HANDLE_SIZE);
				break;
		}
	}
	
	public static void drawHandles(Graphics2D g, Rectangle r, int numHandles) {
		if (numHandles==0) {
			return;
		}
		// One or two handles describe a point or a line; the second handle at the far corner is
		// drawn unless both width and height are zero.
		if (numHandles<=2) {
			drawHandle(r.x, r.y, g);
			if (numHandles==2 && (r.width!=0 || r.height!=0)) {
				drawHandle(r.x+r.width, r.y+r.height, g);
			}
		} else {
			drawHandle(r.x, r.y, g);
			drawHandle(r.x+r.width, r.y+r.height, g);
			// Three handles give only the two diagonal corners, four or more add the other two
			// corners, and exactly eight also add the side midpoints.
			if (numHandles>=4) {
				drawHandle(r.x, r.y+r.height, g);
				drawHandle(r.x+r.width, r.y, g);
				if (numHandles==8) {
					int mx = r.x + r.width/2;
					int my = r.y + r.height/2;
					drawHandle(mx, r.y, g);
					drawHandle(mx, r.y+r.height, g);
					drawHandle(r.x, my, g);
					drawHandle(r.x+r.width, my, g);
				}
			}
		}
	}
	
	public static void drawHandles(Graphics2D g, Rectangle2D r, AffineTransform objectTransform, DTransform viewTransform, int numHandles) {
		Point2D.Double in = new DPoint(0,0);
		Point2D.Double out = new DPoint(0,0);
		
		// Visits a 3×3 grid of corners and midpoints, skipping the centre, so eight handles are
		// drawn.
		for (int ix=0; ix< 3; ++ix) {
			double x = r.getX() + r.getWidth()*ix/2.0d;
			for (int iy=0; iy< 3; ++iy) {
				if (ix==1 && iy==1) {
					continue;
				}
				in.x = x;
				in.y = r.getY() + r.getHeight()*iy/2.0d;
				if (objectTransform!=null) {
					objectTransform.transform(in, out);
					in.x = out.x;
					in.y = out.y;
				}
				viewTransform.transform(in, out);
				drawHandle((int)out.x, (int)out.y, g);
			}
		}
	}
	
	public static boolean inHandle(int x, int y, int handleX, int handleY) {
		x -= handleX;
		y -= handleY;
		// E.g. a handle at (12, 8) hits the point (10, 10), because the offsets -2 and 2 both lie
		// within ±2.
		return (x>=-HANDLE_SIZE2 && x<=HANDLE_SIZE2 && y>=-HANDLE_SIZE2 && y<=HANDLE_SIZE2);
	}
	
	public static int findHandle(int x, int y, Rectangle r, int numHandles) {
		int h = 0;
		int right = r.x + r.width;
		int bottom = r.y + r.height;
		if (numHandles<=2) {
			if (r.x-HANDLE_SIZE2<=x && x<=r.x+HANDLE_SIZE2 && 
				r.y-HANDLE_SIZE2<=y && y<=r.y+HANDLE_SIZE2) {
				return TOP | LEFT;
			}
			if (numHandles==2 && (right-HANDLE_SIZE2<=x && x<=right+HANDLE_SIZE2 && 
								  bottom-HANDLE_SIZE2<=y && y<=bottom+HANDLE_SIZE2)) {
				return BOTTOM | RIGHT;
			}
		} else {
			if (r.x-HANDLE_SIZE2<=x && x<=r.x+HANDLE_SIZE2) {
				h |= LEFT;
			} else if (right-HANDLE_SIZE2<=x && x<=right+HANDLE_SIZE2) {
				h |= RIGHT;
			}
			if (r.y-HANDLE_SIZE2<=y && y<=r.y+HANDLE_SIZE2) {
				h |= TOP;
			} else if (bottom-HANDLE_SIZE2<=y && y<=bottom+HANDLE_SIZE2) {
				h |= BOTTOM;
			}
			if (h==0) {
				return 0;
			}
			if (numHandles==8) {
				int centreX = r.x + r.width/2;
				int centreY = r.y + r.height/2;
				if ((h & (TOP|BOTTOM))!=0 && (centreX-HANDLE_SIZE2 <=x && x<=centreX+HANDLE_SIZE2)) {
					return h;
				}
				if ((h & (LEFT|RIGHT))!=0 && (centreY-HANDLE_SIZE2 <=y && y<=centreY+HANDLE_SIZE2)) {
					return h;
				}
			}
			// A hit on one edge that is not a midpoint is rejected. E.g. for a rectangle from
			// (0,0) to (100,100), the point (0, 50) gives LEFT alone: with four handles it returns
			// 0, and with eight it has already returned LEFT above.
			if (((h & (LEFT|RIGHT))==0 ? 0 :1) != ((h & (TOP|BOTTOM))==0 ? 0 :1)) {
				return 0;
			}
			return h;
		}
		return 0;
	}
	
	public static int findHandle(int mx, int my, Rectangle2D r, AffineTransform objectTransform, DTransform viewTransform, int numHandles) {
		Point2D.Double in = new DPoint(0,0);
		Point2D.Double out = new DPoint(0,0);
		in.x = mx;
		in.y = my;
		// The mouse is mapped back into the rectangle's own coordinates only for the inside test;
		// handle hits are tested below in screen pixels. A non-invertible object transform has its
		// exception ignored.
		viewTransform.inverseTransform(in, out);
		if (objectTransform!=null) {
			try {
				objectTransform.inverseTransform(out, out);
			} catch (NoninvertibleTransformException e) {}
		}
		boolean inside = r.contains(out.x, out.y);
		
		for (int ix=0; ix< 3; ++ix) {
			double x = r.getX() + r.getWidth()*ix/2.0d;
			for (int iy=0; iy< 3; ++iy) {
				if (ix==1 && iy==1) {
					continue;
				}
				in.x = x;
				in.y = r.getY() + r.getHeight()*iy/2.0d;
				if (objectTransform!=null) {
					objectTransform.transform(in, out);
					in.x = out.x;
					in.y = out.y;
				}
				viewTransform.transform(in, out);
				if (inHandle(mx, my, (int)out.x, (int)out.y)) {
					int h = 0;
					if (ix==0) {
						h |= LEFT;
					} else if (ix==2) {
						h |= RIGHT;
					}
					// The grid row at the minimum y is reported as BOTTOM, and the row at the
					// maximum y as TOP.
					if (iy==0) {
						h |= BOTTOM;
					} else if (iy==2) {
						h |= TOP;
					}
					return h;
				}
			}
		}
		// When no handle is hit, a point inside the rectangle gives ALL, which moveHandle treats
		// as moving the whole rectangle.
		return inside ? ALL : 0;
	}
	
	public static void moveHandle(int handle, int dx, int dy, Rectangle r) {
		if (handle==ALL) {
			r.x += dx;
			r.y += dy;
		} else {
			// Moving the left edge shifts x and shrinks width by the same amount so the right edge
			// stays put; e.g. x 10, width 50 and dx 5 give x 15, width 45, right edge still 60.
			if ((handle&LEFT)!=0) {
				r.x += dx;
				if ((handle&RIGHT)==0) {
					r.width -= dx;
				}
			} else if ((handle&RIGHT)!=0) {
				r.width += dx;
			}
			if ((handle&TOP)!=0) {
				r.y += dy;
				if ((handle&BOTTOM)==0) {
					r.height -= dy;
				}
			} else if ((handle&BOTTOM)!=0) {
				r.height += dy;
			}
		}
	}
	
	public static void moveHandle(int handle, double dx, double dy, DRectangle r) {
		if (handle==ALL) {
			r.x += dx;
			r.y += dy;
		} else {
			if ((handle&LEFT)!=0) {
				r.x += dx;
				if ((handle&RIGHT)==0) {
					r.width -= dx;
				}
			} else if ((handle&RIGHT)!=0) {
				r.width += dx;
			}
			if ((handle&TOP)!=0) {
				r.y += dy;
				if ((handle&BOTTOM)==0) {
					r.height -= dy;
				}
			} else if ((handle&BOTTOM)!=0) {
				r.height += dy;
			}
		}
	}
	
	public static DPoint getHandle(int handle, Rectangle2D r) {
		double x = 0;
		double y = 0;
		
		// A handle with no horizontal bit sits at the horizontal centre, and likewise for
		// vertical, so TOP alone gives the middle of the top edge.
		if ((handle&LEFT)!=0) {
			x = r.getMinX();
		} else if ((handle&RIGHT)!=0) {
			x = r.getMaxX();
		} else {
			x = (r.getMinX()+r.getMaxX())/2.0d;
		}
		
		if ((handle&TOP)!=0) {
			y = r.getMinY();
		} else if ((handle&BOTTOM)!=0) {
			y = r.getMaxY();
		} else {
			y = (r.getMinY()+r.getMaxY())/2.0d;
		}
		
		return new DPoint(x, y);
	}
	
	public static void setHandle(int handle, double x, double y, Rectangle2D r) {
		double x1 = r.getMinX();
		double y1 = r.getMinY();
		double x2 = r.getMaxX();
		double y2 = r.getMaxY();
		
		if ((handle&LEFT)!=0) {
			x1 = x;
		} else if ((handle&RIGHT)!=0) {
			x2 = x;
		}
		
		if ((handle&TOP)!=0) {
			y1 = y;
		} else if ((handle&BOTTOM)!=0) {
			y2 = y;
		}
		
		// setFrameFromDiagonal orders the two corners, so dragging an edge past the opposite edge
		// flips the rectangle instead of giving it a negative size.
		r.setFrameFromDiagonal(x1, y1, x2, y2);
	}
	
}
