package com.jhlabs.map.geom;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The base of point-sequence geometries: a type byte per point (kind in the low three bits, 0x10
 * for a sub-path start), a closed flag, cached bounds and a vertex selection kept beside the types.
 */
public abstract class Contour implements Geometry {
    static final long serialVersionUID = 2395113826046326415L;

    public int npoints;
    public byte[] type;
    protected boolean closed;
    protected Rectangle2D bounds;
    protected boolean[] selected;

    /**
     * An iterator that also reports the index of the point it is at.
     */
    public interface Iterator extends PathIterator {
        public int getCurrentSegmentIndex();
    }

    public Contour() {
        this(4);
    }

    /**
     * The capacity is at least one, since adding points doubles it when full.
     */
    public Contour(int npts) {
        npts = Math.max(npts, 1);
        makePoints(npts);
        type = new byte[npts];
    }

    public Contour(Shape s) {
        this();
        append(s, false);
    }

    public abstract Contour makePath();

    protected abstract void makePoints(int n);

    public abstract void addPoint(int t, double x, double y);

    protected abstract Rectangle2D calculateBounds();

    public abstract PathIterator getPathIterator(DTransform t);

    public Object clone() {
        try {
            Contour c = (Contour)super.clone();
            c.type = type.clone();
            if (selected != null)
                c.selected = selected.clone();
            if (bounds != null)
                c.bounds = (Rectangle2D)bounds.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public void moveTo(double x, double y) {
        addPoint(0x10, x, y);
    }

    public void lineTo(double x, double y) {
        addPoint(0, x, y);
    }

    public void closePath() {
        closed = true;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public void append(Shape s, boolean connect) {
        append(s.getPathIterator(null), connect);
    }

    /**
     * Lines and quadratic curves are copied; cubics are split in two and each half approximated by
     * a quadratic. With connect, the first move joins the existing points with a line. A closing
     * segment makes the whole contour closed.
     */
    public void append(PathIterator pi, boolean connect) {
        double[] c = new double[6];
        double sx = 0, sy = 0, lx = 0, ly = 0;
        boolean first = true, needMove = false;
        while (!pi.isDone()) {
            int seg = pi.currentSegment(c);
            if (needMove && seg != PathIterator.SEG_MOVETO) {
                addPoint(0x10, sx, sy);
                needMove = false;
            }
            switch (seg) {
            case PathIterator.SEG_MOVETO:
                addPoint(connect && first && npoints > 0 ? 0 : 0x10, c[0], c[1]);
                lx = sx = c[0];
                ly = sy = c[1];
                needMove = false;
                break;
            case PathIterator.SEG_LINETO:
                addPoint(0, lx = c[0], ly = c[1]);
                break;
            case PathIterator.SEG_QUADTO:
                addPoint(1, c[0], c[1]);
                addPoint(0, lx = c[2], ly = c[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                double mx = (lx+3*c[0]+3*c[2]+c[4])/8, my = (ly+3*c[1]+3*c[3]+c[5])/8;
                double ax = (lx+c[0])/2, ay = (ly+c[1])/2, bx = (lx+2*c[0]+c[2])/4, by = (ly+2*c[1]+c[3])/4;
                double dx = (c[0]+2*c[2]+c[4])/4, dy = (c[1]+2*c[3]+c[5])/4, ex = (c[2]+c[4])/2, ey = (c[3]+c[5])/2;
                addPoint(1, (3*(ax+bx)-lx-mx)/4, (3*(ay+by)-ly-my)/4);
                addPoint(0, mx, my);
                addPoint(1, (3*(dx+ex)-mx-c[4])/4, (3*(dy+ey)-my-c[5])/4);
                addPoint(0, lx = c[4], ly = c[5]);
                break;
            case PathIterator.SEG_CLOSE:
                closed = true;
                lx = sx;
                ly = sy;
                needMove = true;
                break;
            }
            first = false;
            pi.next();
        }
    }

    /**
     * Appends a closed ellipse as eight quadratic control points; the implied midpoints between
     * them lie on the ellipse.
     */
    public void addEllipse(double cx, double cy, double rx, double ry) {
        double f = 1/Math.cos(Math.PI/8);
        for (int i = 0; i < 8; i++) {
            double a = i*Math.PI/4;
            addPoint(1, cx+rx*f*Math.cos(a), cy+ry*f*Math.sin(a));
        }
        closed = true;
    }

    /**
     * Appends a circular arc about (cx,cy) from (x1,y1) to the angle of (x2,y2). Without reverse it
     * runs the way java.awt.geom.Arc2D.setAngles(x1, y1, x2, y2) does (decreasing atan2 angle),
     * with reverse the other way. Each piece of at most 45 degrees is one quadratic curve.
     */
    public void arc(double cx, double cy, double x1, double y1, double x2, double y2, boolean reverse) {
        double r = Math.sqrt((x1-cx)*(x1-cx)+(y1-cy)*(y1-cy));
        double a1 = Math.atan2(y1-cy, x1-cx);
        double sweep = Math.atan2(y2-cy, x2-cx)-a1;
        if (reverse) {
            while (sweep <= 0)
                sweep += 2*Math.PI;
        } else {
            while (sweep >= 0)
                sweep -= 2*Math.PI;
        }
        int n = (int)Math.ceil(Math.abs(sweep)/(Math.PI/4));
        double step = sweep/n;
        double f = r/Math.cos(step/2);
        addPoint(npoints == 0 ? 0x10 : 0, x1, y1);
        for (int i = 0; i < n; i++) {
            double a = a1+step*i;
            addPoint(1, cx+f*Math.cos(a+step/2), cy+f*Math.sin(a+step/2));
            addPoint(0, cx+r*Math.cos(a+step), cy+r*Math.sin(a+step));
        }
    }

    public int countPoints() {
        return npoints;
    }

    public boolean isContourStart(int i) {
        return i == 0 || (type[i] & 0x10) != 0;
    }

    public int countContours() {
        int count = 0;
        for (int i = 0; i < npoints; i++)
            if (isContourStart(i))
                count++;
        return count;
    }

    public int getHandleType(int i) {
        return type[i] & 7;
    }

    public boolean isSelected(int i) {
        return selected != null && i >= 0 && i < selected.length && selected[i];
    }

    public void selectPoint(int index, boolean select, boolean deselectOthers) {
        if (deselectOthers)
            deselectAll();
        if (index < 0)
            return;
        if (selected == null || selected.length <= index) {
            boolean[] tmp = new boolean[Math.max(npoints, index+1)];
            if (selected != null)
                System.arraycopy(selected, 0, tmp, 0, selected.length);
            selected = tmp;
        }
        selected[index] = select;
    }

    public int countSelectedPoints() {
        int count = 0;
        for (int i = 0; i < npoints; i++)
            if (isSelected(i))
                count++;
        return count;
    }

    public void deselectAll() {
        selected = null;
    }

    public void boundsChanged() {
        bounds = null;
    }

    /**
     * Returns a copy of the cached bounds, so callers may change it.
     */
    public Rectangle2D getBounds2D() {
        if (bounds == null)
            bounds = calculateBounds();
        return new DRectangle(bounds);
    }

    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    public DPoint getReferencePoint() {
        Rectangle2D r = getBounds2D();
        return new DPoint(r.getCenterX(), r.getCenterY());
    }

    public int getNumHandles() {
        return npoints;
    }

    public String getType() {
        return "Contour";
    }

    /**
     * Drops repeated points and on-curve points lying on the straight line between their
     * on-curve neighbours. Returns null when no point can be dropped.
     */
    public Geometry simplify() {
        if (npoints < 3)
            return null;
        Contour c = makePath();
        int count = 0;
        DPoint last = null;
        for (int i = 0; i < npoints; i++) {
            DPoint p = getHandlePoint(i);
            if (type[i] == 0 && !isContourStart(i) && last != null) {
                boolean drop = p.x == last.x && p.y == last.y;
                if (!drop && i+1 < npoints && type[i+1] == 0 && (type[i-1] & 7) == 0) {
                    DPoint q = getHandlePoint(i+1);
                    double cross = (p.x-last.x)*(q.y-p.y)-(p.y-last.y)*(q.x-p.x);
                    double dot = (p.x-last.x)*(q.x-p.x)+(p.y-last.y)*(q.y-p.y);
                    drop = dot > 0 && Math.abs(cross) <= 1e-12*Math.abs(dot);
                }
                if (drop) {
                    count++;
                    continue;
                }
            }
            c.addPoint(type[i], p.x, p.y);
            last = p;
        }
        c.closed = closed;
        return count == 0 ? null : c;
    }

    public boolean contains(double x, double y) {
        return Path2D.contains(getPathIterator((AffineTransform)null), x, y);
    }

    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    public boolean intersects(double x, double y, double w, double h) {
        return Path2D.intersects(getPathIterator((AffineTransform)null), x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean contains(double x, double y, double w, double h) {
        return Path2D.contains(getPathIterator((AffineTransform)null), x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }
}
