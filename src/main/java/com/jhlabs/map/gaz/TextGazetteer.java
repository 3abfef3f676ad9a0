/*
 * Searches a comma-separated text file line by line for names that start with the query, ignoring
 * case. The first field is the name, followed by the region, latitude and longitude, and
 * surrounding quotes are stripped from the name and region. Each match becomes an entry named
 * "name, region", and the scan stops once maxHits matches are collected. A missing file is
 * reported to the user, while any other error is printed and ends the scan, and the entries found
 * so far are returned.
 */
package com.jhlabs.map.gaz;

import com.jhlabs.app.Application;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Gazetteer reading a comma separated file of world places.
 */
public class TextGazetteer implements Gazetteer {

    public TextGazetteer() {
    }


    /**
     * For example, with the query "par", the line "Paris","France",48.85,2.35 gives the entry
     * "Paris, France" at latitude 48.85 and longitude 2.35. StringTokenizer returns no empty
     * tokens, so a blank field shifts the later fields one place to the left.
     */
    public Vector search( String query, int maxHits ) {
        Vector entries = new Vector();
        int count = 0;
        int qlen = query.length();

        String fileName = "gazetteers/world_places.mid";
        try ( BufferedReader reader = new BufferedReader( new FileReader( fileName ) ) ) {
            String line;
            StringTokenizer t;
            // The limit is checked before each read, so a maxHits of 0 returns an empty Vector
            // without scanning the file.
            while ( (line = reader.readLine()) != null && count < maxHits ) {
                t = new StringTokenizer( line, "," );
                if ( t.hasMoreTokens() ) {
                    String name = t.nextToken();
                    name = name.trim();
                    // Only the first and last characters are removed, so this assumes the name is
                    // fully wrapped in quotes.
                    if ( name.charAt( 0 ) == '"' )
                        name = name.substring( 1, name.length() - 1 );
                    // This is a case-insensitive prefix test: a name shorter than the query never
                    // matches, and an empty query matches every line.
                    if ( name.regionMatches( true, 0, query, 0, qlen ) ) {
                        String region = t.nextToken();
                        String sLat = t.nextToken();
                        String sLong = t.nextToken();

                        // A coordinate that cannot be parsed throws here and is caught by the
                        // outer handler, which ends the whole scan.
                        double lat = Double.parseDouble( sLat );
                        double lon = Double.parseDouble( sLong );
                        if ( region.length() > 0 && region.charAt( 0 ) == '"' )
                            region = region.substring( 1, region.length() - 1 );
                        name += ", " + region;

                        try {
                            entries.addElement( new GazetteerEntry( name, lon, lat ) );
                        } catch ( NumberFormatException nfe ) {
                        }
                        // count counts matches, not lines read, so non-matching lines do not use
                        // up the limit.
                        count++;
                    }
                }
            }
        } catch ( FileNotFoundException e ) {
            Application.reportException( "The gazetteer file (" + fileName + ") is missing!", "Error", e );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return entries;
    }

    /**
     * Return a Vector of Strings of regions to search
     */
    public Vector getRegions() {
        Vector v = new Vector();
        v.add( "The World" );
        return v;
    }

    public String toString() {
        return "World Cities Gazetteer";
    }
}
