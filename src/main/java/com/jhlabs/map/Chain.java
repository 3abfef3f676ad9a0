/*
 * A geometry built from a growable array of Path arcs, each with a flag saying whether it is
 * traversed in reverse. ChainIterator walks the arcs in order, reversing the flagged ones and
 * skipping null entries. It turns movetos into linetos so that consecutive arcs draw as one
 * connected line. The bounds are the union of the non-null arcs' bounds and are cached on the
 * first getBounds2D call. The point containment tests report false, and the rectangle tests throw.
 */
package com.jhlabs.map;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.DTransform;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A Chain is a connected sequence of arcs, each of which may be traversed
 * in reverse.
 */

public class Chain implements Geometry, Serializable {
        
    /**
     * Only the first numArcs slots are in use; the array may be longer because addArc grows it
     * ahead of need.
     */
    protected Path[] arcs;
    /**
     * Parallel to arcs, where entry i says whether arcs[i] is traversed in reverse.
     */
    protected boolean[] reverse;
    protected int numArcs;
    /**
     * Being transient, this cache is rebuilt on demand after deserialization.
     */
    protected transient Rectangle2D bounds;

    /**
     * Iterates over the arcs of the chain in order, joining them into one path.
     */
    public class ChainIterator implements PathIterator {
        private int index;
        private PathIterator pathIterator;
        private AffineTransform transform;
        /**
         * When true, a moveto in the current arc is kept as a move rather than joined to the
         * previous arc.
         */
        private boolean needMove = false;
        
        public ChainIterator(AffineTransform transform) {
            this.transform = transform;
            index = 0;
            // With no arcs, pathIterator stays null, so isDone reports true at once.
            if (numArcs > 0) {
                // The first real arc keeps its move, after any leading null arcs are skipped.
                needMove = true;
                // Leading null arcs are skipped, and needMove stays true for the first real arc.
                while (index <= numArcs-1 && arcs[index] == null) {
                    needMove = true;
                    index++;
                }
                Path path = arcs[index];
                if (reverse[index])
                    path = path.reverse();
                pathIterator = path.getPathIterator(transform);
            }
        }
        
        public int getWindingRule() {
            return PathIterator.WIND_EVEN_ODD;
        }

        public boolean isDone() {
            // Iteration ends when the index passes the last arc, or when no further non-null arc
            // was found.
            return index >= numArcs || pathIterator == null;
        }

        /**
         * The iterator advances within the current arc. When that arc is exhausted, it moves to
         * the next non-null arc, reversing it if flagged, and needMove becomes true only if null
         * arcs were skipped on the way.
         */
        public void next() {
            pathIterator.next();
            if (pathIterator.isDone()) {
                index++;
                needMove = false;
                while (index <= numArcs-1 && arcs[index] == null) {
                    needMove = true;
                    index++;
                }
                if (index <= numArcs-1) {
                    Path path = arcs[index];
                    if (reverse[index]) {
                        path = path.reverse();
                    }
                    pathIterator = path.getPathIterator(transform);
                } else {
                    pathIterator = null;
                }
            }
        }
        
        // Moves are turned into lines, except in the first arc or after a gap of missing arcs
        public int currentSegment(double[] point) {
            int type = pathIterator.currentSegment(point);
            // needMove holds for the whole current arc, so every moveto inside the first arc, or
            // inside an arc after a null gap, stays a move.
            if ( !needMove && type == PathIterator.SEG_MOVETO)
                type = PathIterator.SEG_LINETO;
            return type;
        }

        /**
         * Same conversion as the double version, for float coordinates.
         */
        public int currentSegment(float[] point) {
            int type = pathIterator.currentSegment(point);
            if ( !needMove && type == PathIterator.SEG_MOVETO)
                type = PathIterator.SEG_LINETO;
            return type;
        }
    }

    /**
     * Starts with room for four arcs and none in use.
     */
    public Chain() {
        arcs = new Path[4];
        reverse = new boolean[4];
    }

    /**
     * Uses the given arrays as they are, counting every slot of arcs. The reverse array must be at
     * least as long as arcs.
     */
    public Chain(Path[] arcs, boolean[] reverse) {
        this.arcs = arcs;
        this.reverse = reverse;
        this.numArcs = arcs.length;
    }
    
    /**
     * The arcs and reverse arrays are cloned, so adding arcs to the copy leaves the original
     * untouched, but the Path objects themselves are shared.
     */
    public Object clone() {
        Chain copy = null;
        try {
            copy = (Chain)super.clone();
            if (arcs != null)
                copy.arcs = arcs.clone();
            if (reverse != null)
                copy.reverse = reverse.clone();
            return copy;
         } catch (CloneNotSupportedException e) {
            throw new InternalError();
         }
    }

    /**
     * numArcs is left unchanged, so the count still governs how many of these slots are read.
     */
    public void setArcs(Path[] arcs) {
        this.arcs = arcs;
    }

    public Path[] getArcs() {
        return arcs;
    }

    public void setReversed(boolean[] reverse) {
        this.reverse = reverse;
    }

    public boolean[] getReversed() {
        return reverse;
    }

    /**
     * Appends the arc at the end, and the t argument is not read. When the arrays are full, both
     * grow to twice the count with a minimum of four; for example, four full slots become eight,
     * and an empty array becomes four.
     */
    public void addArc(int t, Path arc, boolean bReverse) {
        if (numArcs == arcs.length) {
            Path[] ptmp = new Path[Math.max(numArcs * 2, 4)];
            System.arraycopy(arcs, 0, ptmp, 0, numArcs);
            arcs = ptmp;
            boolean btmp[] = new boolean[Math.max(numArcs * 2, 4)];
            System.arraycopy(reverse, 0, btmp, 0, numArcs);
            reverse = btmp;
        }
        arcs[numArcs] = arc;
        reverse[numArcs] = bReverse;
        numArcs++;
    }

    public DPoint getReferencePoint() {
        // Uses the first arc's reference point.
        return arcs[0].getReferencePoint();
    }
    
    /**
     * Each in-use arc is transformed in place.
     */
    public void transform(DTransform t) {
        for (int i = 0; i < numArcs; i++) {
            arcs[i].transform(t);
        }
    }

    public int getNumArcs() {
        return numArcs;
    }
    
    public synchronized Rectangle getBounds() {
        // Always an empty rectangle; the real extent comes from getBounds2D.
        return new Rectangle(0, 0, 0, 0);
    }
    
    public Rectangle2D getBounds2D() {
        if (bounds == null) {
            bounds = calculateBoundingBox();
        }
        return bounds;
    }
    
    public boolean contains(double x, double y) {
        return false;
    }
    
    public boolean contains(Point2D p) {
        return false;
    }
    
    public boolean intersects(double x, double y, double w, double h) {
        throw new RuntimeException("intersects not implemented");
    }
    
    public boolean intersects(Rectangle2D r) {
        throw new RuntimeException("intersects not implemented");
    }
    
    public boolean contains(double x, double y, double w, double h) {
        throw new RuntimeException("contains not implemented");
    }
    
    public boolean contains(Rectangle2D r) {
        throw new RuntimeException("contains not implemented");
    }
    
    /**
     * Returns the bounds for this chain.
     */
    protected Rectangle2D calculateBoundingBox() {
        // Starting from null means a chain with no non-null arcs returns null bounds.
        DRectangle r = null;
        for (int i = 0; i < numArcs; i++) {
            if (arcs[i] != null) {
                if (r == null) {
                    r = new DRectangle(arcs[i].getBounds2D());
                } else {
                    r.add(arcs[i].getBounds2D());
                }
            }
        }
        return r;
    }

    public PathIterator getPathIterator(AffineTransform transform) {
        return new ChainIterator(transform);
    }

    public PathIterator getPathIterator(AffineTransform transform, double flatness) {
        // Curves are flattened over the same joined sequence of arcs.
        return new FlatteningPathIterator(new ChainIterator(transform), flatness);
    }
    
    public String getType() {
        return "Chain";
    }
    
    /**
     * Simplification is not supported for chains; always returns null.
     */
    public Geometry simplify() {
        return null;
    }

    public int getNumHandles() {
        // Reports no handles. getHandlePoint still accepts an arc index and returns that arc's
        // first handle point.
        return 0;
    }

    public void setHandlePoint(int handle, double x, double y) {
    }

    public DPoint getHandlePoint(int handle) {
        return arcs[handle].getHandlePoint(0);
    }    
}
