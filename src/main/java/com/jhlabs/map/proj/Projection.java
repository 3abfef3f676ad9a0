package com.jhlabs.map.proj;

import com.jhlabs.map.MapPainter;
import com.jhlabs.map.geom.DTransform;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A map projection: longitude/latitude in degrees to projected x,y in units of the Earth's radius,
 * about a centre (projection longitude and latitude, radians).
 */
public abstract class Projection implements Cloneable, Serializable {
    static final long serialVersionUID = -3384785287637146296L;

    /**
     * The domain of the projection in radians.
     */
    public double minLatitude = -Math.PI/2;
    public double maxLatitude = Math.PI/2;
    public double minLongitude = -Math.PI;
    public double maxLongitude = Math.PI;

    protected double projectionLatitude = 0;
    protected double projectionLongitude = 0;

    /**
     * Projects (lam, phi) in radians, lam relative to the projection longitude, into dst.
     */
    protected abstract Point2D.Double project(double lam, double phi, Point2D.Double dst);

    /**
     * Inverse of project: (x, y) to (lam, phi) in radians, lam relative to the projection
     * longitude. Throws ProjectionException off the domain.
     */
    protected abstract Point2D.Double projectInverse(double x, double y, Point2D.Double dst);

    /**
     * Projects src (x = longitude, y = latitude, degrees) into dst, which may be src or null.
     */
    public Point2D.Double transform(Point2D.Double src, Point2D.Double dst) {
        if (dst == null)
            dst = new Point2D.Double();
        double lam = Math.toRadians(src.x)-projectionLongitude;
        while (lam > Math.PI)
            lam -= 2*Math.PI;
        while (lam < -Math.PI)
            lam += 2*Math.PI;
        return project(lam, Math.toRadians(src.y), dst);
    }

    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        Point2D.Double p = new Point2D.Double();
        for (int i = 0; i < numPts; i++) {
            p.x = src[srcOff++];
            p.y = src[srcOff++];
            transform(p, p);
            dst[dstOff++] = p.x;
            dst[dstOff++] = p.y;
        }
    }

    /**
     * Inverse projects src into dst (degrees), which may be src or null.
     */
    public Point2D.Double inverseTransform(Point2D.Double src, Point2D.Double dst) {
        if (dst == null)
            dst = new Point2D.Double();
        projectInverse(src.x, src.y, dst);
        dst.x = Math.toDegrees(dst.x+projectionLongitude);
        dst.y = Math.toDegrees(dst.y);
        return dst;
    }

    public void inverseTransform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        Point2D.Double p = new Point2D.Double();
        for (int i = 0; i < numPts; i++) {
            p.x = src[srcOff++];
            p.y = src[srcOff++];
            inverseTransform(p, p);
            dst[dstOff++] = p.x;
            dst[dstOff++] = p.y;
        }
    }

    /**
     * Projects a shape in map units (after the optional feature transform) to screen space through
     * the view's transform. Projections that are not rectilinear flatten curves and split long
     * lines, finely when fine is set (painting) and coarsely otherwise (ghosts, hit tests). Points
     * that cannot be projected start a new sub-path. Returns null if nothing could be projected.
     */
    public Shape projectPath(Shape path, AffineTransform transform, MapPainter view, boolean fine) {
        DTransform vt = view.getTransform();
        boolean straight = isRectilinear();
        PathIterator pi = path.getPathIterator(transform);
        if (!straight)
            pi = new FlatteningPathIterator(pi, fine ? 0.05 : 0.5);
        double maxStep = fine ? 1 : 5;
        GeneralPath gp = new GeneralPath(pi.getWindingRule());
        double[] c = new double[6];
        double[] p = new double[6];
        double lx = 0, ly = 0, sx = 0, sy = 0;
        boolean needMove = true, empty = true;
        while (!pi.isDone()) {
            int seg = pi.currentSegment(c);
            try {
                switch (seg) {
                case PathIterator.SEG_MOVETO:
                    project(c, p, 1, vt);
                    gp.moveTo((float)p[0], (float)p[1]);
                    lx = sx = c[0];
                    ly = sy = c[1];
                    needMove = false;
                    empty = false;
                    break;
                case PathIterator.SEG_CLOSE:
                    c[0] = sx;
                    c[1] = sy;
                    if (!straight && !needMove)
                        needMove = lineTo(gp, lx, ly, sx, sy, maxStep, vt);
                    if (!needMove)
                        gp.closePath();
                    lx = sx;
                    ly = sy;
                    break;
                case PathIterator.SEG_LINETO:
                    if (needMove) {
                        project(c, p, 1, vt);
                        gp.moveTo((float)p[0], (float)p[1]);
                        needMove = false;
                        empty = false;
                    } else if (straight) {
                        project(c, p, 1, vt);
                        gp.lineTo((float)p[0], (float)p[1]);
                    } else
                        needMove = lineTo(gp, lx, ly, c[0], c[1], maxStep, vt);
                    lx = c[0];
                    ly = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    project(c, p, 2, vt);
                    if (needMove)
                        gp.moveTo((float)p[2], (float)p[3]);
                    else
                        gp.quadTo((float)p[0], (float)p[1], (float)p[2], (float)p[3]);
                    lx = c[2];
                    ly = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    project(c, p, 3, vt);
                    if (needMove)
                        gp.moveTo((float)p[4], (float)p[5]);
                    else
                        gp.curveTo((float)p[0], (float)p[1], (float)p[2], (float)p[3], (float)p[4], (float)p[5]);
                    lx = c[4];
                    ly = c[5];
                    break;
                }
            } catch (ProjectionException e) {
                needMove = true;
            }
            pi.next();
        }
        return empty ? null : gp;
    }

    private void project(double[] src, double[] dst, int n, DTransform vt) {
        transform(src, 0, dst, 0, n);
        vt.transform(dst, 0, dst, 0, n);
    }

    /**
     * Adds a line split into pieces of at most maxStep map units; returns true if a point failed to
     * project, so the caller must start a new sub-path.
     */
    private boolean lineTo(GeneralPath gp, double x0, double y0, double x1, double y1, double maxStep, DTransform vt) {
        int n = Math.max(1, (int)Math.ceil(Math.max(Math.abs(x1-x0), Math.abs(y1-y0))/maxStep));
        double[] p = new double[2];
        boolean needMove = false;
        for (int i = 1; i <= n; i++) {
            p[0] = x0+(x1-x0)*i/n;
            p[1] = y0+(y1-y0)*i/n;
            try {
                project(p, p, 1, vt);
                if (needMove)
                    gp.moveTo((float)p[0], (float)p[1]);
                else
                    gp.lineTo((float)p[0], (float)p[1]);
                needMove = false;
            } catch (ProjectionException e) {
                needMove = true;
            }
        }
        return needMove;
    }

    /**
     * Returns the outline of the projected domain, in projected units.
     */
    public Shape getBoundingShape() {
        GeneralPath gp = new GeneralPath();
        Point2D.Double p = new Point2D.Double();
        int n = 36;
        for (int i = 0; i < 4*n; i++) {
            int side = i/n, j = i%n;
            double t = (double)j/n;
            double lam = side == 0 ? minLongitude+t*(maxLongitude-minLongitude) : side == 1 ? maxLongitude : side == 2 ? maxLongitude-t*(maxLongitude-minLongitude) : minLongitude;
            double phi = side == 0 ? minLatitude : side == 1 ? minLatitude+t*(maxLatitude-minLatitude) : side == 2 ? maxLatitude : maxLatitude-t*(maxLatitude-minLatitude);
            project(lam, phi, p);
            if (i == 0)
                gp.moveTo((float)p.x, (float)p.y);
            else
                gp.lineTo((float)p.x, (float)p.y);
        }
        gp.closePath();
        return gp;
    }

    /**
     * Recomputes values derived from the parameters; call after changing them.
     */
    public void initialize() {
    }

    public boolean hasInverse() {
        return true;
    }

    /**
     * Whether meridians and parallels are straight lines at right angles.
     */
    public boolean isRectilinear() {
        return false;
    }

    public double getProjectionLongitude() {
        return projectionLongitude;
    }

    public void setProjectionLongitude(double projectionLongitude) {
        this.projectionLongitude = projectionLongitude;
    }

    public double getProjectionLatitude() {
        return projectionLatitude;
    }

    public void setProjectionLatitude(double projectionLatitude) {
        this.projectionLatitude = projectionLatitude;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
