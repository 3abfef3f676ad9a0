/*
 * Checks the map's Path geometry: containment on a closed square, the segments its PathIterator
 * reports, and that reversing an open line keeps a single subpath with its points in reverse
 * order.
 */
package com.jhlabs.map.geom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PathTest {

    /** A closed square built with moveTo/lineTo contains its middle, not outside points, and iterates as move, 3 lines, close. */
    @Test
    void closedSquareContainsAndIterates() {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(10, 0);
        path.lineTo(10, 10);
        path.lineTo(0, 10);
        path.closePath();

        // contains and inside must agree, both on the interior and on points outside the square.
        assertTrue(path.contains(5, 5));
        assertTrue(path.inside(5, 5));
        assertFalse(path.contains(15, 5));
        assertFalse(path.inside(5, -1));

        List<Integer> types = new ArrayList<>();
        List<Double> coords = new ArrayList<>();
        double[] c = new double[6];
        // A null transform iterates the stored coordinates unchanged; SEG_CLOSE carries no
        // coordinates, so only the other segments add a pair.
        for (PathIterator pi = path.getPathIterator((AffineTransform)null); !pi.isDone(); pi.next()) {
            int t = pi.currentSegment(c);
            types.add(t);
            if (t != PathIterator.SEG_CLOSE) {
                coords.add(c[0]);
                coords.add(c[1]);
            }
        }
        assertEquals(List.of(PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO, PathIterator.SEG_LINETO,
                PathIterator.SEG_LINETO, PathIterator.SEG_CLOSE), types);
        // closePath adds no point of its own: four corners give eight coordinates.
        assertArrayEquals(new Object[] { 0.0, 0.0, 10.0, 0.0, 10.0, 10.0, 0.0, 10.0 }, coords.toArray());
    }

    /** A reversed line stays one subpath: its old start, now its end, loses the start flag. */
    @Test
    void reversedLineIsOneSubpath() {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(10, 0);
        Path reversed = path.reverse();
        // Its points now run from (10, 0) back to (0, 0).
        assertEquals(1, reversed.countContours());
        assertEquals(10, reversed.xpoints[0]);
        assertEquals(0, reversed.xpoints[1]);
    }
}
