package com.jhlabs.map;

import static com.jhlabs.map.TestApplication.find;
import static com.jhlabs.map.TestApplication.menuItem;
import static com.jhlabs.map.TestApplication.perform;
import static com.jhlabs.map.TestApplication.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jhlabs.map.geom.DArc2D;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Geometry;
import com.jhlabs.map.geom.Path;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/**
 * Selections made with the tools on the view of a new map window: the menu items follow the
 * selection, the tool and the view, a moved group is found again after Undo, a moved rectangle
 * goes back and forth with Undo and Redo, and an arc whose end handle is dragged keeps its other
 * handles and comes back with Undo, and a corner handle is found from inside the shape. Needs a
 * display (e.g. Xvfb).
 */
class SelectionAndMenusTest {
    MapWindow window;
    MapView view;
    Map map;
    Feature feature;
    /** The pixel of map point (40, 50), on the feature. */
    DPoint pixel = new DPoint(40, 50);

    /** A new map window showing (0, 0, 100, 100), whose active layer holds a line, grouped or not. */
    void newMap(boolean grouped) {
        run("new");
        window = (MapWindow)TestApplication.get().getCurrentDocumentWindow();
        view = window.getMapView();
        map = view.getMap();
        perform(() -> {
            feature = new PathFeature(new Path(new Line2D.Double(20, 50, 60, 50)), map.defaultStyle);
            if (grouped) {
                CompoundFeature group = new CompoundFeature();
                group.addFeature(feature);
                feature = group;
            }
            map.getActiveLayer().addFeature(feature);
            view.zoomTo(new DRectangle(0, 0, 100, 100));
            view.undoManager.discardAllEdits();
            view.transform(pixel, pixel);
        });
    }

    /** Presses at the first pixel, drags to the second unless it is the same, and releases there. */
    void drag(int x1, int y1, int x2, int y2) {
        perform(() -> {
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            if (x2 != x1 || y2 != y1)
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0L, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0L, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
    }

    void clickFeature() {
        perform(() -> menuItem(window.getMenuBar(), "Selection tool").doClick(0));
        drag((int)pixel.x, (int)pixel.y, (int)pixel.x, (int)pixel.y);
    }

    @Test
    void menusFollowTheSelectionTheToolAndTheView() {
        newMap(false);
        JMenuBar bar = window.getMenuBar();
        clickFeature();
        assertTrue(menuItem(bar, "Move...").isEnabled(), "a click with the Selection tool enables Modify");
        run("selectNone");
        assertFalse(menuItem(bar, "Copy").isEnabled());
        assertFalse(menuItem(bar, "Back").isEnabled());
        perform(() -> menuItem(bar, "Measuring tool").doClick(0));
        assertTrue(menuItem(bar, "Tool Properties...").isEnabled());
        perform(() -> menuItem(bar, "Pan view tool").doClick(0));
        drag(100, 100, 130, 110);
        assertTrue(menuItem(bar, "Back").isEnabled(), "a Pan tool drag can be taken back");
    }

    @Test
    void undoOfAGroupMoveBringsBackItsBounds() {
        newMap(true);
        run("selectAll");
        Dialogs.answer("OK", w -> find(w, UnitTextField.class, null).setValue(30));
        run("move");
        run("undo");
        run("selectNone");
        clickFeature();
        assertSame(feature, map.selectedObject(), "a click at the group's place selects it");
    }

    @Test
    void undoAndRedoOfAMovedRectangle() {
        newMap(false);
        perform(() -> feature.setGeometry(new DRectangle(5, 0, 25, 25)));
        run("selectAll");
        Dialogs.answer("OK", w -> find(w, UnitTextField.class, null).setValue(2));
        run("move");
        assertEquals(7, feature.getBounds().getMinX(), 1e-9);
        run("undo");
        assertEquals(5, feature.getBounds().getMinX(), 1e-9, "Undo puts the rectangle back");
        run("redo");
        assertEquals(7, feature.getBounds().getMinX(), 1e-9, "Redo moves it again");
    }

    @Test
    void draggingTheEndHandleOfAnArcKeepsItsOtherHandlesAndUndoGivesItBack() {
        newMap(false);
        perform(() -> feature.setGeometry(new DArc2D(20, 50, 40, 70, 60, 50)));
        run("selectAll");
        perform(() -> menuItem(window.getMenuBar(), "Selection tool").doClick(0));
        DPoint end = new DPoint(60, 50), to = new DPoint(60, 40);
        perform(() -> {
            view.transform(end, end);
            view.transform(to, to);
        });
        drag((int)Math.round(end.x), (int)Math.round(end.y), (int)Math.round(to.x), (int)Math.round(to.y));
        Geometry arc = feature.getGeometry();
        assertEquals(new DPoint(40, 70), arc.getHandlePoint(1), "the middle handle stays where it was");
        assertEquals(new DPoint(20, 50), arc.getHandlePoint(0));
        assertEquals(40, arc.getHandlePoint(2).y, 1, "the end handle follows the drag");
        run("undo");
        assertEquals(new DPoint(60, 50), feature.getGeometry().getHandlePoint(2), "Undo gives the drawn arc back");
        assertEquals(new DPoint(40, 70), feature.getGeometry().getHandlePoint(1));
    }

    /** Without a menu bar configuration, the menus come from the "menubar" property and its "(actions)" lists the plugin actions. */
    @Test
    void menusFromPropertiesListThePluginActions() {
        MapApplication app = TestApplication.get();
        javax.swing.Action extra = new javax.swing.AbstractAction("extraAction") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            }
        };
        com.jhlabs.app.Application.MenuBarTag config = app.menuBarConfig;
        System.setProperty("menubar", "extras");
        System.setProperty("extrasMenu", "(actions)");
        try {
            JMenuBar bar = TestApplication.edt(() -> {
                app.menuBarConfig = null;
                app.registerPlugin(extra);
                return app.getCurrentDocument().getController().makeMenubar(null);
            });
            javax.swing.JMenu actions = (javax.swing.JMenu)bar.getMenu(0).getItem(0);
            assertTrue(menuItem(actions, "extraAction") != null, "the actions submenu holds the plugin action");
        } finally {
            perform(() -> {
                app.menuBarConfig = config;
                app.getPluginActions().removeElement(extra);
            });
            System.clearProperty("menubar");
            System.clearProperty("extrasMenu");
        }
    }

    @Test
    void aCornerHandleIsFoundFromInsideTheShape() {
        newMap(false);
        DRectangle r = new DRectangle(20, 20, 40, 40);
        DPoint corner = new DPoint(20, 20), centre = new DPoint(40, 40);
        perform(() -> {
            view.transform(corner, corner);
            view.transform(centre, centre);
        });
        // One pixel from the bottom left corner towards the centre: inside the shape and on the handle.
        int x = (int)corner.x + (int)Math.signum(centre.x - corner.x), y = (int)corner.y + (int)Math.signum(centre.y - corner.y);
        assertEquals(GrabHandle.LEFT | GrabHandle.BOTTOM, GrabHandle.findHandle(x, y, r, null, view.getTransform(), 8));
        assertEquals(GrabHandle.ALL, GrabHandle.findHandle((int)centre.x, (int)centre.y, r, null, view.getTransform(), 8));
        assertEquals(GrabHandle.NONE, GrabHandle.findHandle(x - 20, y, r, null, view.getTransform(), 8));
    }
}
