/*
 * Each test builds a one-layer map document in a 200 by 100 view, paints it into an image and
 * checks pixel colours. The checks cover how a theme chooses a sub-style per feature, how the
 * basic and font symbol sets draw, and how the style editor, style preview and symbol icons paint.
 * setUp runs before every test, so each test starts with a fresh document and an empty "Places"
 * layer. paint() repaints the map before imaging the view, and symbol() clears the layer before
 * adding its one feature. Every pixel position relies on map (x, y) landing at pixel (x + 100, 50
 * - y).
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A theme picks each feature's sub-style through its value and range mappers, and the symbol
 * sets (basic circles, rings and arrow; font glyphs) paint point features; the style editor
 * keeps the fill it shows, and its preview and symbol icons paint where asked. Needs a display
 * (e.g. Xvfb).
 */
class StylesTest {
    /**
     * Replaced by setUp before each test, so features and styles added by one test never reach
     * another.
     */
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
        // With the scale bar hidden, only the features draw over the white background that inked()
        // and the colour checks compare against.
        view.setShowScaleBar(false);
        view.zoomTo(new DRectangle(-100, -50, 200, 100));
    }

    BufferedImage paint() {
        // Asks the map to repaint, then paints the view into an image of the view's size, 200 by
        // 100 pixels.
        document.getMap().repaint();
        return TestApplication.paint(view);
    }

    /**
     * The mapper depends on which values are given: both values give a range mapper, only the
     * first gives a value mapper, and neither gives no mapper. For example, dot("small", green,
     * 0.0, 1000.0) maps the range 0 to 1000, and dot("capital", blue, "Capital", null) maps the
     * value "Capital".
     */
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

    /**
     * The feature has no style of its own, so the layer's theme decides its look; its one
     * attribute is the value the theme reads through the single "Population" column. For example,
     * place(-60, 999.0) sits at map (-60, 0), which is pixel (40, 50).
     */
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
        // The unmapped style comes first and has no mapper, and none of the four places resolves
        // to it.
        theme.setStyles(new Vector(Arrays.asList(unmapped, capital, small, big)));
        document.getMap().addStyle(theme);
        layer.setStyle(theme);

        // 1000.0 goes to big rather than small, so a value equal to one range's upper value and
        // the next range's lower value lands in the next range. 1.0E7, big's upper value, matches
        // no range and falls back to the theme.
        assertEquals(small, theme.getThemeStyle(place(-60, 999.0)));
        assertEquals(big, theme.getThemeStyle(place(-20, 1000.0)));
        assertEquals(capital, theme.getThemeStyle(place(20, "Capital")));
        assertEquals(theme, theme.getThemeStyle(place(60, 1.0E7)), "outside every range: the theme itself");

        // The places at map x -60, -20, 20 and 60 land at pixels 40, 80, 120 and 160 on row 50.
        // Each is painted in its sub-style's symbol colour, and the last in the theme's black.
        BufferedImage image = paint();
        assertEquals(Color.green.getRGB(), image.getRGB(40, 50));
        assertEquals(Color.red.getRGB(), image.getRGB(80, 50));
        assertEquals(Color.blue.getRGB(), image.getRGB(120, 50));
        assertEquals(Color.black.getRGB(), image.getRGB(160, 50));
    }

    /** Paints one symbol of set at map (0, 0) and returns the view. */
    BufferedImage symbol(SymbolSet set, int id) {
        // Draws one symbol centred on pixel (100, 50), since the layer holds only this feature
        // when painted.
        FeatureStyle style = new FeatureStyle("symbol");
        style.setSymbolPaint(Color.black);
        style.setSymbolSet(set);
        style.setSymbolID(id);
        layer.removeAllFeatures();
        layer.addFeature(new SymbolFeature(new DPoint(0, 0), style));
        return paint();
    }

    /**
     * Masks off alpha and counts any pixel that is not pure white as ink.
     */
    static boolean inked(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) & 0xffffff) != 0xffffff;
    }

    @Test
    void registeredSymbolSetsPaintCirclesRingsArrowsAndGlyphs() {
        BasicSymbolSet basic = null;
        FontSymbolSet font = null;
        // If several sets of one type are registered, the last one found is used.
        for (Object o : app.getSymbolSets()) {
            if (o instanceof BasicSymbolSet)
                basic = (BasicSymbolSet)o;
            else if (o instanceof FontSymbolSet)
                font = (FontSymbolSet)o;
        }
        assertNotNull(basic);
        assertNotNull(font, "the config's font symbol set");

        // Circle 2 is inked at the centre and 4 pixels right but not 8 right; ring 5 is blank at
        // the centre but inked 6 pixels out; arrow 6 is inked 6 pixels above and below the centre
        // but not 6 to the right.
        BufferedImage circle = symbol(basic, 2);
        assertTrue(inked(circle, 100, 50) && inked(circle, 104, 50) && !inked(circle, 108, 50), "filled circle of 12");
        BufferedImage ring = symbol(basic, 5);
        assertTrue(!inked(ring, 100, 50) && inked(ring, 106, 50), "open circle of 12");
        BufferedImage arrow = symbol(basic, 6);
        assertTrue(inked(arrow, 100, 44) && inked(arrow, 100, 56) && !inked(arrow, 106, 50), "upright arrow");
        // The character 'H' is passed as its int code for the symbol id. The count covers the 20
        // by 20 box around pixel (100, 50).
        BufferedImage glyph = symbol(font, 'H');
        int inked = 0;
        for (int y = 40; y < 60; y++)
            for (int x = 90; x < 110; x++)
                if (inked(glyph, x, y))
                    inked++;
        assertTrue(inked > 10, "glyph H drawn about the point");
        assertTrue(!inked(glyph, 100, 50) || !inked(glyph, 100, 44), "H has a gap in its middle column");
    }

    /** The style editor's fill follows the style it shows and the Fill box, with a pattern paint listed. */
    @Test
    void styleEditorKeepsAColourFillAndUntickedFillAfterAPattern() {
        // Registering the 2 by 2 texture adds it to the application's paints; the finally block
        // takes it out again so later tests do not see it.
        TexturePaint pattern = new TexturePaint(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), new Rectangle(0, 0, 2, 2));
        app.registerPlugin(pattern);
        try {
            TestApplication.edt(() -> {
                StyleCustomizer customizer = new StyleCustomizer();
                FeatureStyle patterned = new FeatureStyle("patterned"), plain = new FeatureStyle("plain");
                patterned.setFillPaint(pattern);
                plain.setFillPaint(Color.red);
                // Showing the patterned style just before the plain one is the case checked:
                // applying changes must still leave plain's red fill.
                customizer.setObject(patterned);
                customizer.setObject(plain);
                customizer.applyChanges();
                assertEquals(Color.red, plain.getFillPaint(), "the colour fill stays after a patterned style");

                customizer.setObject(patterned);
                // The click unticks Fill on the patterned style, so the following applyChanges
                // leaves the style with no fill paint at all.
                TestApplication.find(customizer, JCheckBox.class, "Fill").doClick();
                customizer.applyChanges();
                assertNull(patterned.getFillPaint(), "unticked Fill leaves no fill");
            });
        } finally {
            app.getPaints().remove(pattern);
        }
    }

    /** Counts the pixels of the image in the columns from x0 to x1 that are the given colour. */
    static int count(BufferedImage image, int x0, int x1, Color color) {
        // Columns stop at the image width, so an x1 past the right edge is harmless; only exact
        // RGB matches count.
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = x0; x < Math.min(x1, image.getWidth()); x++)
                if (image.getRGB(x, y) == color.getRGB())
                    n++;
        return n;
    }

    /** The style preview at its preferred size shows the symbol and the text; a symbol icon paints at its position. */
    @Test
    void stylePreviewShowsSymbolAndTextAndSymbolIconsPaintWhereAsked() {
        BasicSymbolSet basic = new BasicSymbolSet("Default");
        FeatureStyle style = new FeatureStyle("preview");
        style.setSymbolSet(basic);
        style.setSymbolID(2);
        style.setSymbolPaint(Color.red);
        style.setTextPaint(Color.blue);
        style.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 24));
        // Sizes the sample to its preferred size and calls paintComponent directly into an RGB
        // image on the event thread. The red symbol is then expected in columns 170 to 190 and the
        // blue text in columns 195 to 260.
        BufferedImage preview = TestApplication.edt(() -> {
            StyleSample sample = new StyleSample();
            sample.setBackground(Color.white);
            sample.setStyle(style);
            sample.setSize(sample.getPreferredSize());
            BufferedImage image = new BufferedImage(sample.getWidth(), sample.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            sample.paintComponent(g);
            g.dispose();
            return image;
        });
        assertTrue(count(preview, 170, 190, Color.red) > 20, "the symbol is shown");
        assertTrue(count(preview, 195, 260, Color.blue) > 20, "the sample text is shown");

        // A 48 by 48 square centred on its point, twice the 24-pixel height of the icon image
        // below.
        Symbol big = new Symbol() {
            public void paintSymbol(Component c, Graphics g, int x, int y) { g.fillRect(x - 24, y - 24, 48, 48); }
            public int getSymbolWidth() { return 48; }
            public int getSymbolHeight() { return 48; }
            public int getSymbolXOrigin() { return -24; }
            public int getSymbolYOrigin() { return -24; }
        };
        // Each icon is painted at (30, 0) in a 60 by 24 image. Red must appear 12 pixels right of
        // that x, at (42, 12), and none at (12, 12), which is left of x = 30.
        for (Symbol symbol : new Symbol[] { basic.getSymbol(2), big }) {
            BufferedImage image = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            new SymbolIcon(symbol, Color.red).paintIcon(null, g, 30, 0);
            g.dispose();
            assertEquals(Color.red.getRGB(), image.getRGB(42, 12), "drawn about the icon's centre");
            assertNotEquals(Color.red.getRGB(), image.getRGB(12, 12), "nothing left of the icon");
        }
    }
}
