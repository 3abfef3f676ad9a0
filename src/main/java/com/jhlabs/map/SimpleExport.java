/*
 * Walks a map and writes it to a stream through overridable hooks. exportData stores the map,
 * status display and a buffered PrintWriter in fields shared with the hooks, then calls
 * writeHeader, writeMap and writeTrailer in that order. writeMap passes each visible layer to
 * writeLayer, which hands each feature to writeFeature. writeFeature sends path, text and symbol
 * features to their own hooks. Every hook here is empty, so a subclass overrides the ones it needs
 * and writes through writer.
 */
package com.jhlabs.map;

import com.jhlabs.app.StatusDisplay;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Base class for exporters which walk the visible layers of a map and write out each feature.
 */
public class SimpleExport implements MapExport {
    protected Map map;
    protected StatusDisplay status;
    protected PrintWriter writer;

    public void exportData( ImportExportParams data ) throws IOException {
        map = data.getMap();
        status = data.getStatusDisplay();
        writer = new PrintWriter( new BufferedOutputStream( data.getOutputStream() ) );
        writeHeader();
        writeMap();
        writeTrailer();
        // Closing flushes the buffered stream, so errors from the last writes are recorded before
        // checkError reads them.
        writer.close();
        // The print writer keeps write errors to itself, so they are asked for here.
        if ( writer.checkError() )
            throw new IOException( "The map could not be exported" );
    }

    protected void writeMap() throws IOException {
        Enumeration e = map.getLayerEnumeration();
        while ( e.hasMoreElements() ) {
            Layer layer = (Layer)e.nextElement();
            // Hidden layers are left out of the export entirely.
            if ( layer.isVisible() )
                writeLayer( layer );
        }
    }

    protected void writeHeader() throws IOException {
    }

    protected void writeTrailer() throws IOException {
    }

    protected void writeLayer( Layer layer ) throws IOException {
        Enumeration e = layer.getFeatures();
        while ( e.hasMoreElements() ) {
            Feature feature = (Feature)e.nextElement();
            writeFeature( feature );
        }
    }

    protected void writeFeature( Feature feature ) throws IOException {
        // Features of any other type are passed over without output.
        if ( feature instanceof PathFeature )
            writePathFeature( (PathFeature)feature );
        else if ( feature instanceof TextFeature )
            writeTextFeature( (TextFeature)feature );
        else if ( feature instanceof SymbolFeature )
            writeSymbolFeature( (SymbolFeature)feature );
    }

    protected void writePathFeature( PathFeature f ) throws IOException {
    }

    protected void writeTextFeature( TextFeature f ) throws IOException {
    }

    protected void writeSymbolFeature( SymbolFeature f ) throws IOException {
    }
}
