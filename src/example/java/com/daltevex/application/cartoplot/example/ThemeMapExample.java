/*
 * Builds a four-row table in memory, wraps it in a theme-map model that colours rows and raises
 * them by GDP, prints how each row is placed and styled, and then tries to show the map in a Swing
 * globe window. ExampleView holds the model so that its flat globe can ask the model for a
 * projection on every coordinate conversion. Once a projection is set, the same globe draws the
 * bent map without being rebuilt. The cartogram part compares each country's share of the chosen
 * value with its share of area before and after projection, both measured by a shoelace sum over
 * outer rings.
 */
package com.daltevex.application.cartoplot.example;

import com.daltevex.application.cartoplot.projection.CartogramProjection;
import com.daltevex.application.cartoplot.projection.Projection;
import com.daltevex.application.cartoplot.view.CachingThemeMapLayer;
import com.daltevex.application.cartoplot.view.DefaultThemeMapModel;
import com.daltevex.application.cartoplot.view.ThemeMapModel;
import com.daltevex.application.cartoplot.view.ThemeMapView;
import com.daltevex.application.cartoplot.worldwind.Prism;
import com.daltevex.common.selection.SimpleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.DataFrame;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.globes.EllipsoidalGlobe;
import gov.nasa.worldwind.globes.FlatGlobe;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.terrain.ZeroElevationModel;

import java.awt.Dimension;
import java.io.StringReader;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

/**
 * Example caller of the theme-map library: four countries from the shipped outlines, coloured by population and
 * raised by GDP on a flat map, then bent into a cartogram on the column chosen in the cartogram's dialog.
 */
public class ThemeMapExample {

    /**
     * The concrete globe panel: a flat earth (or a round one) without network layers, holding one theme-map layer
     * and drawn through the model's projection once it has one.
     */
    static class ExampleView extends ThemeMapView {
        private ThemeMapModel themeMapModel;
        private CachingThemeMapLayer layer;

        @Override
        public void setModel(final ThemeMapModel themeMapModel) {
            // Assigned before the globe and the layer are made, since both read this model.
            this.themeMapModel = themeMapModel;
            // A flat model gets the projecting earth, otherwise a WGS84 ellipsoid; both use a zero
            // elevation model, so terrain adds no height of its own.
            Globe globe = themeMapModel.isFlat() ? new ProjectedEarth()
                    : new EllipsoidalGlobe(Earth.WGS84_EQUATORIAL_RADIUS, Earth.WGS84_POLAR_RADIUS, Earth.WGS84_ES, new ZeroElevationModel());
            // This calls the inherited overload that takes a WorldWind model. The empty LayerList
            // means no default imagery or network layers, and addLayer below needs this model to
            // exist.
            setModel(new BasicModel(globe, new LayerList()));
            addLayer(themeMapModel);
        }

        @Override
        public void addLayer(final ThemeMapModel model) {
            // Kept in a field so that main can list its renderables after the window is built.
            layer = new CachingThemeMapLayer(model, this);
            getModel().getLayers().add(layer);
        }

        /**
         * A flat earth that maps positions through the model's projection (a cartogram), when one is set.
         */
        class ProjectedEarth extends FlatGlobe {
            ProjectedEarth() {
                super(Earth.WGS84_EQUATORIAL_RADIUS, Earth.WGS84_POLAR_RADIUS, Earth.WGS84_ES, new ZeroElevationModel());
            }

            @Override
            protected Vec4 geodeticToCartesian(Angle latitude, Angle longitude, double metersElevation) {
                // The projection is looked up on each call, so a projection set on the model later
                // takes effect on the next conversion. The globe's equatorial radius is passed
                // along so the projection scales to this globe.
                Projection projection = themeMapModel.getProjection();
                return projection == null ? super.geodeticToCartesian(latitude, longitude, metersElevation)
                        : projection.geodeticToCartesian(latitude, longitude, metersElevation, getEquatorialRadius());
            }

            @Override
            protected Position cartesianToGeodetic(Vec4 cart) {
                // This is the inverse of the method above, chosen by the same null test so both
                // directions use the mapping in force.
                Projection projection = themeMapModel.getProjection();
                return projection == null ? super.cartesianToGeodetic(cart) : projection.cartesianToGeodetic(cart, getEquatorialRadius());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Row keys are Integer and column keys String, matching the type parameters of the model
        // below.
        DataFrame<Integer, String, Object> frame = DataFrame.readCSV(new StringReader(
                "country,population,gdp\n"
                        + "France,68,3.0\n"
                        + "Germany,84,4.5\n"
                        + "Spain,48,1.6\n"
                        + "Italy,59,2.3\n"));
        DefaultThemeMapModel<Integer, String> model = new DefaultThemeMapModel<>("Countries", frame,
                new SimpleSingleSelection<Integer>(), new SimpleSelection<Integer>(), new SimpleFilter<Integer>());
        // Only the height column is chosen here; the colour column printed below is left as the
        // model set it up.
        model.getHeightSelection().setSelected("gdp");
        System.out.println("Model '" + model.getName() + "': colour by " + model.getColorSelection().getSelected()
                + ", height by " + model.getHeightSelection().getSelected() + ", placed by "
                + model.getGeoReferencingService().getClass().getSimpleName());
        // For each row, prints the kind of geometry its place resolved to, its colour and its
        // height as normalised by the model.
        for (Integer row : frame.rows()) {
            System.out.printf("  %-8s %-12s colour %s, height %.2f%n", frame.getValueAt(row, "country"),
                    model.getGeoReferencingService().getGeometry(row).getGeometryType(), model.getColor(row),
                    model.getNormalizedHeight(row));
        }

        // The globe needs OpenGL; without it the layer is made on its own.
        ExampleView[] view = new ExampleView[1];
        // The one-element arrays let the lambda hand the view and the window back out, since a
        // lambda can only capture effectively final locals.
        JFrame[] window = new JFrame[1];
        try {
            // invokeAndWait builds the components on the event thread and returns only after they
            // exist, so the code below reads view[0] and window[0] already set.
            SwingUtilities.invokeAndWait(() -> {
                view[0] = new ExampleView();
                view[0].setModel(model);
                view[0].setPreferredSize(new Dimension(900, 600));
                view[0].getView().setEyePosition(Position.fromDegrees(44, 4, 9e6));
                window[0] = new JFrame("Theme map");
                window[0].setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                window[0].add(view[0]);
                window[0].pack();
                window[0].setVisible(true);
            });
        } catch (Exception | LinkageError e) {
            // invokeAndWait wraps a failure inside the lambda in an InvocationTargetException, so
            // its cause is printed when there is one. A LinkageError covers missing native
            // libraries. view[0] is cleared because the lambda may fail after creating the view.
            System.out.println("No globe window (OpenGL is missing): " + (e.getCause() != null ? e.getCause() : e));
            view[0] = null;
        }
        // When the window came up, its own layer is listed, so the printout matches what is drawn.
        CachingThemeMapLayer layer = view[0] != null ? view[0].layer : new CachingThemeMapLayer(model, null);
        printRenderables(layer);

        System.out.println("Cartogram: choose its column in the dialog.");
        // The dialog's parent is the window, or null when the window could not be opened.
        CartogramProjection<String> cartogram = new CartogramProjection<>(model, window[0]);
        // A null selection means no column was chosen, and the comparison is skipped.
        if (cartogram.getSizeSelection().getSelected() != null) {
            String column = cartogram.getSizeSelection().getSelected().getName();
            System.out.println("Cartogram on " + column + ": share of the value, of the area before and after");
            double total = 0, before = 0, after = 0;
            for (Integer row : frame.rows()) {
                total += ((Number) frame.getValueAt(row, column)).doubleValue();
                // The plain area is in square degrees and the projected area is on a globe of
                // radius 1. The units differ, but each is only divided by its own total.
                before += area(model.getGeoReferencingService().getGeometry(row), null);
                after += area(model.getGeoReferencingService().getGeometry(row), cartogram);
            }
            for (Integer row : frame.rows()) {
                Geometry region = model.getGeoReferencingService().getGeometry(row);
                // Each column sums to 100%. With population chosen, France shows 100 × 68 / 259 ≈
                // 26.3% as its value share, next to its area shares before and after.
                System.out.printf("  %-8s %5.1f%% %5.1f%% %5.1f%%%n", frame.getValueAt(row, "country"),
                        100 * ((Number) frame.getValueAt(row, column)).doubleValue() / total,
                        100 * area(region, null) / before, 100 * area(region, cartogram) / after);
            }
        }
        // Repaints the globe, which asks the model for its projection on each conversion.
        if (view[0] != null) {
            view[0].redraw();
        }
    }

    private static void printRenderables(CachingThemeMapLayer layer) {
        System.out.println("Layer '" + layer + "':");
        for (Renderable renderable : layer.getRenderables()) {
            // Prisms also show their height rounded to whole metres; other renderables show only
            // their class name.
            System.out.println("  " + renderable.getClass().getSimpleName()
                    + (renderable instanceof Prism ? String.format(" %.0f m high", ((Prism) renderable).getHeight()) : ""));
        }
    }

    /**
     * The area of the region's outer rings on the flat map, laid out by the projection (or plainly when null).
     */
    private static double area(Geometry region, Projection projection) {
        double area = 0;
        for (int g = 0; g < region.getNumGeometries(); g++) {
            // For each part, takes the first component of its boundary, which for a polygon is the
            // outer ring, so holes are not subtracted.
            Coordinate[] ring = region.getGeometryN(g).getBoundary().getGeometryN(0).getCoordinates();
            // JTS rings are closed, with the last point repeating the first, so the pairs i, i+1
            // cover every edge without wrapping.
            for (int i = 0; i + 1 < ring.length; i++) {
                Vec4 p = map(ring[i], projection), q = map(ring[i + 1], projection);
                // Shoelace term: half the cross product of consecutive points. For the unit square
                // (0,0),(1,0),(1,1),(0,1),(0,0) the terms are 0, 0.5, 0.5 and 0, which gives 1.
                area += (p.x * q.y - q.x * p.y) / 2;
            }
        }
        // The sign follows the ring's winding direction, so only the magnitude is returned.
        return Math.abs(area);
    }

    private static Vec4 map(Coordinate c, Projection projection) {
        // Without a projection, x and y stay longitude and latitude in degrees. With one, latitude
        // comes from y and longitude from x, at elevation 0 on a radius of 1.
        return projection == null ? new Vec4(c.x, c.y)
                : projection.geodeticToCartesian(Angle.fromDegrees(c.y), Angle.fromDegrees(c.x), 0, 1);
    }
}
