package com.daltevex.cartogram;

import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.data.table.Column;
import com.daltevex.geo.model.GeoModel;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateFilter;
import org.locationtech.jts.geom.Geometry;

/**
 * Rubber-sheet cartogram: passes of radial forces, one per region from its area error, move the
 * plane until the regions' areas follow a value column.
 */
public class Engine {

    /**
     * Lets the caller stop a run between passes.
     */
    public interface Worker {
        boolean isCancelled();
    }

    private static final int MAX_PASSES = 100;

    private final GeoModel geoModel;
    private final MutableSingleSelection<Column> sizeColumn;
    private final MutableSingleSelection<Column> geometryColumn;
    private final Worker worker;
    private double sigma = 0.01;

    /** Per pass: region centroids x and y, region radii and force magnitudes. */
    private List<double[][]> passes = new ArrayList<double[][]>();

    /**
     * The geometries come from geometryColumn when it has a selected column, otherwise (also when
     * it is null) from the model's own geometries.
     */
    public Engine(GeoModel geoModel, MutableSingleSelection<Column> sizeColumn,
                  MutableSingleSelection<Column> geometryColumn, Worker worker) {
        this.geoModel = geoModel;
        this.sizeColumn = sizeColumn;
        this.geometryColumn = geometryColumn;
        this.worker = worker;
    }

    /**
     * The tolerated mean relative area error: passes stop once the mean of max(area, target) /
     * min(area, target) is below 1 + sigma.
     */
    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

    /**
     * Computes the passes on copies of the geometries; the model itself is not changed. Regions
     * without an area or without a positive value take no part. With no size column the transform
     * stays the identity.
     */
    public void run() {
        List<double[][]> result = new ArrayList<double[][]>();
        passes = result;
        Column column = sizeColumn.getSelected();
        if (column == null) {
            return;
        }
        Column geometrySource = geometryColumn != null ? geometryColumn.getSelected() : null;

        List<Geometry> regions = new ArrayList<Geometry>();
        List<Double> values = new ArrayList<Double>();
        double totalValue = 0;
        for (int row = 0; row < geoModel.getRowCount(); row++) {
            Object cell = geometrySource != null
                    ? geoModel.getTableModel().getValueAt(row, geometrySource.getColumn()) : geoModel.getGeometry(row);
            Object value = geoModel.getTableModel().getValueAt(row, column.getColumn());
            if (cell instanceof Geometry && ((Geometry) cell).getArea() > 0 && value instanceof Number
                    && ((Number) value).doubleValue() > 0) {
                regions.add(((Geometry) cell).copy());
                values.add(((Number) value).doubleValue());
                totalValue += ((Number) value).doubleValue();
            }
        }
        int n = regions.size();
        if (n == 0 || Double.isInfinite(totalValue)) {
            return;
        }

        for (int pass = 0; pass < MAX_PASSES && !worker.isCancelled(); pass++) {
            double totalArea = 0;
            double[] areas = new double[n];
            for (int i = 0; i < n; i++) {
                areas[i] = regions.get(i).getArea();
                totalArea += areas[i];
            }

            double[] cx = new double[n], cy = new double[n], radius = new double[n], force = new double[n];
            double meanError = 0;
            for (int i = 0; i < n; i++) {
                double target = values.get(i) / totalValue * totalArea;
                Coordinate centroid = regions.get(i).getCentroid().getCoordinate();
                cx[i] = centroid.x;
                cy[i] = centroid.y;
                for (Coordinate coordinate : regions.get(i).getCoordinates()) {
                    radius[i] = Math.max(radius[i], coordinate.distance(centroid));
                }
                force[i] = Math.sqrt(target / Math.PI) - Math.sqrt(areas[i] / Math.PI);
                meanError += Math.max(areas[i], target) / Math.min(areas[i], target) / n;
            }
            if (meanError - 1 < sigma) {
                break;
            }
            // Damps the forces while the errors are large, so regions do not overshoot.
            double reduction = 1 / (1 + meanError);
            for (int i = 0; i < n; i++) {
                force[i] *= reduction;
            }

            final double[][] step = {cx, cy, radius, force};
            result.add(step);
            CoordinateFilter filter = new CoordinateFilter() {
                @Override
                public void filter(Coordinate coordinate) {
                    move(step, coordinate);
                }
            };
            for (Geometry region : regions) {
                region.apply(filter);
                region.geometryChanged();
            }
        }
    }

    /**
     * The mapping of the last run from original to cartogram coordinates (x longitude, y
     * latitude); it applies to any coordinate, inside a region or not.
     */
    public CoordinateFilter transf() {
        final List<double[][]> steps = passes;
        return new CoordinateFilter() {
            @Override
            public void filter(Coordinate coordinate) {
                for (double[][] step : steps) {
                    move(step, coordinate);
                }
            }
        };
    }

    /**
     * One pass: each region pushes the point away from (or pulls it towards) its centroid by its
     * force, fully at its rim, in proportion to the distance inside and as radius / distance
     * outside. The rim passes through the region's farthest point, so the region's own force
     * scales its whole outline alike instead of bending it into folds.
     */
    private static void move(double[][] step, Coordinate coordinate) {
        double[] cx = step[0], cy = step[1], radius = step[2], force = step[3];
        double dx = 0, dy = 0;
        for (int i = 0; i < cx.length; i++) {
            double ex = coordinate.x - cx[i];
            double ey = coordinate.y - cy[i];
            double d = Math.sqrt(ex * ex + ey * ey);
            if (d == 0) {
                continue;
            }
            double q = d / radius[i];
            double f = q > 1 ? force[i] / q : force[i] * q;
            dx += f * ex / d;
            dy += f * ey / d;
        }
        coordinate.x += dx;
        coordinate.y += dy;
    }
}
