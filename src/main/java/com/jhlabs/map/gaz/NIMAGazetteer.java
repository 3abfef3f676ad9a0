package com.jhlabs.map.gaz;

import com.jhlabs.app.Application;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Vector;

/**
 * Gazetteer reading a tab separated NIMA place name file for the UK.
 */
public class NIMAGazetteer implements Gazetteer {

    public NIMAGazetteer() {
    }

    /**
     * Each line has tab separated fields: 3 is latitude, 4 is longitude and 24 is the name. A field
     * missing from a line is empty, and fields past the 25th are not read.
     */
    public Vector search( String query, int maxHits ) {
        Vector entries = new Vector();

        int count = 0;
        int qlen = query.length();

        String fileName = "gazetteers/NIMA/uk.txt";
        try ( BufferedReader reader = new BufferedReader( new FileReader( fileName ) ) ) {
            String line;
            String tokens[] = new String[25];
            while ( (line = reader.readLine()) != null && count < maxHits ) {
                StringBuffer token = new StringBuffer();
                int j = 0;
                Arrays.fill( tokens, "" );
                for ( int i = 0, len = line.length() ; i < len && j < tokens.length ; i++ ) {
                    char c = line.charAt( i );
                    if ( c == '\t' ) {
                        tokens[j++] = token.toString();
                        token = new StringBuffer();
                    } else {
                        token.append( c );
                    }
                }

                // A last field not followed by a tab is kept; an empty last field stays empty.
                if ( token.length() != 0 )
                    tokens[j++] = token.toString();

                String sLat = tokens[3];
                String sLong = tokens[4];
                String name = tokens[24];
                name = name.trim();

                // Case-insensitive prefix match, so an empty query matches every name.
                if ( name.regionMatches( true, 0, query, 0, qlen ) ) {
                    try {
                        double lat = Double.parseDouble( sLat );
                        double lon = Double.parseDouble( sLong );

                        entries.addElement( new GazetteerEntry( name, lon, lat ) );
                    } catch ( NumberFormatException nfe ) {
                    }
                    // Matches with unparsable coordinates still count toward maxHits, so fewer
                    // entries can be returned.
                    count++;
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
        v.add( "Any" );
        v.add( "United Kingdom" );
        return v;
    }

    public String toString() {
        return "NIMA UK Gazetteer";
    }
}
