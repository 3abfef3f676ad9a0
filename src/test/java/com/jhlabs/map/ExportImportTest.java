/*
 * Runs the exporters and importers the way the Render dialog and File > Import call them. A helper
 * thread answers any modal dialog they show with OK. Image exporters get a red and blue image and
 * must write a file that ImageIO reads back. PostScript is checked both through the export module
 * and through PostScriptGraphics text for single drawing calls. Imported images, and a preferences
 * file, are checked for what they add to a map or to the preferences.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.io.ExportPostScript;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.map.layer.RasterLayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The registered image exporters, the PostScript exporter and the PostScript it writes, and the
 * image and preferences importers, used as the Render dialog and File > Import use them. Needs a
 * display (e.g. Xvfb).
 */
class ExportImportTest {
    /**
     * Shared by every test here.
     */
    static MapApplication app;

    /**
     * JUnit makes a fresh empty folder for each test and deletes it afterwards.
     */
    @TempDir
    File folder;

    @BeforeAll
    static void start() {
        app = TestApplication.get();
    }

    /** Left half red, right half blue. */
    static BufferedImage redBlue(int w, int h) {
        // For an odd width the blue half gets the extra column: w = 41 gives 20 red columns and 21
        // blue.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, w / 2, h);
        g.setColor(Color.blue);
        g.fillRect(w / 2, 0, w - w / 2, h);
        g.dispose();
        return image;
    }

    static boolean near(Color expected, int rgb) {
        // Matches when the summed channel differences are under 60, which allows for lossy or
        // palette formats changing the colour a little.
        Color c = new Color(rgb);
        return Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
            + Math.abs(c.getBlue() - expected.getBlue()) < 60;
    }

    @Test
    void imageExportersWriteFilesThatReadBack() throws Exception {
        List<String> names = new ArrayList<String>();
        for (Enumeration e = app.getImageExporters(); e.hasMoreElements(); ) {
            final ImageExporter exporter = (ImageExporter)e.nextElement();
            names.add(exporter.toString());
            // Each exporter writes its own file, render1, render2 and so on, in the order they are
            // listed.
            final File file = new File(folder, "render" + names.size());
            final OutputStream out = new FileOutputStream(file);
            // as the Render dialog does: options shown (JPEG asks for its quality), then closed
            Dialogs.answer("OK", null);
            TestApplication.perform(() -> exporter.exportImage(redBlue(40, 20), out, file, true, null));
            out.close();
            // The pixels at x = 5 and x = 35 lie well inside each half, away from the boundary at
            // x = 20.
            BufferedImage read = ImageIO.read(file);
            assertEquals(40, read.getWidth(), exporter + " width");
            assertEquals(20, read.getHeight(), exporter + " height");
            assertTrue(near(Color.red, read.getRGB(5, 10)), exporter + " keeps the red half");
            assertTrue(near(Color.blue, read.getRGB(35, 10)), exporter + " keeps the blue half");
        }
        // Sorting makes the check independent of registration order; it expects exactly these
        // three exporters.
        Collections.sort(names);
        assertEquals("[Compuserve GIF, JPEG, Windows BMP]", names.toString());
    }

    @Test
    void postScriptExportDrawsTheMapView() throws Exception {
        // If more than one PostScript module is registered, the last one found is used.
        MapExport export = null;
        for (Enumeration e = app.getExportModules(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof ExportPostScript)
                export = (MapExport)o;
        }
        MapView view = app.getCurrentMapView();
        Map map = view.getMap();
        FeatureLayer layer = new FeatureLayer("Roads");
        edt(() -> {
            map.addLayer(layer);
            layer.addFeature(new PathFeature(new Path(new Line2D.Double(-50, -20, 50, 20)), new FeatureStyle("road")));
        });
        File file = new File(folder, "map.ps");
        final OutputStream out = new FileOutputStream(file);
        // A final copy, so the lambda below can use it.
        final MapExport ps = export;
        // the page dialog (or, without a printer, its notice) is accepted as it is
        Dialogs.answer("OK", null);
        try {
            TestApplication.perform(() -> ps.exportData(new ImportExportParams(map, file, out)));
        } finally {
            // The layer is taken off the shared map even when the export fails.
            edt(() -> map.removeLayer(layer));
        }
        // ISO-8859-1 turns each byte into one character, so the PostScript text is read as
        // written.
        String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%!PS"), text);
        // (?s) lets . span lines. The pattern needs a moveto line and a lineto line for the road's
        // two ends, followed by a stroke.
        assertTrue(text.matches("(?s).*\\n-?\\d+ -?\\d+ m\\n-?\\d+ -?\\d+ l\\n d\\n.*"), "the path is stroked");
        assertTrue(text.contains("showpage"), "the page is shown");
        // a stream that fails is reported, not taken as exported
        Dialogs.answer("OK", null);
        RuntimeException failed = assertThrows(RuntimeException.class, () -> TestApplication.perform(() -> ps.exportData(new ImportExportParams(map, file, new OutputStream() {
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("disk full");
            }
        }))));
        // The failed write must come back as the IOException itself, wrapped as the cause.
        assertTrue(failed.getCause() instanceof java.io.IOException, String.valueOf(failed.getCause()));
    }

    /** The PostScript page a PostScriptGraphics writes for these drawing calls. */
    static String postScript(Consumer<PostScriptGraphics> drawing) {
        StringWriter text = new StringWriter();
        // The 1x1 image only supplies a Graphics2D for the PostScriptGraphics to wrap. The
        // PrintWriter flushes automatically, so the StringWriter has the text as it is written.
        PostScriptGraphics g = new PostScriptGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(),
            new PrintWriter(text, true), new PageFormat());
        drawing.accept(g);
        // The page is finished on dispose, so the text returned holds the whole page.
        g.dispose();
        return text.toString();
    }

    @Test
    void postScriptShapesAreTheirOwnPaths() {
        String text = postScript(g -> {
            g.drawArc(0, 0, 20, 10, 30, 90);
            g.fillArc(0, 0, 20, 10, 30, -90);
            g.fillOval(0, 0, 20, 10);
            g.clip(new Rectangle(0, 0, 50, 50));
            g.draw(new Rectangle(1, 2, 3, 4));
        });
        // Each shape must appear as its own call line, and the procedure it calls must be defined
        // in the prologue.
        assertTrue(text.contains("\n0 0 20 10 30 90 a d\n") && text.contains("\n/a {"), "the arc and its angles: " + text);
        assertTrue(text.contains("\n0 0 20 10 30 -90 p f\n") && text.contains("\n/p {"), "the pie: " + text);
        assertTrue(text.contains("\n0 0 20 10 o f\n") && text.contains("\n/o { 0 360 a closepath } b"), "the ellipse: " + text);
        assertTrue(text.contains("\n/C { clip newpath } b"), "the clip outline is not drawn later");
        assertTrue(text.contains("\n1 2 l\nclosepath\n d\n"), "the rectangle is closed: " + text);
    }

    @Test
    void postScriptPageKeepsItsStateAndNumbers() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimal commas, so the 0.5 and 1.25 below show that numbers do
        // not follow the default locale. The old locale is restored even on failure.
        Locale.setDefault(Locale.GERMANY);
        String text;
        try {
            text = postScript(g -> {
                // The copy's colour change must be written between gsave and grestore, so it does
                // not reach the original.
                Graphics copy = g.create();
                copy.setColor(Color.red);
                copy.dispose();
                g.translate(0.5, 1.25);
                // The assertion after the rotation shows that a null transform leaves no trace of
                // the earlier translate.
                g.setTransform(null);
                g.rotate(Math.PI / 2, 5, 7);
                assertEquals(AffineTransform.getRotateInstance(Math.PI / 2, 5, 7), g.getTransform());
                // A backslash inside a PostScript string must be doubled.
                g.drawString("C:\\", 0, 0);
            });
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(text.contains("\ngsave\n1 0 0 z\ngrestore\n"), "the copy's changes are undone: " + text);
        assertEquals(text.indexOf("showpage"), text.lastIndexOf("showpage"), "one page: " + text);
        assertTrue(text.contains("\n0.5 1.25 T\n"), "numbers have a decimal point: " + text);
        assertTrue(text.contains("\n5 7 T 90 R -5 -7 T\n"), "the rotation keeps its centre: " + text);
        assertTrue(text.contains(" m (C:\\\\) s\n"), "the backslash is escaped: " + text);
        // A default PageFormat uses US Letter paper, 612 by 792 points.
        assertTrue(text.contains("<</PageSize [612 792]"), "the page is the paper the drawing is placed on: " + text);
    }

    @Test
    void postScriptImageKeepsItsColoursAndPlace() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        image.setRGB(1, 0, 0x0000ff);
        String text = postScript(g -> g.drawImage(image, 10, 20, null));
        // The image is placed by translating to (10, 20) and scaling to 2 x 1. Two pixels of three
        // bytes need a 6-byte string, and the hex data is red FF0000 followed by blue 0000FF.
        assertTrue(text.contains("\n10 20 T 2 1 S\n/pixels 6 string def\n2 1 8[2 0 0 1 0 0]{currentfile pixels readhexstring pop} false 3 colorimage\nFF00000000FF\ngrestore\n"), text);
    }

    @Test
    void importedImageBecomesARasterLayerReprojectedOnAWorldMap() throws Exception {
        File gif = new File(folder, "world.gif");
        ImageIO.write(redBlue(36, 18), "gif", gif);
        MapDocument document = new MapDocument(app, Units.DEGREES);
        // The new document borrows the current document's controller, since importFile is called
        // through it.
        document.setController(app.getCurrentDocument().getController());
        Map map = document.getMap();
        map.setCoordinateSystem(CoordinateSystem.LAT_LONG);
        // importFile returns false for an image, which is not read as a map, and adds a raster
        // layer instead.
        assertTrue(!((MapController)document.getController()).importFile(map, gif), "an image is not a map file");
        RasterLayer raster = null;
        for (Enumeration e = map.getLayerEnumeration(); e.hasMoreElements(); ) {
            Layer l = (Layer)e.nextElement();
            if (l instanceof RasterLayer)
                raster = (RasterLayer)l;
        }
        assertEquals(36, raster.getLayerImage().getWidth());
        assertEquals(gif.toURI().toURL(), raster.getDataURL());

        MapView view = app.createMapView(document, null, null, null);
        // A 360 x 180 view of the whole globe gives one pixel per degree. Pixel x = 90 is
        // longitude -90 and x = 270 is +90, both on the equator at y = 90. The scale bar is turned
        // off so it cannot cover them.
        view.setSize(360, 180);
        view.setShowScaleBar(false);
        assertTrue(view.isWorldMap());
        view.zoomTo(new DRectangle(-180, -90, 360, 180));
        BufferedImage image = TestApplication.paint(view);
        // west of the meridian red, east of it blue
        assertTrue(near(Color.red, image.getRGB(90, 90)), Integer.toHexString(image.getRGB(90, 90)));
        assertTrue(near(Color.blue, image.getRGB(270, 90)), Integer.toHexString(image.getRGB(270, 90)));

        // saved and opened again, the layer loads its image from its data URL
        File jmv = new File(folder, "world.jmv");
        OutputStream out = new FileOutputStream(jmv);
        // The map is written with MapWriter and read back with readMap, so the reopened layer must
        // load its image again from its data URL and keep the same bounds.
        new MapWriter().exportData(new ImportExportParams(map, jmv, out));
        MapDocument opened = app.readMap(jmv);
        RasterLayer reopened = null;
        for (Enumeration e = opened.getMap().getLayerEnumeration(); e.hasMoreElements(); ) {
            Layer l = (Layer)e.nextElement();
            if (l instanceof RasterLayer)
                reopened = (RasterLayer)l;
        }
        assertEquals(36, reopened.getLayerImage().getWidth());
        assertEquals(raster.getBounds(), reopened.getBounds());
    }

    @Test
    void importedPropertiesFileSetsPreferences() throws Exception {
        File prp = new File(folder, "settings.prp");
        // A one-line properties file; importing it must set the same key in the application's
        // preferences.
        Files.write(prp.toPath(), "map.test.imported=42\n".getBytes("ISO-8859-1"));
        try {
            MapDocument document = (MapDocument)app.getCurrentDocument();
            ((MapController)document.getController()).importFile(document.getMap(), prp);
            assertEquals("42", app.getPreferences().getProperty("map.test.imported"));
        } finally {
            // The key is removed even on failure, because the preferences belong to the shared
            // application.
            app.getPreferences().remove("map.test.imported");
        }
    }

    @Test
    void anExportWhoseWritesFailIsReportedAndNotTakenAsDone() {
        Map map = new Map();
        // The header is written through the export's writer into a stream whose every write fails,
        // and exportData must throw the IOException rather than return.
        assertThrows(java.io.IOException.class, () -> new SimpleExport() {
            protected void writeHeader() {
                writer.println("header");
            }
        }.exportData(TestApplication.params(map, null, new java.io.OutputStream() {
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("disk full");
            }
        })));
    }
}
