package com.jhlabs.map.geom;

/**
 * A circle geometry given by the two ends of a diameter.
 */
public class DCircle2 extends DCircleCR {
    static final long serialVersionUID = 3404815470412412542L;

    public DCircle2(double x1, double y1, double x2, double y2) {
        super(new double[] { x1, y1, x2, y2 });
    }

    protected void update() {
        double r = Math.hypot(points[2]-points[0], points[3]-points[1])/2;
        double cx = (points[0]+points[2])/2;
        double cy = (points[1]+points[3])/2;
        setFrame(cx-r, cy-r, 2*r, 2*r);
    }
}
