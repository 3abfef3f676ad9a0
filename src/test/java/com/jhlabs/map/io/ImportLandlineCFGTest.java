/*
 * Imports a two-line Landline layer configuration and checks the styles it creates, each keyed by
 * the feature code prefixed with G801. The first line has a symbol letter and a solid line type.
 * The second has no symbol and a dashed line type, so together they cover both paths through the
 * style setup.
 */
package com.jhlabs.map.io;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Map;
import com.jhlabs.map.symbol.FontSymbolSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportLandlineCFGTest {

    @Test
    void importsStyles(@TempDir File dir) throws Exception {
        File file = new File(dir, "Layers.cfg");
        // The fields are the code, the colour digits, a line-type digit, an optional symbol
        // letter, a size and a description running to the end of the line.
        Files.write(file.toPath(), (
            "0001   500  0     A 25   Building outline\n" +
            "0002   050  1       10   Fence\n").getBytes("US-ASCII"));

        Map map = new Map();
        try (InputStream in = new FileInputStream(file)) {
            new ImportLandlineCFG().importData(new ImportExportParams(null, file, in) {
                public Map getMap() { return map; }
            });
        }

        FeatureStyle building = map.getStyle("G8010001", false);
        assertNotNull(building);
        // The colour digits 500 come back as pure red, and 050 below as pure green.
        assertEquals(new Color(255, 0, 0), building.strokeColor);
        assertEquals(new Color(255, 0, 0), building.fillColor);
        // Line type 0 gives a solid stroke; line type 1 gives the 8, 3 dash pattern.
        assertNull(((BasicStroke) building.stroke).getDashArray());
        assertTrue(building.getSymbolSet() instanceof FontSymbolSet);
        assertEquals('A', building.getSymbolID());
        // The size field 25 is expected as a symbol size of 2.
        assertEquals(2f, building.symbolSize);
        assertEquals("Building outline", building.getDescription());

        FeatureStyle fence = map.getStyle("G8010002", false);
        assertNotNull(fence);
        assertEquals(new Color(0, 255, 0), fence.strokeColor);
        assertArrayEquals(new float[] {8, 3}, ((BasicStroke) fence.stroke).getDashArray());
        assertNull(fence.getSymbolSet());
        assertEquals("Fence", fence.getDescription());
    }
}
