package com.jhlabs.map.gaz;

import static com.jhlabs.map.TestApplication.find;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapApplication;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TestApplication;
import com.jhlabs.map.TextFeature;

import java.awt.Window;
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
    void dialogAddsSymbolAndLabel() throws Exception {
        MapApplication app = TestApplication.get();
        Map map = app.getCurrentMapView().getMap();
        int layers = map.getNumLayers();
        GazetteerAction action = new GazetteerAction();
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
        Window d = TestApplication.waitForWindow("Gazetteer");
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextField.class, null).setText("Lond");
            find(d, AbstractButton.class, "Search").doClick();
            find(d, AbstractButton.class, "Add to Map").doClick();
            d.setVisible(false);
        });
        Layer layer = map.getActiveLayer();
        if (map.getNumLayers() > layers)
            layer = (Layer)map.getLayers().get(map.getNumLayers() - 1);
        List f = Collections.list(layer.getFeatures());
        SymbolFeature symbol = (SymbolFeature)f.get(f.size() - 2);
        TextFeature label = (TextFeature)f.get(f.size() - 1);
        assertEquals("London, United Kingdom", label.getText());
        assertEquals(-0.1278, symbol.getPoint().x, 1e-3);
        assertEquals(51.5074, symbol.getPoint().y, 1e-3);
    }
}
