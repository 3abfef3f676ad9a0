/*
 * Builds maps in memory, writes them out and reads them back with TestApplication.saveAndOpen,
 * then compares each property of the copy with what was set. The tests cover one style and path
 * with awkward values, every kind of map setting, feature, layer, style and view, layer and
 * feature classes made by name, a write to a failing stream, and plain Java serialization of a
 * map. The checks look up styles and layers in the read map by code or name, so they also prove
 * that links between objects were rebuilt.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static com.jhlabs.map.TestApplication.layer;
import static com.jhlabs.map.TestApplication.saveAndOpen;

import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.AlphaComposite;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import com.jhlabs.map.coord.GeoCoordinateSystem;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.layer.GridLayer;
import com.jhlabs.map.layer.MaskLayer;
import com.jhlabs.map.layer.RasterLayer;
import com.jhlabs.map.style.RangeStyleMapper;
import com.jhlabs.map.style.ValueStyleMapper;

import org.junit.jupiter.api.Test;

/**
 * A map saved with MapWriter and opened with MapReader keeps its styles and features.
 */
class MapFileRoundTripTest {

    @Test
    void styleAndPathSurviveSaveAndOpen() throws Exception {
        Map map = new Map();
        FeatureStyle style = new FeatureStyle("roads");
        // The description holds non-ASCII letters, so the file's text encoding is checked along
        // with the value.
        style.setDescription("Stra\u00dfen \u00e9t\u00e9");
        // A stroke colour with alpha 128 checks that transparency is kept, and the null text paint
        // checks that an absent paint comes back null.
        style.setStrokePaint(new Color(200, 10, 20, 128));
        style.setFillPaint(new Color(0, 128, 0));
        style.setTextPaint(null);
        style.lineWidth = 2.5f;
        style.lineCap = BasicStroke.CAP_ROUND;
        style.lineJoin = BasicStroke.JOIN_BEVEL;
        style.dash = 3;
        style.setScaleLineWidth(true);
        // Scale limits at both extremes, 0.0001 and 2.5E7, check that small and large numbers are
        // written without losing digits.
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
        // Coordinates from 1.5E-4 up to 1.2E7, some with fractions of .25 and .5, must come back
        // exactly, since assertArrayEquals gets no tolerance here.
        path.lineTo(1.2E7, -1.5E-4);
        path.lineTo(345678.25, 6543210.5);
        path.setClosed(true);
        layer.addFeature(new PathFeature(path, style));

        Map read = saveAndOpen(map);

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
        // The read feature must refer to the read style, which shows that features are linked to
        // their styles again on reading.
        assertEquals(s, f.getStyle());
        Path p = (Path)f.getGeometry();
        assertEquals(3, p.npoints);
        assertEquals(true, p.isClosed());
        // Only the first npoints entries of each coordinate array are compared, through copyOf.
        assertArrayEquals(new double[] { 0, 1.2E7, 345678.25 }, java.util.Arrays.copyOf(p.xpoints, 3));
        assertArrayEquals(new double[] { 0, -1.5E-4, 6543210.5 }, java.util.Arrays.copyOf(p.ypoints, 3));
    }

    @Test
    void everyKindOfFeatureLayerStyleAndViewSurvivesSaveAndOpen() throws Exception {
        Map map = new Map();
        map.setCoordinateSystem(CoordinateSystem.LAT_LONG);
        map.setUnits(Units.DEGREES);
        // A bounds height of 1.5E-5 again checks that tiny values survive.
        map.setMapBounds(new DRectangle(-10, 40, 20, 1.5E-5));
        map.setBackgroundColor(new Color(10, 20, 30, 40));
        map.setIndexImage(new URL("file:/tmp/index.gif"));
        map.setPageHeader("K\u00f6ln");
        // The property value holds double quotes and an accented letter, which have to survive the
        // text format unchanged.
        map.setProperty("title", "Carte \u00e0 \"Paris\"");
        FeatureStyle roads = new FeatureStyle("roads");
        map.addStyle(roads);
        // The theme holds two styles, one picked by a value and one by a numeric range; after
        // reading, each mapper and each style's link back to the theme are checked.
        Theme theme = new Theme();
        theme.code = "population";
        theme.setAttribute("Pop");
        FeatureStyle town = new FeatureStyle("town");
        ValueStyleMapper value = new ValueStyleMapper();
        value.setValue("Town");
        town.setStyleMapper(value);
        FeatureStyle big = new FeatureStyle("big");
        RangeStyleMapper range = new RangeStyleMapper();
        range.setValue1(new Double(1000));
        range.setValue2(new Double(1.0E7));
        big.setStyleMapper(range);
        theme.setStyles(new Vector(java.util.Arrays.asList(town, big)));
        map.addStyle(theme);
        map.addView(new ViewInfo("Home", new DRectangle(1, 2, 3, 4)));
        // The windows list is set directly with one window entry, and only the count is checked
        // after reading.
        map.windows = new Vector();
        map.windows.add(new MapWindowInfo(new DRectangle(0, 0, 5, 5), new java.awt.Rectangle(10, 20, 300, 200), true));

        FeatureLayer features = new FeatureLayer("Features");
        // The layer's named geographic coordinate system, opacity, composite rule, scale range and
        // hidden state are all compared on the read layer.
        GeoCoordinateSystem geo = new GeoCoordinateSystem();
        geo.setName("WGS 84");
        features.setCoordinateSystem(geo);
        features.setOpacity(0.5f);
        features.setComposite(AlphaComposite.DST_OVER);
        features.setMinScale(1000);
        features.setMaxScale(2.5E8);
        features.setVisible(false);
        map.addLayer(features);
        // Features are added as path, label, text along a path, group and image, and the reads
        // below take them from the enumeration in that same order.
        PathFeature path = new PathFeature(new Path(new java.awt.geom.Line2D.Double(0, 0, 10, 5)), roads);
        path.setObjectID("A7");
        path.setLinkURL("http://127.0.0.1/roads");
        features.addFeature(path);
        TextFeature label = new TextFeature("Stra\u00dfe", new DPoint(5, 6), roads);
        label.setOrientation(45);
        label.setTextSize(14);
        label.setTextAnchor(3);
        label.setXOffset(2);
        label.setYOffset(-1);
        features.addFeature(label);
        TextFeature along = new TextFeature("River", new DPoint(0, 0), roads);
        // This text feature gets a path in place of its point, and after reading only the bounds
        // of its geometry are compared.
        along.setGeometry(new Path(new java.awt.geom.Line2D.Double(0, 0, 20, 10)));
        features.addFeature(along);
        // The symbol is styled by the theme rather than a plain style, so the read symbol must
        // refer to the read theme.
        SymbolFeature symbol = new SymbolFeature(new DPoint(1, 2), theme);
        symbol.setSize(3);
        symbol.setOrientation(30);
        CompoundFeature group = new CompoundFeature();
        group.addFeature(symbol);
        group.addFeature(new PathFeature(new DRectangle(0, 0, 1, 1), roads));
        features.addFeature(group);
        features.addFeature(new ImageFeature(roads, null, "file:/tmp/pic.gif", new DRectangle(0, 0, 10, 10)));

        // A world-wide extent with spacing 15 by 10, a minor x spacing of 5 and labels turned on,
        // all checked on the read grid.
        GridLayer grid = new GridLayer("Grid", new DRectangle(-180, -90, 360, 180), 15, 10);
        grid.setMinorXGrid(5);
        grid.setDrawLabels(true);
        map.addLayer(grid);
        RasterLayer raster = new RasterLayer("Raster");
        raster.setBounds(new DRectangle(-20, -10, 40, 20));
        raster.setDataURL(new URL("file:/tmp/raster.gif"));
        map.addLayer(raster);
        MaskLayer mask = new MaskLayer();
        mask.setName("Mask");
        map.addLayer(mask);
        ImageLayer image = new ImageLayer();
        image.setName("Image");
        image.setServerName("127.0.0.1");
        map.addLayer(image);

        Map read = saveAndOpen(map);

        assertEquals(CoordinateSystem.LAT_LONG, read.getCoordinateSystem());
        assertEquals(Units.DEGREES, read.getUnits());
        assertEquals(new DRectangle(-10, 40, 20, 1.5E-5), read.getMapBounds());
        assertEquals(new Color(10, 20, 30, 40), read.getBackgroundColor());
        assertEquals(new URL("file:/tmp/index.gif"), read.getIndexImage());
        assertEquals("K\u00f6ln", read.getPageHeader());
        assertEquals("Carte \u00e0 \"Paris\"", read.getProperty("title"));
        // Looked up by its code and cast, so the read object must be a Theme again.
        Theme t = (Theme)read.getStyle("population", false);
        assertEquals("Pop", t.getAttribute());
        assertEquals("Town", ((ValueStyleMapper)t.getStyle(0).getStyleMapper()).getValue());
        assertEquals(1.0E7, ((RangeStyleMapper)t.getStyle(1).getStyleMapper()).getValue2());
        // A style inside the read theme must point back to that same read theme.
        assertEquals(t, t.getStyle(1).getTheme());
        ViewInfo view = read.getDefaultView();
        assertEquals("Home", view.getName());
        assertEquals(new DRectangle(1, 2, 3, 4), view.getBounds());
        assertEquals(1, read.windows.size());

        Layer f = layer(read, "Features");
        assertEquals("WGS 84", f.getCoordinateSystem().getName());
        assertEquals(0.5f, ((AbstractLayer)f).getOpacity());
        assertEquals(AlphaComposite.DST_OVER, ((AbstractLayer)f).getComposite());
        assertEquals(1000, f.getMinScale());
        assertEquals(2.5E8, f.getMaxScale());
        assertEquals(false, f.isVisible());
        Enumeration e = f.getFeatures();
        PathFeature p = (PathFeature)e.nextElement();
        assertEquals("A7", p.getObjectID());
        assertEquals("http://127.0.0.1/roads", p.getLinkURL());
        assertEquals(read.getStyle("roads", false), p.getStyle());
        TextFeature l = (TextFeature)e.nextElement();
        assertEquals("Stra\u00dfe", l.getText());
        assertEquals(45, l.getOrientation(), 1e-9);
        assertEquals(14f, l.getTextSize());
        assertEquals(3, l.getTextAnchor());
        assertEquals(2f, l.getXOffset());
        assertEquals(-1f, l.getYOffset());
        assertEquals(new DPoint(5, 6), l.getGeometry());
        TextFeature a = (TextFeature)e.nextElement();
        assertEquals(new Path(new java.awt.geom.Line2D.Double(0, 0, 20, 10)).getBounds2D(), a.getGeometry().getBounds2D());
        CompoundFeature g = (CompoundFeature)e.nextElement();
        // The group must keep both of its members, with the theme-styled symbol first.
        assertEquals(2, g.getNumFeatures());
        SymbolFeature s = (SymbolFeature)g.getFeatures().nextElement();
        assertEquals(t, s.getStyle());
        assertEquals(3, s.getSize(), 1e-9);
        assertEquals(30, s.getOrientation(), 1e-9);
        ImageFeature i = (ImageFeature)e.nextElement();
        assertEquals(new DRectangle(0, 0, 10, 10), i.getBounds());
        assertEquals("file:/tmp/pic.gif", i.getURL());

        GridLayer gl = (GridLayer)layer(read, "Grid");
        assertEquals(15, gl.getXGrid());
        assertEquals(10, gl.getYGrid());
        assertEquals(5, gl.getMinorXGrid());
        assertEquals(true, gl.getDrawLabels());
        assertEquals(new DRectangle(-180, -90, 360, 180), gl.getExtent());
        RasterLayer rl = (RasterLayer)layer(read, "Raster");
        assertEquals(new DRectangle(-20, -10, 40, 20), rl.getBounds());
        assertEquals(new URL("file:/tmp/raster.gif"), rl.getDataURL());
        assertEquals(MaskLayer.class, layer(read, "Mask").getClass());
        assertEquals("127.0.0.1", ((ImageLayer)layer(read, "Image")).getServerName());
    }

    /** The blocks that the features and layers of the other parts write are read back as the same classes. */
    @Test
    void otherPartsFeaturesAndLayersReopenAsTheirOwnKinds() throws Exception {
        // The layer and feature classes are named only as strings and made through their
        // no-argument constructors by reflection.
        String[] layers = { "com.jhlabs.map.layer.DaytimeLayer", "com.jhlabs.map.layer.EarthquakeLayer",
            "com.jhlabs.map.layer.FrameLayer", "com.jhlabs.map.layer.NIMALayer", "com.jhlabs.map.layer.WorldPlaceLayer" };
        Map map = new Map();
        for (int i = 0; i < layers.length; i++) {
            Layer layer = (Layer)Class.forName(layers[i]).getDeclaredConstructor().newInstance();
            layer.setName("L" + i);
            // Each layer is set offline before it is added, since adding an online layer loads its
            // data at once.
            layer.setOnline(false);
            map.addLayer(layer);
        }
        FeatureLayer features = new FeatureLayer("Features");
        map.addLayer(features);
        features.addFeature((Feature)Class.forName("com.jhlabs.map.LegendFeature").getDeclaredConstructor().newInstance());
        Feature star = (Feature)Class.forName("com.jhlabs.map.io.StarFeature").getDeclaredConstructor().newInstance();
        star.setGeometry(new DPoint(10, 20));
        features.addFeature(star);

        Map read = saveAndOpen(map);
        for (int i = 0; i < layers.length; i++)
            assertEquals(layers[i], layer(read, "L" + i).getClass().getName());
        Enumeration e = layer(read, "Features").getFeatures();
        assertEquals("com.jhlabs.map.LegendFeature", e.nextElement().getClass().getName());
        Feature s = (Feature)e.nextElement();
        assertEquals("com.jhlabs.map.io.StarFeature", s.getClass().getName());
        // The star must keep the point it was given as well as its class.
        assertEquals(new DPoint(10, 20), s.getGeometry());
    }

    @Test
    void aWriteThatFailsIsReportedAndNotTakenAsSaved() {
        Map map = new Map();
        map.addLayer(new FeatureLayer("Roads"));
        // The stream throws on every byte, so exportData must pass the IOException on rather than
        // finish as if the map were saved.
        assertThrows(java.io.IOException.class, () -> new MapWriter().exportData(TestApplication.params(map, null, new java.io.OutputStream() {
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("disk full");
            }
        })));
    }

    /** A map serialized and read back takes new layers and selections. */
    @Test
    void aSerializedMapReadBackTakesLayersAndSelections() throws Exception {
        Map map = new Map();
        map.addLayer(new FeatureLayer("Roads"));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(map);
        }
        // Plain Java serialization is used here rather than the map file format.
        Map read = (Map)new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        FeatureLayer layer = new FeatureLayer("Rivers");
        read.addLayer(layer);
        // The new feature uses the read map's own default style.
        PathFeature river = new PathFeature(new Path(new java.awt.geom.Line2D.Double(0, 0, 5, 5)), read.defaultStyle);
        layer.addFeature(river);
        read.selectObject(river, true, false);
        // Two layers, Roads from before serialization and Rivers added after, plus exactly one
        // selected object, show that the read map's layer model and selection work.
        assertEquals(2, read.getLayersModel().getSize());
        assertEquals(1, read.numSelected());
    }
}
