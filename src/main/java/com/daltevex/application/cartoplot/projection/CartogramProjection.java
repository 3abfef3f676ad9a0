/*
 * Lets the user pick a numeric column of the theme map's data and runs a cartogram engine over the
 * map's geometries, sized by that column. It then installs itself as the map's projection. The
 * engine's coordinate filter is kept and applied in geodeticToCartesian before a linear mapping of
 * degrees to radius-scaled radians. cartesianToGeodetic undoes only that linear step. Changing the
 * size selection later reruns the engine and replaces the filter.
 */
package com.daltevex.application.cartoplot.projection;

import com.daltevex.application.cartoplot.view.ThemeMapModel;
import com.daltevex.cartogram.Engine;
import com.daltevex.common.selection.MutableSingleSelection;
import com.daltevex.common.selection.SimpleSingleSelection;
import com.daltevex.common.selection.SingleSelectionEvent;
import com.daltevex.common.selection.SingleSelectionListener;
import com.daltevex.data.dataframe.DataFrameTableModel;
import com.daltevex.data.table.Column;
import com.daltevex.geo.model.GeoModel;
import com.daltevex.utils.TypeUtils;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateFilter;

public class CartogramProjection<C> implements Projection {

    private Engine engine;
    private ThemeMapModel model;
    private MutableSingleSelection<Column> sizeSelection = new SimpleSingleSelection<>();
    private CoordinateFilter coordinateFilter;

    private TableModel tableModel;

    public CartogramProjection(ThemeMapModel<?, C> model, Component parentComponent) {
        // Any exception from here on is only printed, including the one list.get(0) throws when no
        // column is numeric. If the failure comes before the filter is taken from the engine,
        // coordinateFilter stays null and geodeticToCartesian falls back to the undistorted
        // mapping.
        try {
            this.model = model;

            tableModel = new DataFrameTableModel(model.getDataFrame());

            List<Column> list = new ArrayList<>();
            for (int c = 0; c < tableModel.getColumnCount(); c++) {
                if (TypeUtils.isNumericType(tableModel.getColumnClass(c))) {
                    // toString is overridden so the dialog lists the columns by name.
                    Column column = new Column(tableModel, c){
                        @Override
                        public String toString() {
                            return getName();
                        }
                    };
                    list.add(column);
                }
            }

            Object[] possibilities = list.toArray();
            // Cancelling the dialog returns null, which is stored as the selection as it is.
            Object selectedItem = JOptionPane.showInputDialog(parentComponent, "Select numerical variable:", "Cartogram projection",
                    JOptionPane.PLAIN_MESSAGE, null, possibilities, list.get(0));


            sizeSelection.setSelected((Column) selectedItem);

            GeoModel geoModel = new ThemeMapGeoModel(model);

            // Passes null as the third argument, and a worker that never reports cancellation.
            engine = new Engine(geoModel, sizeSelection, null, new Engine.Worker() {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
            engine.setSigma(0.1);

            engine.run();
            coordinateFilter = engine.transf();

            model.setProjection(this);

            // The listener is registered only after the first run, so the setSelected call above
            // does not start a second run.
            sizeSelection.addSingleSelectionListener(new SingleSelectionListener<Column>() {
                @Override
                public void selectionChanged(SingleSelectionEvent<Column> event) {
                    start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The column the cartogram follows; choosing another one reruns it.
     */
    public MutableSingleSelection<Column> getSizeSelection() {
        return sizeSelection;
    }

    @Override
    public Vec4 geodeticToCartesian(Angle latitude, Angle longitude, double metersElevation, double equatorialRadius) {
        if (coordinateFilter != null) {
            // JTS coordinates hold x as longitude and y as latitude, both in degrees here.
            Coordinate coordinate = new Coordinate(longitude.degrees, latitude.degrees, metersElevation);
            coordinateFilter.filter(coordinate);
            Angle lat = Angle.fromDegrees(coordinate.y);
            Angle lon = Angle.fromDegrees(coordinate.x);
            // Example: with equatorialRadius 6378137 and a filtered longitude of 90 degrees, x is
            // 6378137 × π/2 ≈ 10018754.
            return new Vec4(equatorialRadius * lon.radians, equatorialRadius * lat.radians, metersElevation);
        } else {
            return new Vec4(equatorialRadius * longitude.radians, equatorialRadius * latitude.radians, metersElevation);
        }
    }

    @Override
    public Position cartesianToGeodetic(Vec4 cart, double equatorialRadius) {
        // The filter is not reversed, so a point built from filtered coordinates maps back to the
        // cartogram's shifted latitude and longitude, not to the input ones.
        return Position.fromRadians(cart.y / equatorialRadius, cart.x / equatorialRadius, cart.z);
    }

    /**
     * Reruns the same engine, which was given this sizeSelection object, and swaps in its new
     * filter; geodeticToCartesian reads the field on each call.
     */
    private void start() {
        engine.run();
        coordinateFilter = engine.transf();
    }

}
