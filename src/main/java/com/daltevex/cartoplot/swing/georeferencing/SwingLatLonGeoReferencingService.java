/*
 * Looks up a numeric latitude column and a longitude column through findColumn and turns each
 * row's pair into a JTS point, with longitude as x and latitude as y. getFit is 3 only when both
 * columns are found, and getGeometry reuses that as its guard.
 */
package com.daltevex.cartoplot.swing.georeferencing;

import com.daltevex.cartoplot.georeferencing.AbstractGeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

/**
 * Places each row at the point given by its latitude and longitude columns (numbers in degrees).
 */
public class SwingLatLonGeoReferencingService<R, C> extends AbstractGeoReferencingService<R, C> {

    private final C latitudeColumn;
    private final C longitudeColumn;

    public SwingLatLonGeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        super(dataFrame);
        latitudeColumn = findColumn(Number.class, "latitude", "lat");
        longitudeColumn = findColumn(Number.class, "longitude", "lon", "lng", "long");
    }

    @Override
    public int getFit() {
        return latitudeColumn != null && longitudeColumn != null ? 3 : 0;
    }

    @Override
    public Geometry getGeometry(R row) {
        // This guard keeps getValueAt from being called with a null column.
        if (getFit() == 0) {
            return null;
        }
        Object lat = dataFrame.getValueAt(row, latitudeColumn);
        Object lon = dataFrame.getValueAt(row, longitudeColumn);
        if (!(lat instanceof Number) || !(lon instanceof Number)) {
            return null;
        }
        double y = ((Number) lat).doubleValue(), x = ((Number) lon).doubleValue();
        // The negated test also rejects NaN, which fails every comparison; for example, latitude
        // 91 gives null.
        if (!(Math.abs(y) <= 90 && Math.abs(x) <= 180)) {
            return null;
        }
        // Coordinate takes x first, so the longitude comes before the latitude here.
        return GEOMETRY_FACTORY.createPoint(new Coordinate(x, y));
    }
}
