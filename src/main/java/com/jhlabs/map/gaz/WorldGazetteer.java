/*
 * Searches a DBF table through DBFFile, walking the rows in order and keeping those whose name
 * field starts with the query, ignoring case. Column 1 holds the name, 3 the region, 9 the
 * latitude and 11 the longitude. The name and region are joined as "name, region". Any error is
 * reported to the user, and the entries collected up to that point are returned.
 */
package com.jhlabs.map.gaz;

import com.jhlabs.app.Application;
import com.jhlabs.dbf.DBFFile;

import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * Gazetteer reading a DBF table of world locations.
 */
public class WorldGazetteer implements Gazetteer {

    public WorldGazetteer() {
    }


    /**
     * For example, the query "ber" with maxHits 2 stops after the first two matching rows, even if
     * later rows would also match.
     */
    public Vector search( String query, int maxHits ) {
        Vector entries = new Vector();
        int count = 0;
        int qlen = query.length();

        String fileName = "gazetteers/WorldLocs_point";
        try {
            DBFFile dbf = new DBFFile();
            dbf.open( fileName );
            int r = 0;
            int records = dbf.getNumRows();

            // The loop ends either at the last row or once maxHits matches are collected.
            while ( r < records && count < maxHits ) {
                String name = (String) dbf.getField( 1, r );
                // The name is compared before it is trimmed, so leading spaces in the field stop
                // it from matching.
                if ( name.regionMatches( true, 0, query, 0, qlen ) ) {
                    String region = (String) dbf.getField( 3, r );
                    region = region.trim();

                    String sLat = (String) dbf.getField( 9, r );
                    String sLong = (String) dbf.getField( 11, r );

                    // A parse failure jumps to the general handler, which reports it and returns
                    // the entries found so far.
                    double lat = Double.parseDouble( sLat );
                    double lon = Double.parseDouble( sLong );
                    name = name.trim();
                    // An empty region leaves the plain name, with no trailing comma.
                    if ( region.length() > 0 )
                        name += ", " + region;

                    try {
                        entries.addElement( new GazetteerEntry( name, lon, lat ) );
                    } catch ( NumberFormatException nfe ) {
                    }
                    count++;
                }
                r++;
            }
        } catch ( FileNotFoundException e ) {
            Application.reportException( "The gazetteer file (" + fileName + ") is missing!", "Error", e );
        } catch ( Exception e ) {
            Application.reportException( "An error occurred while reading the gazetteer", "Gazetteer", e );
        }

        return entries;
    }

    /**
     * Return a Vector of Strings of regions to search
     */
    public Vector getRegions() {
        // The only region is a fixed label, and search does not read it.
        Vector v = new Vector();
        v.add( "The World" );
        return v;
    }

    public String toString() {
        return "World Gazetteer";
    }
}
