package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.map.style.RangeStyleMapper;
import com.jhlabs.map.style.ValueStyleMapper;
import com.jhlabs.map.symbol.BasicSymbolSet;
import com.jhlabs.map.symbol.FontSymbolSet;
import com.jhlabs.map.symbol.SymbolSet;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A theme picks each feature's sub-style through its value and range mappers, and the symbol
 * sets (basic circles, rings and arrow; font glyphs) paint point features. Needs a display (e.g.
 * Xvfb).
 */
class StylesTest {
    MapApplication app;
    MapDocument document;
    FeatureLayer layer;
    MapView view;

    @BeforeEach
    void setUp() {
        app = TestApplication.get();
        document = new MapDocument(app, Units.METRES);
        document.getMap().setBackgroundColor(Color.white);
        layer = new FeatureLayer("Places");
        document.getMap().addLayer(layer);
        // map (x, y) lies at pixel (x + 100, 50 - y)
        view = app.createMapView(document, null, null, null);
        view.setSize(200, 100);
        view.setShowScaleBar(false);
        view.zoomTo(new DRectangle(-100, -50, 200, 100));
    }

    BufferedImage paint() {
        document.getMap().repaint();
        return TestApplication.paint(view);
    }

    static FeatureStyle dot(String code, Color color, Object mapperValue1, Object mapperValue2) {
        FeatureStyle style = new FeatureStyle(code);
        style.setSymbolPaint(color);
        if (mapperValue2 != null) {
            RangeStyleMapper range = new RangeStyleMapper();
            range.setValue1(mapperValue1);
            range.setValue2(mapperValue2);
            style.setStyleMapper(range);
        } else if (mapperValue1 != null) {
            ValueStyleMapper value = new ValueStyleMapper();
            value.setValue(mapperValue1);
            style.setStyleMapper(value);
        }
        return style;
    }

    SymbolFeature place(double x, Object population) {
        SymbolFeature f = new SymbolFeature(new DPoint(x, 0), null);
        f.setAttributes(new Object[] { population });
        layer.addFeature(f);
        return f;
    }

    @Test
    void themePaintsEachFeatureInTheSubStyleItsValueMapsTo() {
        layer.setAttributeDataSource(new TabularADS(new String[] { "Population" }));
        Theme theme = new Theme();
        theme.code = "population";
        theme.setSymbolPaint(Color.black);
        theme.setAttribute("Population");
        FeatureStyle unmapped = dot("new", Color.yellow, null, null);
        FeatureStyle capital = dot("capital", Color.blue, "Capital", null);
        FeatureStyle small = dot("small", Color.green, 0.0, 1000.0);
        FeatureStyle big = dot("big", Color.red, 1000.0, 1.0E7);
        theme.setStyles(new Vector(Arrays.asList(unmapped, capital, small, big)));
        document.getMap().addStyle(theme);
        layer.setStyle(theme);

        assertEquals(small, theme.getThemeStyle(place(-60, 999.0)));
        assertEquals(big, theme.getThemeStyle(place(-20, 1000.0)));
        assertEquals(capital, theme.getThemeStyle(place(20, "Capital")));
        assertEquals(theme, theme.getThemeStyle(place(60, 1.0E7)), "outside every range: the theme itself");

        BufferedImage image = paint();
        assertEquals(Color.green.getRGB(), image.getRGB(40, 50));
        assertEquals(Color.red.getRGB(), image.getRGB(80, 50));
        assertEquals(Color.blue.getRGB(), image.getRGB(120, 50));
        assertEquals(Color.black.getRGB(), image.getRGB(160, 50));
    }

    /** Paints one symbol of set at map (0, 0) and returns the view. */
    BufferedImage symbol(SymbolSet set, int id) {
        FeatureStyle style = new FeatureStyle("symbol");
        style.setSymbolPaint(Color.black);
        style.setSymbolSet(set);
        style.setSymbolID(id);
        layer.removeAllFeatures();
        layer.addFeature(new SymbolFeature(new DPoint(0, 0), style));
        return paint();
    }

    static boolean inked(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) & 0xffffff) != 0xffffff;
    }

    @Test
    void registeredSymbolSetsPaintCirclesRingsArrowsAndGlyphs() {
        BasicSymbolSet basic = null;
        FontSymbolSet font = null;
        for (Object o : app.getSymbolSets()) {
            if (o instanceof BasicSymbolSet)
                basic = (BasicSymbolSet)o;
            else if (o instanceof FontSymbolSet)
                font = (FontSymbolSet)o;
        }
        assertNotNull(basic);
        assertNotNull(font, "the config's font symbol set");

        BufferedImage circle = symbol(basic, 2);
        assertTrue(inked(circle, 100, 50) && inked(circle, 104, 50) && !inked(circle, 108, 50), "filled circle of 12");
        BufferedImage ring = symbol(basic, 5);
        assertTrue(!inked(ring, 100, 50) && inked(ring, 106, 50), "open circle of 12");
        BufferedImage arrow = symbol(basic, 6);
        assertTrue(inked(arrow, 100, 44) && inked(arrow, 100, 56) && !inked(arrow, 106, 50), "upright arrow");
        BufferedImage glyph = symbol(font, 'H');
        int inked = 0;
        for (int y = 40; y < 60; y++)
            for (int x = 90; x < 110; x++)
                if (inked(glyph, x, y))
                    inked++;
        assertTrue(inked > 10, "glyph H drawn about the point");
        assertTrue(!inked(glyph, 100, 50) || !inked(glyph, 100, 44), "H has a gap in its middle column");
    }
}
