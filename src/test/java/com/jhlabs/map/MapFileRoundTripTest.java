package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

/**
 * A map saved with MapWriter and opened with MapReader keeps its styles and features.
 */
class MapFileRoundTripTest {

    /** Parameters without an application: the map and a stream are all the reader and writer use. */
    static ImportExportParams params(final Map map, final InputStream in, final OutputStream out) {
        return new ImportExportParams(null) {
            public Map getMap() { return map; }
            public InputStream getInputStream() { return in; }
            public OutputStream getOutputStream() { return out; }
        };
    }

    @Test
    void styleAndPathSurviveSaveAndOpen() throws Exception {
        Map map = new Map();
        FeatureStyle style = new FeatureStyle("roads");
        style.setDescription("Stra\u00dfen \u00e9t\u00e9");
        style.setStrokePaint(new Color(200, 10, 20, 128));
        style.setFillPaint(new Color(0, 128, 0));
        style.setTextPaint(null);
        style.lineWidth = 2.5f;
        style.lineCap = BasicStroke.CAP_ROUND;
        style.lineJoin = BasicStroke.JOIN_BEVEL;
        style.dash = 3;
        style.setScaleLineWidth(true);
        style.setMinScale(0.0001);
        style.setMaxScale(2.5E7);
        style.setVisible(false);
        style.setPrintable(false);
        style.setFont(new Font("Serif", Font.BOLD, 14));
        style.setTextSize(3.5f);
        style.setTextAnchor(5);
        style.setSymbolID(2);
        style.setSymbolSize(4.5f);
        style.setScaleSymbol(true);
        map.addStyle(style);

        FeatureLayer layer = new FeatureLayer("Roads");
        map.addLayer(layer);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(1.2E7, -1.5E-4);
        path.lineTo(345678.25, 6543210.5);
        path.setClosed(true);
        layer.addFeature(new PathFeature(path, style));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new MapWriter().exportData(params(map, null, bytes));
        Map read = new Map();
        new MapReader().importData(params(read, new ByteArrayInputStream(bytes.toByteArray()), null));

        FeatureStyle s = read.getStyle("roads", false);
        assertEquals("Stra\u00dfen \u00e9t\u00e9", s.getDescription());
        assertEquals(new Color(200, 10, 20, 128), s.getStrokePaint());
        assertEquals(new Color(0, 128, 0), s.getFillPaint());
        assertNull(s.getTextPaint());
        assertEquals(2.5f, s.lineWidth);
        assertEquals(BasicStroke.CAP_ROUND, s.lineCap);
        assertEquals(BasicStroke.JOIN_BEVEL, s.lineJoin);
        assertEquals(3, s.dash);
        assertEquals(true, s.getScaleLineWidth());
        assertEquals(0.0001, s.getMinScale());
        assertEquals(2.5E7, s.getMaxScale());
        assertEquals(false, s.isVisible());
        assertEquals(false, s.isPrintable());
        assertEquals(new Font("Serif", Font.BOLD, 14), s.getFont());
        assertEquals(3.5f, s.getTextSize());
        assertEquals(5, s.getTextAnchor());
        assertEquals(2, s.getSymbolID());
        assertEquals(4.5f, s.getSymbolSize());
        assertEquals(true, s.getScaleSymbol());

        Layer l = (Layer)read.getLayers().firstElement();
        assertEquals("Roads", l.getName());
        PathFeature f = (PathFeature)l.getFeatures().nextElement();
        assertEquals(s, f.getStyle());
        Path p = (Path)f.getGeometry();
        assertEquals(3, p.npoints);
        assertEquals(true, p.isClosed());
        assertArrayEquals(new double[] { 0, 1.2E7, 345678.25 }, java.util.Arrays.copyOf(p.xpoints, 3));
        assertArrayEquals(new double[] { 0, -1.5E-4, 6543210.5 }, java.util.Arrays.copyOf(p.ypoints, 3));
    }
}
