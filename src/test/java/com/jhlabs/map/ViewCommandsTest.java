/*
 * Exercises the map window's menu and toolbar commands by running named actions and clicking menu
 * items, then reading the view and map state they change. A static application is shared by every
 * test, and each test gets a fresh map window with a "Roads" layer holding a 1000 by 500 diagonal
 * line and a 100 by 100 square, fitted to the view. Dialogs that the commands open are answered by
 * Dialogs.answer callbacks queued before the command runs. Model changes are wrapped in perform so
 * they run through TestApplication rather than directly on the test thread.
 */
package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.action;
import static com.jhlabs.map.TestApplication.menuItem;
import static com.jhlabs.map.TestApplication.perform;
import static com.jhlabs.map.TestApplication.run;
import static com.jhlabs.map.TestApplication.windows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.app.DocumentWindow;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.map.proj.PlateCarreeProjection;
import com.jhlabs.map.tool.IndexTool;
import com.jhlabs.map.tool.MeasureTool;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The View, Map, Object, Tools and Window menus and the tool box, through the actions
 * MapController registers. Needs a display (e.g. Xvfb).
 */
class ViewCommandsTest {
    static MapApplication app;
    Map map;
    MapWindow window;
    MapView view;

    @TempDir
    File folder;

    @BeforeAll
    static void start() {
        app = TestApplication.get();
    }

    /** A new map, 1000 by 500, with a line and a square. */
    @BeforeEach
    void newMap() throws Exception {
        run("new");
        perform(() -> {
            window = (MapWindow)app.getCurrentDocumentWindow();
            view = window.getMapView();
            map = view.getMap();
            FeatureLayer layer = new FeatureLayer("Roads");
            map.addLayer(layer);
            map.setActiveLayer(layer);
            // The line spans (0,0) to (1000,500) and so sets the fitted extent. The square covers
            // x 200 to 300 and y 100 to 200.
            layer.addFeature(new PathFeature(new Path(new Line2D.Double(0, 0, 1000, 500)), map.defaultStyle));
            layer.addFeature(new PathFeature(new Path(new Rectangle2D.Double(200, 100, 100, 100)), map.defaultStyle));
        });
        run("zoomToFit");
    }

    /**
     * Finds a top-level menu by its exact text and returns null when none matches, so a caller
     * then fails on the null.
     */
    static JMenu menu(JMenuBar bar, String title) {
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (title.equals(bar.getMenu(i).getText()))
                return bar.getMenu(i);
        return null;
    }

    @Test
    void zoomCommandsSetTheViewedArea() {
        Rectangle2D fit = view.getViewBounds();
        // The bounds are shrunk by 1e-9 on each side so that rounding in the fit does not fail the
        // containment test.
        assertTrue(fit.contains(new Rectangle2D.Double(1e-9, 1e-9, 1000 - 2e-9, 500 - 2e-9)), "the fitted view holds the features, within rounding");
        run("zoomIn");
        // zoomIn divides the width by 1.5. For example, a fitted width of 1000 becomes about
        // 666.67, and zoomOut brings it back.
        assertEquals(fit.getWidth() / 1.5, view.getViewBounds().getWidth(), 1e-6);
        run("zoomOut");
        assertEquals(fit.getWidth(), view.getViewBounds().getWidth(), 1e-6);
        run("zoomToWorld");
        // zoomToWorld shows a width of 360 whatever the features are.
        assertEquals(360, view.getViewBounds().getWidth(), 1e-6);
        run("zoomToLayer");
        assertEquals(fit.getWidth(), view.getViewBounds().getWidth(), 1e-6);
        // zoomToIndex is checked as enabled only after index bounds are set. Its view width then
        // equals the index bounds' width of 2000.
        perform(() -> map.setIndexBounds(new Rectangle2D.Double(0, 0, 2000, 1000)));
        assertTrue(action("zoomToIndex").isEnabled());
        run("zoomToIndex");
        assertEquals(2000, view.getViewBounds().getWidth(), 1e-6);
        perform(() -> {
            // Skips the first feature, the line, and selects the second, the square, so the
            // selection zoom must hold the square and be narrower than the fit.
            Enumeration features = map.getActiveLayer().getFeatures();
            features.nextElement();
            map.selectObject((Feature)features.nextElement(), true, true);
        });
        run("zoomToSelection");
        assertTrue(view.getViewBounds().contains(new Rectangle2D.Double(200, 100, 100, 100)));
        assertTrue(view.getViewBounds().getWidth() < fit.getWidth());
    }

    @Test
    void zoomToLocationShowsTheTypedPlace() throws Exception {
        // Fields 0 and 1 take the centre x and y, and the last field takes the width. The answer
        // presses the Show button, and the returned thread is kept so the close below can wait for
        // it.
        Thread show = Dialogs.answer(app.localize("zoomToLocation.show"), w -> {
            List<JTextField> fields = Dialogs.findAll(w, JTextField.class);
            fields.get(0).setText("100");
            fields.get(1).setText("200");
            fields.get(fields.size() - 1).setText("50");
        });
        // The dialog stays open after Show, so a second answer presses Close. It first joins the
        // Show thread so the two answers cannot race for the same dialog.
        new Thread(() -> {
            try {
                show.join();
                Dialogs.answer(app.localize("close"), null);
            } catch (InterruptedException e) {
            }
        }).start();
        run("zoomToLocation");
        Rectangle2D r = view.getViewBounds();
        assertEquals(100, r.getCenterX(), 0.1);
        assertEquals(200, r.getCenterY(), 0.1);
        assertEquals(50, r.getWidth(), 1e-6);
    }

    @Test
    void panAndViewBackAndForward() {
        Rectangle2D before = view.getViewBounds();
        run("panLeft");
        double dx = view.getViewBounds().getX() - before.getX();
        // panLeft moves the view by half its width, checked to within 1% of the width and in
        // either sign.
        assertEquals(before.getWidth() / 2, Math.abs(dx), before.getWidth() / 100);
        run("undoView");
        assertEquals(before.getX(), view.getViewBounds().getX(), 1e-6);
        assertTrue(action("redoView").isEnabled());
        run("redoView");
        assertEquals(before.getX() + dx, view.getViewBounds().getX(), 1e-6);
    }

    @Test
    void inspectorToggles() {
        Inspector inspector = TestApplication.find(window.getJFrame().getContentPane(), Inspector.class, null);
        boolean shown = inspector.isVisible();
        run("inspector");
        assertEquals(!shown, inspector.isVisible());
        // Toggling also stores the new visibility in the application property
        // map.interface.layersVisible. The default passed is the old state, so a missing property
        // would fail the check.
        assertEquals(!shown, app.getBooleanProperty("map.interface.layersVisible", shown));
        run("inspector");
        assertEquals(shown, inspector.isVisible());
    }

    @Test
    void newViewAndOverviewWithTheIndexTool() throws Exception {
        int n = windows().size();
        run("newView");
        assertEquals(n + 1, windows().size());
        MapView second = ((MapWindow)app.getCurrentDocumentWindow()).getMapView();
        assertSame(map, second.getMap());

        // A blank 200 by 100 GIF in the temporary folder serves as the index image. Its bounds are
        // set to the map's 1000 by 500 extent before showOverview runs.
        File image = new File(folder, "index.gif");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "gif", image);
        perform(() -> {
            map.setIndexBounds(new Rectangle2D.Double(0, 0, 1000, 500));
            map.setIndexImage(image.toURI().toURL());
        });
        run("showOverview");
        MapView overview = ((MapWindow)app.getCurrentDocumentWindow()).getMapView();
        assertTrue(overview.isOverview());
        assertEquals(n + 2, windows().size());

        perform(() -> {
            // Both views show a far corner, so the press misses them and the drag opens a view
            // instead of moving one, whatever size the windows get.
            view.zoomTo(new Rectangle2D.Double(900, 400, 50, 50));
            second.zoomTo(new Rectangle2D.Double(900, 400, 50, 50));
            overview.setTool(app.getTool(IndexTool.class.getName()));
            int x = overview.getWidth() / 4, y = overview.getHeight() / 4;
            // Press, drag by 20 by 10 pixels, then release, all at a quarter of the overview's
            // size. The release carries no button mask because the button is up by then.
            overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + 20, y + 10, 1, false, MouseEvent.BUTTON1));
            overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_RELEASED, 0, 0, x + 20, y + 10, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(n + 3, windows().size(), "dragging with the Index tool opens a view of the area");
    }

    @Test
    void scaleBarAndRenderQualityAreCheckedInTheMenu() {
        JMenuBar bar = window.getMenuBar();
        boolean shown = view.getShowScaleBar();
        // doClick(0) fires the item without the pressed-look delay.
        perform(() -> menuItem(bar, app.localize("scaleBar")).doClick(0));
        assertEquals(!shown, view.getShowScaleBar());
        assertEquals(!shown, menuItem(bar, app.localize("scaleBar")).isSelected());
        perform(() -> menuItem(bar, app.localize("renderInteractive")).doClick(0));
        // Interactive rendering is render type 0 and quality rendering is type 1. The two menu
        // items behave as a choice, so selecting one clears the other.
        assertEquals(0, view.getRenderType());
        assertTrue(menuItem(bar, app.localize("renderInteractive")).isSelected());
        assertFalse(menuItem(bar, app.localize("renderQuality")).isSelected());
        perform(() -> menuItem(bar, app.localize("renderQuality")).doClick(0));
        assertEquals(1, view.getRenderType());
        perform(() -> menuItem(bar, app.localize("scaleBar")).doClick(0));
        perform(() -> menuItem(bar, app.localize("repaint")).doClick(0));
        // The second scale-bar click restores the starting state, so the test leaves the view as
        // it found it.
        assertEquals(shown, view.getShowScaleBar());
    }

    @Test
    void setProjectionAppliesTheChosenProjection() {
        Dialogs.answer("OK", w -> {
            JComboBox box = TestApplication.find(w, JComboBox.class, null);
            // Each PlateCarreeProjection entry is selected in turn, so the last one in the combo
            // is the one applied when OK is pressed.
            for (int i = 0; i < box.getItemCount(); i++)
                if (box.getItemAt(i) instanceof PlateCarreeProjection)
                    box.setSelectedIndex(i);
        });
        run("editProjection");
        assertTrue(view.getProjection() instanceof PlateCarreeProjection);
    }

    @Test
    void mapAndObjectPropertiesDialogs() {
        // Finds the text field showing the current page header and retypes it. findFirst().get()
        // throws if no field shows the header.
        Dialogs.answer("OK", w -> Dialogs.findAll(w, JTextField.class).stream()
                .filter(f -> f.getText().equals(map.getPageHeader())).findFirst().get().setText("Roads of [title]"));
        run("mapProperties");
        assertEquals("Roads of [title]", map.getPageHeader());

        perform(() -> map.selectObject((Feature)map.getActiveLayer().getFeatures().nextElement(), true, true));
        // Object Properties is enabled only once a feature is selected. The answer just records
        // the dialog's title and closes it.
        assertTrue(action("objectProperties").isEnabled());
        final String[] title = new String[1];
        Dialogs.answer("Close", w -> title[0] = ((javax.swing.JDialog)w).getTitle());
        run("objectProperties");
        assertNotNull(title[0], "the feature's properties dialog opens");
    }

    @Test
    void toolBoxButtonsToolsMenuAndToolProperties() throws Exception {
        JMenu tools = menu(window.getMenuBar(), app.localize("toolsMenu"));
        Tool measure = app.getTool(MeasureTool.class.getName());
        // The Tools menu item is matched by the tool's tooltip text, and the same text finds its
        // toggle button in the tool box.
        JRadioButtonMenuItem measureItem = (JRadioButtonMenuItem)TestApplication.menuItem(tools, measure.getToolTipText());
        perform(() -> measureItem.doClick(0));
        assertSame(measure, view.getTool());
        JToggleButton button = null;
        for (JToggleButton b : Dialogs.findAll(window.getJFrame().getContentPane(), JToggleButton.class))
            if (measure.getToolTipText().equals(b.getToolTipText()))
                button = b;
        assertTrue(button.isSelected(), "the tool box follows the menu");

        assertTrue(action("editTool").isEnabled());
        run("editTool");
        Window customizer = TestApplication.waitForWindow("Measuring Tool");
        perform(customizer::dispose);

        // The first tool-box button is some tool other than the measure tool. Clicking it must
        // switch the view's tool and clear the measure item in the menu.
        perform(() -> Dialogs.findAll(window.getJFrame().getContentPane(), JToggleButton.class).get(0).doClick(0));
        assertNotSame(measure, view.getTool());
        assertFalse(measureItem.isSelected(), "the menu follows the tool box");
    }

    @Test
    void windowsMenuListsEveryWindow() {
        run("newView");
        JMenu menu = ((DocumentWindow)app.getCurrentDocumentWindow()).getWindowsMenu();
        // The Windows menu has one item per window, in the same order as windows(), each titled
        // with that window's toString.
        assertEquals(windows().size(), menu.getItemCount());
        for (int i = 0; i < menu.getItemCount(); i++)
            assertEquals(windows().get(i).toString(), menu.getItem(i).getText());
    }

    @Test
    void extrasMenuHoldsPluginActionsPlacedNowhereElse() {
        final boolean[] done = new boolean[1];
        // The plugin is registered before newView, and the menu checked is the one on the window
        // newView opens. The plugin's item must be the last in the "actions" submenu of the Tools
        // menu.
        perform(() -> app.registerPlugin(new AbstractAction("testExtra") {
            public void actionPerformed(ActionEvent e) {
                done[0] = true;
            }
        }));
        run("newView");
        JMenu tools = menu(app.getCurrentDocumentWindow().getMenuBar(), app.localize("toolsMenu"));
        JMenu extras = null;
        for (int i = 0; i < tools.getItemCount(); i++)
            if (tools.getItem(i) instanceof JMenu && app.localize("actions").equals(tools.getItem(i).getText()))
                extras = (JMenu)tools.getItem(i);
        JMenuItem item = extras.getItem(extras.getItemCount() - 1);
        assertEquals("testExtra", item.getText());
        perform(() -> item.doClick(0));
        assertTrue(done[0]);
    }
}
