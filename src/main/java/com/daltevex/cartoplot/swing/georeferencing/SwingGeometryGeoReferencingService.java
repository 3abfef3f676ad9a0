/*
 * Picks one column that gives each row a geometry. It first asks findColumn with the Geometry
 * class and a list of names. If that gives nothing, it scans the String columns in order and keeps
 * the first whose non-blank text all parses as WKT. The parsed geometries are cached per row, so
 * getGeometry returns either the cell itself or its cached parse, and getFit reports 3 once a
 * column is found.
 */
package com.daltevex.cartoplot.swing.georeferencing;

import com.daltevex.cartoplot.georeferencing.AbstractGeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes each row's geometry from a column of JTS geometries, or of well-known text (WKT) in lon/lat degrees.
 */
public class SwingGeometryGeoReferencingService<R, C> extends AbstractGeoReferencingService<R, C> {

    private final C column;
    /**
     * Filled by parseColumn; after the constructor it holds the parses of the chosen text column,
     * or is empty when no text column qualified.
     */
    private final Map<R, Geometry> parsed = new HashMap<>();

    public SwingGeometryGeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        super(dataFrame);
        C found = findColumn(Geometry.class, "geometry", "geom", "wkt", "shape");
        if (found == null) {
            for (C c : dataFrame.columns()) {
                // The found == null test comes first so that parseColumn never runs again after a
                // match, since another run would clear the cache of the chosen column.
                if (found == null && dataFrame.getColumnClass(c) == String.class && parseColumn(c)) {
                    found = c;
                }
            }
        }
        column = found;
    }

    /**
     * Parses the column's text into {@code parsed}; true when at least one value is given and all given values
     * are WKT.
     */
    private boolean parseColumn(C c) {
        WKTReader reader = new WKTReader(GEOMETRY_FACTORY);
        parsed.clear();
        for (R row : dataFrame.rows()) {
            Object value = dataFrame.getValueAt(row, c);
            if (value != null && !value.toString().trim().isEmpty()) {
                try {
                    parsed.put(row, reader.read(value.toString()));
                } catch (ParseException e) {
                    // Clearing drops the rows parsed before the failure, so a rejected column
                    // leaves nothing cached.
                    parsed.clear();
                    return false;
                }
            }
        }
        // A column of only blank or null cells gives false.
        return !parsed.isEmpty();
    }

    @Override
    public int getFit() {
        return column != null ? 3 : 0;
    }

    @Override
    public Geometry getGeometry(R row) {
        if (column == null) {
            return null;
        }
        Object value = dataFrame.getValueAt(row, column);
        // A Geometry cell is returned as it is; otherwise the cached parse is used, which is null
        // for blank rows.
        return value instanceof Geometry ? (Geometry) value : parsed.get(row);
    }
}
