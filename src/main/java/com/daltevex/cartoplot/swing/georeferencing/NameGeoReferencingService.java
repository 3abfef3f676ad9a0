/*
 * Matches rows to outlines by a normalised name. The constructor first loads every outline under
 * each of its names, then picks the text column whose values hit the most of those keys. getFit
 * reports 2 only when at least half of that column's non-null values were found, and getGeometry
 * looks up each row's value the same way.
 */
package com.daltevex.cartoplot.swing.georeferencing;

import com.daltevex.cartoplot.georeferencing.AbstractGeoReferencingService;
import com.daltevex.molap.dataframe.DataFrame;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Places rows by matching a text column against named outlines read from a boundary file: one outline a line,
 * "name|other name...", a tab, then the outline as WKT in lon/lat degrees; lines starting with # are comments.
 */
public abstract class NameGeoReferencingService<R, C> extends AbstractGeoReferencingService<R, C> {

    private final Map<String, Geometry> outlines = new HashMap<>();
    private final C column;
    private final boolean fits;

    protected NameGeoReferencingService(DataFrame<R, C, ?> dataFrame, URL boundaryFile) {
        super(dataFrame);
        // Must run first, because the column choice below counts matches against the loaded
        // outlines.
        read(boundaryFile);
        // The text column with most matching values; it fits when at least half of its given values match.
        C best = null;
        int bestMatched = 0, bestGiven = 0;
        for (C c : dataFrame.columns()) {
            if (dataFrame.getColumnClass(c) == String.class) {
                int matched = 0, given = 0;
                for (R row : dataFrame.rows()) {
                    Object value = dataFrame.getValueAt(row, c);
                    if (value != null) {
                        given++;
                        matched += outlines.containsKey(key(value)) ? 1 : 0;
                    }
                }
                // The comparison is strictly greater, so on a tie the earlier column wins and a
                // column with no matches is never chosen.
                if (matched > bestMatched) {
                    best = c;
                    bestMatched = matched;
                    bestGiven = given;
                }
            }
        }
        column = best;
        // With 10 given values, 5 matches fit (10 ≥ 10) but 4 do not (8 < 10). The column is kept
        // even when it does not fit.
        fits = best != null && 2 * bestMatched >= bestGiven;
    }

    private void read(URL boundaryFile) {
        WKTReader reader = new WKTReader(GEOMETRY_FACTORY);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(boundaryFile.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                int tab = line.indexOf('\t');
                if (line.startsWith("#") || tab < 0) {
                    continue;
                }
                Geometry outline = reader.read(line.substring(tab + 1));
                // Every name on a line maps to the same Geometry object, and a later line with an
                // equal key replaces the earlier outline. The bar is escaped because split takes a
                // regex.
                for (String name : line.substring(0, tab).split("\\|")) {
                    outlines.put(key(name), outline);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ParseException e) {
            // A bad outline makes the whole constructor fail, with the file named in the message.
            throw new IllegalStateException(boundaryFile + ": " + e.getMessage(), e);
        }
    }

    private static String key(Object name) {
        // Trims and lower-cases in the root locale, so " France" and "france" give the same key
        // whatever the default locale is.
        return name.toString().trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public int getFit() {
        return fits ? 2 : 0;
    }

    @Override
    public Geometry getGeometry(R row) {
        if (column == null) {
            return null;
        }
        Object value = dataFrame.getValueAt(row, column);
        // Returns null for a null cell or for a name with no outline.
        return value == null ? null : outlines.get(key(value));
    }
}
