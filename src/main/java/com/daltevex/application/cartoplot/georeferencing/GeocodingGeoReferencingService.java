package com.daltevex.application.cartoplot.georeferencing;

import com.daltevex.cartoplot.georeferencing.AbstractGeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.swing.SwingUtilities;

/**
 * Places rows at the point that a geocoding service gives for the place name in a text column. Names are looked
 * up once each, one at a time in the background; listeners are told on the Swing thread when the names asked for
 * so far have all been answered.
 */
public abstract class GeocodingGeoReferencingService<R, C> extends AbstractGeoReferencingService<R, C> {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "geocoding");
        thread.setDaemon(true);
        return thread;
    });

    private final C column;
    /**
     * Answered names; the value is null for a name that has no place (or whose lookup failed).
     */
    private final Map<String, Geometry> places = new HashMap<>();
    private int pending;

    protected GeocodingGeoReferencingService(DataFrame<R, C, ?> dataFrame) {
        super(dataFrame);
        column = findColumn(String.class, "address", "place", "location", "city", "town", "name");
    }

    /**
     * The point for the name, null when the service knows no such place.
     */
    protected abstract Point geocode(String name) throws IOException;

    @Override
    public int getFit() {
        return column != null ? 1 : 0;
    }

    @Override
    public Geometry getGeometry(R row) {
        Object value = column == null ? null : dataFrame.getValueAt(row, column);
        String name = value == null ? "" : value.toString().trim();
        if (name.isEmpty()) {
            return null;
        }
        synchronized (places) {
            if (places.containsKey(name)) {
                return places.get(name);
            }
            places.put(name, null);
            pending++;
        }
        EXECUTOR.execute(() -> {
            Geometry place = null;
            try {
                place = geocode(name);
            } catch (IOException | RuntimeException e) {
                System.err.println("Geocoding " + name + ": " + e);
            }
            boolean done;
            synchronized (places) {
                places.put(name, place);
                done = --pending == 0;
            }
            if (done) {
                SwingUtilities.invokeLater(this::fireGeoReferencingServiceChanged);
            }
        });
        return null;
    }
}
