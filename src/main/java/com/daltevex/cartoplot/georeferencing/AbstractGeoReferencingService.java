package com.daltevex.cartoplot.georeferencing;

import com.daltevex.molap.dataframe.DataFrame;

import org.locationtech.jts.geom.GeometryFactory;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the geo-referencing services over one data frame: listener handling and the search for a column.
 */
public abstract class AbstractGeoReferencingService<R, C> implements GeoReferencingService<R> {

    protected static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    protected final DataFrame<R, C, ?> dataFrame;
    private final List<GeoReferencingServiceListener> listeners = new CopyOnWriteArrayList<>();

    protected AbstractGeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        this.dataFrame = dataFrame;
    }

    @Override
    public void addGeoReferencingServiceListener(GeoReferencingServiceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeGeoReferencingServiceListener(GeoReferencingServiceListener listener) {
        listeners.remove(listener);
    }

    protected void fireGeoReferencingServiceChanged() {
        for (GeoReferencingServiceListener listener : listeners) {
            listener.geoReferencingServiceChanged();
        }
    }

    /**
     * The first column whose values are of the given type and whose name is one of the given names (ignoring
     * case), else the first such column whose name contains the first name; null when there is none.
     */
    protected C findColumn(Class<?> type, String... names) {
        for (String name : names) {
            for (C column : dataFrame.columns()) {
                if (type.isAssignableFrom(dataFrame.getColumnClass(column)) && String.valueOf(column).trim().equalsIgnoreCase(name)) {
                    return column;
                }
            }
        }
        for (C column : dataFrame.columns()) {
            if (type.isAssignableFrom(dataFrame.getColumnClass(column)) && String.valueOf(column).toLowerCase(Locale.ROOT).contains(names[0])) {
                return column;
            }
        }
        return null;
    }
}
