/*
 * Tests the cartogram projection and the geo model it works with. In the first test a 2 × 2 grid
 * of unit squares carries two value columns, and building a CartogramProjection opens a dialog
 * that asks for the size column. A helper thread plays the user: it picks "a", presses OK, and
 * keeps the "b" Column so the test can switch to it later. Areas of the projected squares are then
 * compared with the chosen values, first for "a" and then for "b". The second test checks that
 * ThemeMapGeoModel shifts every row that has an outline, skips the row without one, and recomputes
 * its bounds.
 */
package com.daltevex.application.cartoplot.projection;

import com.daltevex.application.cartoplot.view.DefaultThemeMapModel;
import com.daltevex.common.selection.SimpleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.data.table.Column;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.DataFrame;
import com.jhlabs.map.TestApplication;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.StringReader;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class CartogramProjectionTest {

    /**
     * The same radius goes into every geodeticToCartesian call, and the check compares only ratios
     * of areas.
     */
    private static final double RADIUS = 6378137;

    /** Four unit squares near (0, 0) with the values a = 1, 2, 3, 6 and b = 6, 3, 2, 1. */
    @Test
    void regionAreasFollowTheChosenColumn() throws Exception {
        // The test is skipped without a display, since no dialog could be answered.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the projection asks for its column in a dialog");
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader(
                "wkt,a,b\n"
                        + "\"POLYGON ((0 0, 1 0, 1 1, 0 1, 0 0))\",1,6\n"
                        + "\"POLYGON ((1 0, 2 0, 2 1, 1 1, 1 0))\",2,3\n"
                        + "\"POLYGON ((0 1, 1 1, 1 2, 0 2, 0 1))\",3,2\n"
                        + "\"POLYGON ((1 1, 2 1, 2 2, 1 2, 1 1))\",6,1\n"));
        DefaultThemeMapModel<Integer, String> model = new DefaultThemeMapModel<>("test", frame,
                new SimpleSingleSelection<Integer>(), new SimpleSelection<Integer>(), new SimpleFilter<Integer>());

        // Answers the column dialog as a user would: picks "a" and presses OK; keeps the choice "b".
        Column[] b = new Column[1];
        // The two-minute cap stops the helper thread if no dialog ever appears; otherwise it stops
        // once the "b" item has been seen.
        long deadline = System.currentTimeMillis() + 120000;
        Thread user = new Thread(() -> {
            while (b[0] == null && System.currentTimeMillis() < deadline) {
                try {
                    // Windows and combo boxes are only touched on the Swing event thread, and
                    // invokeAndWait blocks until each scan is done.
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            // Only a visible dialog that holds a combo box counts as the column
                            // prompt.
                            JComboBox<?> combo = window.isShowing() && window instanceof JDialog ? TestApplication.find(window, JComboBox.class, null) : null;
                            if (combo != null) {
                                for (int i = 0; i < combo.getItemCount(); i++) {
                                    if (combo.getItemAt(i).toString().equals("a")) {
                                        // "a" is selected and "b" is recorded in the same pass, so
                                        // OK is pressed exactly once before the loop ends.
                                        combo.setSelectedIndex(i);
                                    } else if (combo.getItemAt(i).toString().equals("b")) {
                                        b[0] = (Column) combo.getItemAt(i);
                                    }
                                }
                                // The button is found by the look and feel's OK label, so the
                                // click works under any locale.
                                TestApplication.find(window, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
                            }
                        }
                    });
                    // Polls every 50 ms until the dialog shows.
                    Thread.sleep(50);
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they are rethrown unchecked,
                    // which ends the helper thread.
                    throw new IllegalStateException(e);
                }
            }
        });
        user.start();
        // The constructor raises the column dialog, which the helper thread answers.
        CartogramProjection<String> projection = new CartogramProjection<>(model, null);
        user.join();
        // Building the projection installs it as the model's projection.
        assertSame(projection, model.getProjection());
        assertAreasFollow(new double[]{1, 2, 3, 6}, model, projection);

        // Switching the size column to "b" must re-lay the squares so their areas follow the
        // reversed values.
        projection.getSizeSelection().setSelected(b[0]);
        assertAreasFollow(new double[]{6, 3, 2, 1}, model, projection);
    }

    /** Row 1 has no outline: the geo model moves the other rows past it and bounds them anew. */
    @Test
    void geoModelMovesEveryPlacedRow() throws Exception {
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader(
                "wkt,a\n"
                        + "\"POLYGON ((0 0, 1 0, 1 1, 0 1, 0 0))\",1\n"
                        + ",2\n"
                        + "\"POLYGON ((1 0, 2 0, 2 1, 1 1, 1 0))\",3\n"));
        // Row 1 has an empty wkt cell, so it has no geometry to move.
        ThemeMapGeoModel geoModel = new ThemeMapGeoModel(new DefaultThemeMapModel<>("test", frame,
                new SimpleSingleSelection<Integer>(), new SimpleSelection<Integer>(), new SimpleFilter<Integer>()));
        // apply hands every placed coordinate to the function, which shifts it 10 to the east.
        geoModel.apply(c -> c.x += 10);
        // The two squares span x 0..2 and y 0..1; after the shift that is x 10..12, so the
        // expected rectangle is (10, 0, 2, 1) and row 1 adds nothing.
        assertEquals(new Rectangle2D.Double(10, 0, 2, 1), geoModel.getBounds());
    }

    /**
     * Projects each row's outline and checks that its area relative to row 0 matches the value
     * ratio.
     */
    private static void assertAreasFollow(double[] values, DefaultThemeMapModel<Integer, String> model, Projection projection) {
        double[] areas = new double[values.length];
        for (int row = 0; row < values.length; row++) {
            // Shoelace area of the outline as the projection lays it on the plane.
            Coordinate[] ring = model.getGeoReferencingService().getGeometry(row).getCoordinates();
            // Runs over consecutive vertex pairs; the ring is closed, so the last pair returns to
            // the start.
            for (int i = 0; i + 1 < ring.length; i++) {
                // Latitude comes from y and longitude from x.
                Vec4 p = projection.geodeticToCartesian(Angle.fromDegrees(ring[i].y), Angle.fromDegrees(ring[i].x), 0, RADIUS);
                Vec4 q = projection.geodeticToCartesian(Angle.fromDegrees(ring[i + 1].y), Angle.fromDegrees(ring[i + 1].x), 0, RADIUS);
                // Summing these terms gives the signed area; since the squares wind the same way,
                // the row-to-row ratios keep one sign.
                areas[row] += (p.x * q.y - q.x * p.y) / 2;
            }
        }
        for (int row = 1; row < values.length; row++) {
            double expected = values[row] / values[0];
            // The tolerance is 30 % of the expected ratio; for values 1 and 6 a ratio between 4.2
            // and 7.8 passes.
            assertEquals(expected, areas[row] / areas[0], 0.3 * expected);
        }
    }
}
