/*
 * Tests extra map layers against one shared application. Some tests paint a 360 x 180 world view
 * and check pixel colours; others reload layers from files or a stub finger server and check the
 * features they build. worldView makes the view that the painting tests draw into, and brightness
 * turns a pixel into one number so shading can be compared. Tests that change global state, a
 * system property or a data file under the working directory, put it back in a finally block.
 */
package com.jhlabs.map.layer;

import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.isOpen;
import static com.jhlabs.map.TestApplication.paint;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.map.Layer;
import com.jhlabs.map.LegendFeature;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.MapDocument;
import com.jhlabs.map.MapView;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.Units;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.FingerStubServer;

/**
 * The extra layer types: daylight, earthquakes, places, frame and link layers (needs a display,
 * e.g. Xvfb). Data files are read from the working directory, the repository root, as the layers do.
 */
class ExtraLayersTest {

    /**
     * Set once by startApplication before any test runs, then shared by every test and by
     * worldView.
     */
    static MapApplication app;

    @BeforeAll
    static void startApplication() {
        app = TestApplication.get();
    }

    /** A 360 x 180 view of the whole world at one pixel a degree. */
    static MapView worldView(Map[] mapOut) {
        MapDocument document = new MapDocument(app, Units.DEGREES);
        MapView view = app.createMapView(document, null, null, null);
        view.setSize(360, 180);
        view.setShowScaleBar(false);
        // Fitting 360 by 180 degrees into 360 by 180 pixels gives one pixel a degree, so column
        // 180 is longitude 0 and row 90 is the equator.
        view.zoomTo(new DRectangle(-180, -90, 360, 180));
        // The one-element array is an out-parameter that hands the document's map back alongside
        // the view.
        mapOut[0] = document.getMap();
        return view;
    }

    static int brightness(int rgb) {
        // Sums the red, green and blue bytes, so the result runs from 0 to 765; for example
        // 0x808080 gives 128 * 3 = 384.
        return ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
    }

    @Test
    void daytimeShadesTheNightSide() {
        Map[] map = new Map[1];
        MapView view = worldView(map);
        DaytimeLayer layer = new DaytimeLayer();
        // With the sun over (0, 0), noon falls on the centre column; columns 5 and 354 lie near
        // longitude -175 and 174, on the night side.
        layer.setSunPosition(new DPoint(0, 0));
        map[0].addLayer(layer);
        BufferedImage image = paint(view);
        int day = image.getRGB(view.getWidth() / 2, 90);
        // getRGB reports the pixel with full alpha, so the background colour is ORed with
        // 0xff000000 before the two are compared.
        assertEquals(map[0].getBackgroundColor().getRGB() | 0xff000000, day, "under the sun nothing is shaded");
        // Dark means below a third of the summed brightness of the daylit centre pixel.
        assertTrue(brightness(image.getRGB(5, 90)) < brightness(day) / 3, "the far side is dark");
        assertTrue(brightness(image.getRGB(354, 90)) < brightness(day) / 3, "up to the edge of the view");
    }

    @Test
    void nowPutsTheSunWhereItIs() {
        DaytimeLayer layer = new DaytimeLayer();
        DaytimeLayerCustomizer customizer = new DaytimeLayerCustomizer(layer);
        // The UTC time is read just before Now is clicked, so the expected position is computed
        // for nearly the same moment.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        find(customizer, AbstractButton.class, "Now").doClick();
        customizer.applyChanges();
        DPoint sun = layer.getSunPosition();
        // the sun is overhead at noon, local mean time, give or take the equation of time (< 4.5 degrees)
        double hours = utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0;
        // Each hour moves the sun 15 degrees west; at 15:00 UTC this gives (12 - 15) * 15 = -45.
        double lon = (12 - hours) * 15;
        // Folds the difference into 0 to 180 degrees across the date line: sun.x = 179 and lon =
        // -179 give 358, then (358 + 540) % 360 - 180 = -2, so dl is 2.
        double dl = Math.abs(((sun.x - lon) % 360 + 540) % 360 - 180);
        assertTrue(dl < 5, "sun longitude " + sun.x + ", expected about " + lon);
        // A cosine approximation of the sun's declination; on day 1 it gives -23.44 * cos(2 * pi *
        // 11 / 365), about -23.0, with 2 degrees allowed.
        double declination = -23.44 * Math.cos(2 * Math.PI / 365 * (utc.get(Calendar.DAY_OF_YEAR) + 10));
        assertEquals(declination, sun.y, 2, "sun latitude");
    }

    /**
     * A header line and two records; the test expects four features, a symbol and a label for each
     * record, so the header yields none.
     */
    static final String QUAKES = "DATE-(UTC)-TIME    LAT      LON      DEP  MAG  Q  COMMENTS\n"
        + "98/07/20 11:42:53  36.130 -117.930   5.0 3.2ML A  near Ridgecrest\n"
        + "98/07/20 12:01:10  34.050 -118.250  10.0 4.1Mc B  Los Angeles\n";

    @Test
    void earthquakesFromFingerServer(@TempDir File dir) throws Exception {
        File file = new File(dir, "quakes");
        Files.write(file.toPath(), QUAKES.getBytes("US-ASCII"));
        FingerStubServer server = new FingerStubServer(file.toPath());
        // The layer is pointed at the stub server through this property, which is cleared in
        // finally so later tests do not see it.
        System.setProperty("map.earthquake-servers", server.getAddress());
        try {
            Map map = new Map();
            EarthquakeLayer layer = new EarthquakeLayer();
            map.addLayer(layer);
            layer.reload(map, null, null, null);
            List f = Collections.list(layer.getFeatures());
            assertEquals(4, f.size());
            SymbolFeature quake = (SymbolFeature)f.get(2);
            assertEquals(-118.25, quake.getPoint().x, 1e-9);
            assertEquals(34.05, quake.getPoint().y, 1e-9);
            // Magnitude 4.1 gives a symbol size of 0.41.
            assertEquals(0.41, quake.getSize(), 1e-9);
            assertEquals("4.1Mc", ((TextFeature)f.get(3)).getText());
            // The symbol shares the map's own earthquake style object rather than a copy.
            assertSame(map.getStyle("earthquake", false), quake.getStyle());
        } finally {
            System.clearProperty("map.earthquake-servers");
            server.stop();
        }
    }

    @Test
    void earthquakesFromLocalFile() throws Exception {
        Map map = new Map();
        EarthquakeLayer layer = new EarthquakeLayer();
        map.addLayer(layer);
        layer.reload(map, null, null, null);
        // With no server property set, the layer reads its data from the working directory; isOpen
        // then confirms the file was closed after loading.
        assertTrue(layer.getNumFeatures() >= 2);
        assertTrue(layer.getFeatures().nextElement() instanceof SymbolFeature);
        assertFalse(isOpen("/earthquakes"), "the file is closed");
    }

    @Test
    void frameAndLegendKeepTheirSettingsWhenSaved() throws Exception {
        Map map = new Map();
        FrameLayer frame = new FrameLayer();
        frame.showWatermark = false;
        frame.showNorthArrow = false;
        map.addLayer(frame);
        FeatureLayer legends = new FeatureLayer("Legend");
        map.addLayer(legends);
        legends.addFeature(new LegendFeature(new DRectangle(10, 20, 100, 80), null));
        // The saved map is read back with its layers in the same order, so the frame is second to
        // last and the legend layer is last.
        Map read = TestApplication.saveAndOpen(map);
        FrameLayer f = (FrameLayer)read.getLayers().get(read.getNumLayers() - 2);
        LegendFeature legend = (LegendFeature)((Layer)read.getLayers().get(read.getNumLayers() - 1)).getFeatures().nextElement();
        assertEquals(new DRectangle(10, 20, 100, 80), legend.getBounds());
        assertFalse(f.showWatermark);
        assertFalse(f.showNorthArrow);
        // Flags left at their defaults must also come back true.
        assertTrue(f.showLegend);
        assertTrue(f.showFrame);
        assertTrue(f.showScalebar);
    }

    @Test
    void frameDrawsFrameTitleAndLegend() {
        Map[] map = new Map[1];
        MapView view = worldView(map);
        map[0].setPageHeader("Title");
        FrameLayer frame = new FrameLayer();
        frame.showWatermark = false;
        map[0].addLayer(frame);
        BufferedImage image = paint(view);
        assertEquals(0xff000000, image.getRGB(180, 10), "frame line");
        assertEquals(0xff000000, image.getRGB(10, 90), "frame line");
        // The title is counted as black pixels in the top 40 rows of the middle columns 120 to
        // 239. The legend is sampled along row 167, 13 pixels above the bottom, across the 48
        // columns 12 to 59.
        int title = 0, legendBar = 0;
        for (int x = 120; x < 240; x++)
            for (int y = 0; y < 40; y++)
                if (image.getRGB(x, y) == 0xff000000)
                    title++;
        for (int x = 12; x < 60; x++)
            if (image.getRGB(x, 180 - 10 - 3) == 0xffffffff || image.getRGB(x, 180 - 10 - 3) == 0xff000000)
                legendBar++;
        assertTrue(title > 100, "title drawn");
        assertTrue(legendBar > 40, "legend box at the bottom left");
    }

    @Test
    void linkMirrorsTheLayerBelow() {
        Map map = new Map();
        FeatureLayer below = new FeatureLayer("Places");
        map.addLayer(below);
        // The link layer is added after this feature, and the test expects it to show the feature
        // anyway.
        below.addFeature(new SymbolFeature(new DPoint(1, 2), null));
        LinkLayer link = new LinkLayer();
        map.addLayer(link);
        assertEquals(1, link.getNumFeatures());
        // assertSame shows the link layer hands out the very same feature object, not a copy.
        assertSame(below.getFeatures().nextElement(), link.getFeatures().nextElement());
        assertEquals(below.getBounds(), link.getBounds());
    }

    @Test
    void nimaAndWorldPlacesShowPlaceNames() throws Exception {
        // Both layers load from their data files and must give 16 features, with a symbol first
        // and a label last.
        for (Layer layer : new Layer[] { new NIMALayer(), new WorldPlaceLayer() }) {
            Map map = new Map();
            map.addLayer(layer);
            layer.reload(map, null, null, null);
            List f = Collections.list(layer.getFeatures());
            assertEquals(16, f.size(), layer.getName());
            assertTrue(f.get(0) instanceof SymbolFeature);
            assertTrue(f.get(15) instanceof TextFeature);
            assertEquals(layer instanceof NIMALayer ? "York" : "Moscow", ((TextFeature)f.get(15)).getText());
        }
        assertFalse(isOpen("/uk.txt"), "the NIMA file is closed");
    }

    /** NIMA lines: a full one, one with an empty name, one without coordinates, one with extra fields. */
    static final String NIMA = "UK\t1\tP\t51.5074\t-0.1278" + "\t".repeat(20) + "London\n"
        + "UK\t2\tP\t55.9533\t-3.1883" + "\t".repeat(20) + "\n"
        + "UK\t3\tP\n"
        + "UK\t4\tP\t51.4816\t-3.1791" + "\t".repeat(20) + "Cardiff\tx\ty\n";

    @Test
    void nimaLineTakesNothingFromTheLineBefore() throws Exception {
        // The relative path resolves against the working directory. The shipped gazetteer is saved
        // here and written back in finally.
        Path file = Paths.get("gazetteers/NIMA/uk.txt");
        byte[] shipped = Files.readAllBytes(file);
        Files.write(file, NIMA.getBytes("US-ASCII"));
        try {
            Map map = new Map();
            NIMALayer layer = new NIMALayer();
            map.addLayer(layer);
            // an error while loading shows a dialog, which waits for the user
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> layer.reload(map, null, null, null));
            List f = Collections.list(layer.getFeatures());
            // The three lines with coordinates give three symbols followed by three labels, and
            // the line without coordinates gives none. The empty name comes back as "" rather than
            // "London" from the line before, and the extra fields after "Cardiff" are ignored.
            assertEquals(6, f.size());
            assertEquals(-3.1883, ((SymbolFeature)f.get(1)).getPoint().x, 1e-9);
            assertEquals(51.4816, ((SymbolFeature)f.get(2)).getPoint().y, 1e-9);
            assertEquals("", ((TextFeature)f.get(4)).getText());
            assertEquals("Cardiff", ((TextFeature)f.get(5)).getText());
        } finally {
            Files.write(file, shipped);
        }
    }

}
