/*
 * Exports the map as PostScript text: after the user picks a page format, MapPrinter prints the
 * view's viewport as page 0 onto a PostScriptGraphics that writes to the output stream, and the
 * writer is then closed and checked for errors.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.MapExport;
import com.jhlabs.map.MapPrinter;
import com.jhlabs.map.MapView;
import com.jhlabs.map.PostScriptGraphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ExportPostScript implements MapExport
{

public void exportData( ImportExportParams data ) throws IOException
    {
    MapView view = data.getMapView();
    PrintWriter writer = new PrintWriter( new OutputStreamWriter( new BufferedOutputStream( data.getOutputStream() ) ) );
    PageFormat pageFormat = new PageFormat();
    PrinterJob printJob = PrinterJob.getPrinterJob();
    // Without a printer job nothing is drawn, but the writer is still closed, so the output stays
    // empty.
    if ( printJob != null )
	{
	pageFormat = printJob.pageDialog( pageFormat );
	if ( pageFormat != null )
	    {
	// The view's own graphics is wrapped by PostScriptGraphics, and both are disposed once
	// printing ends.
	Graphics2D viewGraphics = (Graphics2D)view.getGraphics();
	 	Graphics graphics =
		new PostScriptGraphics( viewGraphics, writer, pageFormat );
	    MapPrinter mapPainter = new MapPrinter( view.getViewport(), true, true );
	    mapPainter.print( graphics, pageFormat, 0 );
	    graphics.dispose();
	    viewGraphics.dispose();
	    }
	}
	writer.close();
	// The print writer keeps write errors to itself, so they are asked for here.
	if ( writer.checkError() )
	    throw new IOException( "The map could not be exported" );
    }

public String toString()
    {
    return "PostScript";
    }
}
