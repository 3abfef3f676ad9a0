/*
 * Checks the three gazetteers against the shipped data and drives the Gazetteer dialog end to end.
 * assertFinds runs one search and expects exactly one entry, then compares its display name, its x
 * (longitude) and its y (latitude) to three decimals. One test temporarily rewrites the shipped
 * NIMA file to probe line parsing and restores it afterwards. Another checks that searches leave
 * no data file open.
 */
package com.jhlabs.map.gaz;

import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.isOpen;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.TextFeature;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Each gazetteer finds a place in the data shipped at the repository root (the working directory),
 * and the Gazetteer dialog adds a found place to the map (needs a display, e.g. Xvfb).
 */
class GazetteersTest {

    static void assertFinds(Gazetteer gazetteer, String query, String name, double lon, double lat) {
        // The second argument caps the number of results at 10.
        Vector found = gazetteer.search(query, 10);
        assertEquals(1, found.size(), gazetteer + " finds " + query);
        GazetteerEntry e = (GazetteerEntry)found.get(0);
        assertEquals(name, e.toString());
        assertEquals(lon, e.x, 1e-3);
        assertEquals(lat, e.y, 1e-3);
    }

    @Test
    void worldGazetteer() {
        assertFinds(new WorldGazetteer(), "per", "Perth, Australia", 115.8605, -31.9505);
    }

    @Test
    void textGazetteer() {
        assertFinds(new TextGazetteer(), "Cai", "Cairo, Egypt", 31.2357, 30.0444);
    }

    @Test
    void nimaGazetteer() {
        assertFinds(new NIMAGazetteer(), "edin", "Edinburgh", -3.1883, 55.9533);
    }

    @Test
    void nimaLineTakesNothingFromTheLineBefore() throws Exception {
        // The path is relative, so the test must run with the repository root as the working
        // directory. The shipped bytes are kept so the finally block can put them back.
        Path file = Paths.get("gazetteers/NIMA/uk.txt");
        byte[] shipped = Files.readAllBytes(file);
        // a full line, one with an empty name, one without coordinates, one with extra fields
        Files.write(file, ("UK\t1\tP\t51.5074\t-0.1278" + "\t".repeat(20) + "London\n"
            + "UK\t2\tP\t55.9533\t-3.1883" + "\t".repeat(20) + "\n"
            + "UK\t3\tP\n"
            + "UK\t4\tP\t51.4816\t-3.1791" + "\t".repeat(20) + "Cardiff\tx\ty\n").getBytes("US-ASCII"));
        try {
            // An empty query matches every entry, so the result lists exactly the lines that
            // parse: the line without coordinates is dropped, and the empty-name line keeps its
            // own coordinates rather than London's.
            Vector found = new NIMAGazetteer().search("", 10);
            assertEquals("[London, , Cardiff]", found.toString());
            assertEquals(-3.1883, ((GazetteerEntry)found.get(1)).x, 1e-9);
            assertEquals(51.4816, ((GazetteerEntry)found.get(2)).y, 1e-9);
        } finally {
            // Runs even when an assertion fails, so later tests see the shipped data.
            Files.write(file, shipped);
        }
    }

    @Test
    void searchesCloseTheirFiles() throws Exception {
        // Each search must have closed its data file by the time it returns.
        new NIMAGazetteer().search("edin", 10);
        new TextGazetteer().search("Cai", 10);
        assertFalse(isOpen("/uk.txt"), "NIMA file");
        assertFalse(isOpen("/world_places.mid"), "world places file");
    }

    @Test
    void dialogAddsSymbolAndLabel() throws Exception {
        MapApplication app = TestApplication.get();
        Map map = app.getCurrentMapView().getMap();
        int layers = map.getNumLayers();
        GazetteerAction action = new GazetteerAction();
        // actionPerformed runs on the event thread; the dialog is then located by its title.
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
        Window d = TestApplication.waitForWindow("Gazetteer");
        // Typing, searching and adding run in one event-thread task, so each click sees the result
        // of the one before.
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextField.class, null).setText("Lond");
            find(d, AbstractButton.class, "Search").doClick();
            find(d, AbstractButton.class, "Add to Map").doClick();
            d.setVisible(false);
        });
        Layer layer = map.getActiveLayer();
        // The features go either to the active layer or to a new layer appended last, depending on
        // whether adding created one.
        if (map.getNumLayers() > layers)
            layer = (Layer)map.getLayers().get(map.getNumLayers() - 1);
        List f = Collections.list(layer.getFeatures());
        // Adding a place appends a symbol and then its label, so they are the last two features.
        SymbolFeature symbol = (SymbolFeature)f.get(f.size() - 2);
        TextFeature label = (TextFeature)f.get(f.size() - 1);
        assertEquals("London, United Kingdom", label.getText());
        assertEquals(-0.1278, symbol.getPoint().x, 1e-3);
        assertEquals(51.5074, symbol.getPoint().y, 1e-3);
    }
}
