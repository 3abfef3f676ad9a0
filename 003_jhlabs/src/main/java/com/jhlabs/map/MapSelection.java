package com.jhlabs.map;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Clipboard wrapper that offers its payload in exactly one flavor.
 */
public class MapSelection implements Transferable, ClipboardOwner
{
    /**
     * Representation class java.util.Collection under the name "Map". Requests for any other
     * flavor are refused.
     */
    public static DataFlavor mapFlavor = new DataFlavor( MapSelection.collectionClass != null ? MapSelection.collectionClass : ( MapSelection.collectionClass = classForName( "java.util.Collection" ) ), "Map" );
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
        return flavor.equals( mapFlavor );
    }

    public synchronized Object getTransferData( DataFlavor flavor )
        throws UnsupportedFlavorException, IOException
    {
        if ( flavor.equals( mapFlavor ) )
        {
            // The wrapped object is handed out as it is, so every paste shares it.
            return data;
        }

        throw new UnsupportedFlavorException( flavor );
    }

    /**
     * Nothing is held that would need releasing.
     */
    public void lostOwnership( Clipboard clipboard, Transferable contents )
    { }

    static Class collectionClass;
    /**
     * A missing class becomes NoClassDefFoundError, so static initialisers need no
     * checked-exception handling.
     */
    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
