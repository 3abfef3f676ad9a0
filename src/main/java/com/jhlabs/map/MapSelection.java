/*
 * Wraps one object for clipboard or drag transfer under a single "Map" flavor whose representation
 * class is Collection. Only that flavor is offered, and getTransferData returns the same reference
 * given to the constructor.
 */
package com.jhlabs.map;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collection;

public class MapSelection implements Transferable, ClipboardOwner
{
    public static DataFlavor mapFlavor = new DataFlavor( Collection.class, "Map" );
    private DataFlavor[] flavors = { mapFlavor };
    private Object data;

    public MapSelection( Object data )
    {
        this.data = data;
    }

    public synchronized DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    public boolean isDataFlavorSupported( DataFlavor flavor )
    {
        // DataFlavor.equals compares MIME type and representation class, so only a flavor equal to
        // mapFlavor is accepted.
        return flavor.equals( mapFlavor );
    }

    public synchronized Object getTransferData( DataFlavor flavor )
        throws UnsupportedFlavorException, IOException
    {
        if ( flavor.equals( mapFlavor ) )
        {
            return data;
        }

        throw new UnsupportedFlavorException( flavor );
    }

    /**
     * Nothing is held that needs releasing when another owner replaces the clipboard contents.
     */
    public void lostOwnership( Clipboard clipboard, Transferable contents )
    { }
}
