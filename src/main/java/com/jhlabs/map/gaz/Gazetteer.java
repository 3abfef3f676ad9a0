package com.jhlabs.map.gaz;

import java.util.Vector;

/**
 * An interface that all Gazetteers must implment.
 */
interface Gazetteer {

    /**
     * Return a Vector of entries whose names start with the query, at most maxHits of them
     */
    public Vector search( String query, int maxHits );

    /**
     * Return a Vector of Strings of regions to search
     */
    public Vector getRegions();
}
