/*
 * Imports a hand-built DXF file covering tables, blocks and entities, and checks the map it fills.
 * dxf() turns "code value" strings into the two-line group pairs that DXF uses. The test writes
 * them to a temporary file and calls ImportDXF with parameters whose getMap returns the test's
 * map. It then checks that there is one layer named after the file, a style for each DXF layer
 * including one declared among the entities, and the geometry and style of each of the seven
 * features in file order.
 */
package com.jhlabs.map.io;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;

import java.awt.BasicStroke;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportDXFTest {

    /** Group code / value pairs, one per line as DXF writes them. */
    static String dxf(String... pairs) {
        // Every space becomes a line break, so a value must not itself contain a space; "62 1"
        // becomes "62\n1\n".
        StringBuilder sb = new StringBuilder();
        for (String p : pairs)
            sb.append(p.replace(' ', '\n')).append('\n');
        return sb.toString();
    }

    @Test
    void importsTablesBlocksAndEntities(@TempDir File dir) throws Exception {
        File file = new File(dir, "plan.dxf");
        // Linetype DASHED has the pattern elements 0.5 and -0.25; layer ROADS uses it and SITE has
        // none. The TREE block has base point (1, 1) and one line. The LAYER record at the end of
        // ENTITIES declares LOOSE.
        Files.write(file.toPath(), dxf(
            "0 SECTION", "2 TABLES",
            "0 TABLE", "2 LTYPE", "0 LTYPE", "2 DASHED", "73 2", "49 0.5", "49 -0.25", "0 ENDTAB",
            "0 TABLE", "2 LAYER", "0 LAYER", "2 ROADS", "62 1", "6 DASHED", "0 LAYER", "2 SITE", "62 3", "0 ENDTAB",
            "0 ENDSEC",
            "0 SECTION", "2 BLOCKS",
            "0 BLOCK", "2 TREE", "10 1.0", "20 1.0", "0 LINE", "8 SITE", "10 1.0", "20 1.0", "11 2.0", "21 3.0", "0 ENDBLK",
            "0 ENDSEC",
            "0 SECTION", "2 ENTITIES",
            "0 LINE", "8 ROADS", "10 0.0", "20 0.0", "11 10.0", "21 5.0",
            "0 POLYLINE", "8 ROADS", "66 1", "0 VERTEX", "10 0.0", "20 0.0", "0 VERTEX", "10 4.0", "20 0.0",
            "0 VERTEX", "10 4.0", "20 3.0", "0 SEQEND",
            "0 LWPOLYLINE", "8 SITE", "70 1", "10 0.0", "20 0.0", "10 5.0", "20 0.0", "10 5.0", "20 5.0",
            "0 SOLID", "8 SITE", "10 0.0", "20 0.0", "11 1.0", "21 0.0", "12 0.0", "22 1.0", "13 1.0", "23 1.0",
            "0 TEXT", "8 ROADS", "10 2.0", "20 3.0", "40 2.5", "1 Main",
            "0 POINT", "8 SITE", "10 7.0", "20 8.0",
            "0 INSERT", "8 SITE", "2 TREE", "10 50.0", "20 60.0", "41 2.0", "42 2.0",
            "0 LAYER", "2 LOOSE", "62 2",
            "0 ENDSEC", "0 EOF").getBytes("US-ASCII"));

        Map map = new Map();
        // Passing null as the map and overriding getMap routes all output to the test's map.
        try (InputStream in = new FileInputStream(file)) {
            // as MapController.importFile does, but without a running application
            new ImportDXF().importData(new ImportExportParams(null, file, in) {
                public Map getMap() { return map; }
            });
        }

        // All entities, whatever their DXF layer, land in one map layer named after the file; the
        // DXF layers become styles.
        assertEquals(1, map.getNumLayers());
        Layer layer = (Layer) map.getLayers().get(0);
        assertEquals("plan.dxf", layer.getName());

        FeatureStyle roads = map.getStyle("ROADS", false);
        FeatureStyle site = map.getStyle("SITE", false);
        assertNotNull(roads);
        assertNotNull(site);
        // The negative element -0.25 comes back as a positive gap of 0.25 in the dash array.
        assertArrayEquals(new float[] {0.5f, 0.25f}, ((BasicStroke) roads.stroke).getDashArray());
        // a layer without a linetype, also where it stands among the entities
        assertNull(site.stroke);
        assertNotNull(map.getStyle("LOOSE", false));

        List features = Collections.list(layer.getFeatures());
        // Seven entities give seven features; the LAYER record and the block definition add none
        // of their own.
        assertEquals(7, features.size());

        PathFeature line = (PathFeature) features.get(0);
        assertSame(roads, line.getStyle());
        assertPoints((Path) line.getGeometry(), false, 0, 0, 10, 5);

        PathFeature open = (PathFeature) features.get(1);
        assertPoints((Path) open.getGeometry(), false, 0, 0, 4, 0, 4, 3);

        PathFeature closed = (PathFeature) features.get(2);
        assertSame(site, closed.getStyle());
        assertPoints((Path) closed.getGeometry(), true, 0, 0, 5, 0, 5, 5);

        PathFeature solid = (PathFeature) features.get(3);
        // The SOLID corners are given as (0,0), (1,0), (0,1), (1,1); the path visits the third and
        // fourth in swapped order so that it traces the outline.
        assertPoints((Path) solid.getGeometry(), true, 0, 0, 1, 0, 1, 1, 0, 1);

        TextFeature text = (TextFeature) features.get(4);
        assertEquals("Main", text.getText());
        assertEquals(new DPoint(2, 3), text.getPoint());
        assertEquals(2.5f, text.getTextSize());
        assertEquals(3, text.getTextAnchor()); // left justified: text starts at the point
        assertSame(roads, text.getStyle());

        SymbolFeature point = (SymbolFeature) features.get(5);
        assertEquals(new DPoint(7, 8), point.getGeometry());
        assertSame(site, point.getStyle());

        // block line (1,1)-(2,3) with base point (1,1), inserted at (50,60) scaled by 2
        PathFeature inserted = (PathFeature) features.get(6);
        // (1,1) minus the base (1,1) is (0,0), giving (50,60); (2,3) minus the base is (1,2),
        // doubled to (2,4), giving (52,64).
        assertPoints((Path) inserted.getGeometry(), false, 50, 60, 52, 64);
    }

    /**
     * Checks the closed flag, then the point count, then each x and y to within 1e-9; xy holds x,y
     * pairs.
     */
    static void assertPoints(Path path, boolean closed, double... xy) {
        assertEquals(closed, path.isClosed());
        assertEquals(xy.length / 2, path.npoints);
        for (int i = 0; i < path.npoints; i++) {
            assertEquals(xy[2 * i], path.xpoints[i], 1e-9, "x" + i);
            assertEquals(xy[2 * i + 1], path.ypoints[i], 1e-9, "y" + i);
        }
    }
}
