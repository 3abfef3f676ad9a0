/*
 * Registers a customizer that records each callback it receives in order, adds an online feature
 * layer whose reload writes a message and a progress value through the status display, and
 * triggers a repaint. It then waits for the reload callbacks and checks that the status bar's
 * label and progress bar showed the values. Next it opens a second view, closes it and shuts the
 * application down, and checks the non-reload callbacks. The layer is taken off the shared map at
 * the end, even on failure.
 */
package com.jhlabs.map;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.DocumentController;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Application customizers hear views open and close, reloads and the end; a reload shows its
 * messages and progress in the window's status bar (needs a display, e.g. Xvfb).
 */
class ApplicationCustomizerTest {

    @Test
    void customizersHearViewsReloadsAndTheEndWhileTheStatusBarShowsProgress() throws Exception {
        MapApplication app = TestApplication.get();
        // Callbacks append from the event thread while the test thread polls and reads, so the
        // list is synchronized.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        app.registerPlugin(new ApplicationCustomizer() {
            public void onStartApplication(MapApplication a) { events.add("start"); }
            public void onEndApplication(MapApplication a) { events.add("end"); }
            public void onOpenMapView(MapApplication a, MapView v) { events.add("open"); }
            public void onStartReload(MapApplication a, MapView v) { events.add("startReload"); }
            public void onProgressReload(MapApplication a, MapView v) { events.add("progressReload"); }
            public void onEndReload(MapApplication a, MapView v) { events.add("endReload"); }
            public void onCloseMapView(MapApplication a, MapView v) { events.add("close"); }
        });
        MapWindow window = (MapWindow)app.getCurrentDocumentWindow();
        MapDocument document = (MapDocument)window.getDocument();
        DocumentController controller = document.getController();
        // a layer that loads when the view reloads, telling how far it got
        FeatureLayer live = new FeatureLayer("Live") {
            public void reload(Map map, Rectangle2D bounds, MapPainter painter, StatusDisplay status) {
                status.showMessage("Fetching");
                status.showProgress(40);
            }
        };
        live.setOnline(true);
        JProgressBar bar = TestApplication.find(window.getStatusBar(), JProgressBar.class, null);
        JLabel label = TestApplication.find(window.getStatusBar(), JLabel.class, null);
        List<Object> shown = Collections.synchronizedList(new ArrayList<>());
        // Both listeners write into one list, so the later containsAll checks only that each value
        // was shown, not the order or interleaving.
        bar.addChangeListener(e -> shown.add(bar.getValue()));
        label.addPropertyChangeListener("text", e -> shown.add(e.getNewValue()));
        // The map is changed on the event thread, the same thread the repaint action and the
        // view's painting use.
        SwingUtilities.invokeAndWait(() -> document.getMap().addLayer(live));
        try {
            SwingUtilities.invokeAndWait(() -> controller.getAction("repaint").actionPerformed(null));
            // Waiting for endReload to be the last entry, not just present, keeps the check from
            // running while a reload is still under way.
            TestApplication.waitUntil(() -> events.contains("progressReload") && events.get(events.size() - 1).equals("endReload"));
            // indexOfSubList is at least 0 only when the three reload events appear next to each
            // other and in this order.
            assertTrue(Collections.indexOfSubList(events, List.of("startReload", "progressReload", "endReload")) >= 0,
                    events.toString());
            // The layer name message comes from the program before the layer's own reload runs;
            // "Fetching" and 40 come from the reload override above.
            assertTrue(shown.containsAll(List.of("Loading layer: Live", "Fetching", 40)), shown.toString());

            // Cleared so the final check sees only the new view's callbacks and the shutdown's.
            events.clear();
            SwingUtilities.invokeAndWait(() -> controller.getAction("newView").actionPerformed(null));
            DocumentWindow view = app.getCurrentDocumentWindow();
            assertNotSame(window, view);
            SwingUtilities.invokeAndWait(() -> view.doClose(false));
            app.shutdown();
            // (the new view reloads the live layer too)
            assertEquals(List.of("open", "close", "end"), events.stream().filter(s -> !s.endsWith("Reload")).toList());
        } finally {
            // The application is shared by every test, so the layer must not stay on its current
            // map.
            SwingUtilities.invokeAndWait(() -> document.getMap().removeLayer(live));
        }
    }
}
