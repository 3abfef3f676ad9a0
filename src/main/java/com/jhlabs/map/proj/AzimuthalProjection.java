package com.jhlabs.map.proj;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * The azimuthal equidistant projection about the projection centre: distances and directions
 * from the centre are true. The whole sphere maps into a disc of radius pi.
 */
public class AzimuthalProjection extends Projection {
    static final long serialVersionUID = 8466180580440386489L;

    private double sinphi0, cosphi0 = 1;

    public void initialize() {
        sinphi0 = Math.sin(projectionLatitude);
        cosphi0 = Math.cos(projectionLatitude);
    }

    protected Point2D.Double project(double lam, double phi, Point2D.Double dst) {
        double sinphi = Math.sin(phi), cosphi = Math.cos(phi), coslam = Math.cos(lam);
        double cosc = Math.max(-1, Math.min(1, sinphi0*sinphi+cosphi0*cosphi*coslam));
        double c = Math.acos(cosc);
        double sinc = Math.sin(c);
        // At the centre k tends to 1; at the antipode the direction is undefined and x is used.
        double k = sinc < 1e-12 ? (c < 1 ? 1 : 0) : c/sinc;
        dst.x = k*cosphi*Math.sin(lam);
        dst.y = k*(cosphi0*sinphi-sinphi0*cosphi*coslam);
        if (k == 0)
            dst.x = Math.PI;
        return dst;
    }

    protected Point2D.Double projectInverse(double x, double y, Point2D.Double dst) {
        double c = Math.hypot(x, y);
        if (c > Math.PI+1e-9)
            throw new ProjectionException("Outside the projection");
        if (c < 1e-12) {
            dst.x = 0;
            dst.y = projectionLatitude;
            return dst;
        }
        double sinc = Math.sin(c), cosc = Math.cos(c);
        dst.y = Math.asin(Math.max(-1, Math.min(1, cosc*sinphi0+y*sinc*cosphi0/c)));
        dst.x = Math.atan2(x*sinc, c*cosphi0*cosc-y*sinphi0*sinc);
        return dst;
    }

    public Shape getBoundingShape() {
        return new Ellipse2D.Double(-Math.PI, -Math.PI, 2*Math.PI, 2*Math.PI);
    }

    public String toString() {
        return "Azimuthal Equidistant";
    }
}
