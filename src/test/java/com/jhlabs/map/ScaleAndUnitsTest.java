/*
 * Checks units as they reach the screen and exports. On a world map these are the scale bar's
 * ratio and a label's height in degrees, then the text and matrix in a PostScript export, and the
 * orientation shown in degrees by the Text dialog. The tests share one application, started in
 * start, and work on whatever document is current, so each first opens or creates a fresh one.
 * Dialogs.answer starts a thread that waits for a named dialog and fills it in, so it is called
 * before the command that shows the dialog.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.perform;
import static com.jhlabs.map.TestApplication.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Units on the screen and in exports: scale bar and text size on a world map, text in a PostScript
 * export, and orientation in the Text dialog. Needs a display (e.g. Xvfb).
 */
class ScaleAndUnitsTest {
    static MapApplication app;

    @TempDir
    File folder;

    @BeforeAll
    static void start() {
        app = TestApplication.get();
    }

    /** A text feature in the current map's active layer. */
    static TextFeature addText(String text) {
        Map map = app.getCurrentMapView().getMap();
        TextFeature label = new TextFeature(text, new DPoint(0, 0), map.defaultStyle);
        // Added on the event thread through perform; the label is returned so the caller can
        // change it.
        perform(() -> ((FeatureLayer)map.getActiveLayer()).addFeature(label));
        return label;
    }

    /** A world map (plate carrée, x = longitude) opened with File > Open and shown whole. */
    @Test
    void worldMapScaleBarAndTextSizesAreInDegrees() throws Exception {
        File file = new File(folder, "world.jmv");
        Files.copy(MapApplication.class.getResourceAsStream("templates/World.jmv"), file.toPath());
        perform(() -> app.doOpen(file));
        MapView view = app.getCurrentMapView();
        Map map = view.getMap();
        FeatureLayer labels = new FeatureLayer("Labels");
        TextFeature label = new TextFeature("Oslo", new DPoint(0, 0), map.defaultStyle);
        label.setTextSize(14);
        perform(() -> {
            // The Graticule layer is removed so its lines cannot be mistaken for the label's ink
            // below.
            map.removeLayer(TestApplication.layer(map, "Graticule"));
            map.addLayer(labels);
            labels.addFeature(label);
            map.repaint();
        });
        run("zoomToWorld");
        double pixelsPerDegree = TestApplication.edt(() -> {
            DPoint at0 = new DPoint(), at10 = new DPoint();
            view.transform(new DPoint(0, 0), at0);
            view.transform(new DPoint(10, 0), at10);
            // Screen pixels per degree of longitude, measured between map x 0 and 10 after
            // zoomToWorld.
            return (at10.x - at0.x) / 10;
        });

        StringWriter ps = new StringWriter();
        BufferedImage image = TestApplication.edt(() -> {
            BufferedImage i = TestApplication.paint(view);
            // The scale bar is painted again into a PostScriptGraphics that writes PostScript text
            // to ps, where the printed ratio is read.
            view.getViewport().paintScaleBar(new PostScriptGraphics(i.createGraphics(), new PrintWriter(ps, true), new PageFormat()));
            return i;
        });
        // Finds the PostScript show of the text (1:N) and captures N.
        Matcher ratio = Pattern.compile("\\(1:(\\d+)\\) s").matcher(ps.toString());
        assertTrue(ratio.find(), ps.toString());
        // DEGREES.toBase(1) / pixelsPerDegree is base units per pixel; times the view's resolution
        // in pixels per inch and divided by 0.0254 per inch gives the ratio, and expected / 50
        // allows 2 percent.
        double expected = Units.DEGREES.toBase(1) / pixelsPerDegree * view.getResolution() / 0.0254;
        assertEquals(expected, Double.parseDouble(ratio.group(1)), expected / 50, "the bar's ratio");

        // the 14-degree label at the centre, below the scale bar: its ink is at most 14 degrees high
        int top = -1, bottom = -1, centre = image.getWidth() / 2;
        // Scans rows from y = 60 down, 60 pixels either side of the centre, keeping the first and
        // last rows with a non-white pixel.
        for (int y = 60; y < image.getHeight(); y++)
            for (int x = centre - 60; x < centre + 60; x++)
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
        // The ink must start below row 60 and be taller than 7 degrees but shorter than 14
        // degrees, both converted with pixelsPerDegree.
        assertTrue(top > 60 && bottom - top > 7 * pixelsPerDegree && bottom - top < 14 * pixelsPerDegree, top + ".." + bottom);
    }

    @Test
    void postScriptExportWritesTheText() throws Exception {
        run("new");
        addText("Quay (north)");
        File file = new File(folder, "map.ps");
        // Started before the menu click so it already waits when the Save chooser appears; join
        // returns once the file is picked.
        Thread save = Dialogs.answer("Save", w -> find(w, JFileChooser.class, null).setSelectedFile(file));
        SwingUtilities.invokeLater(() -> TestApplication.menuItem(app.getCurrentDocumentWindow().getMenuBar(), "PostScript").doClick(0));
        save.join();
        // After the file is chosen a page dialog appears, and it is accepted with OK.
        Dialogs.answer("OK", null).join();          // the page dialog
        TestApplication.idle();
        // ISO-8859-1 maps each byte to one char, so the PostScript text is read unchanged.
        String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // The parentheses in the label are backslash-escaped inside the PostScript string, and a
        // setmatrix follows the show to put the page matrix back.
        assertTrue(text.contains(" m (Quay \\(north\\)) s\nDefault-Matrix setmatrix\n["), "the page's matrix is back after the text: " + text);
        assertTrue(text.trim().endsWith("showpage"), "the page is finished");
        assertTrue(app.getCurrentMapView().getMap().getActiveLayer().isVisible(), "the layer stays visible");
    }

    @Test
    void textDialogOrientationIsInDegrees() throws Exception {
        run("new");
        TextFeature label = addText("Quay");
        perform(() -> {
            label.setOrientation(30);
            label.getMap().selectObject(label, true, true);
        });
        String[] shown = new String[1];
        // Records what the angle field shows and types 45 before OK; set up before
        // objectProperties opens the dialog.
        Dialogs.answer("OK", w -> {
            AngleTextField field = find(w, AngleTextField.class, null);
            shown[0] = field.getText();
            field.setText("45");
        });
        run("objectProperties");
        // 30 shows as 30 and the typed 45 comes back as 45, so the dialog reads and writes
        // orientation in degrees.
        assertEquals("30", shown[0]);
        assertEquals(45, label.getOrientation(), 1e-9);
    }
}
