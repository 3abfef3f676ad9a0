/*
 * Reads a properties stream from the import parameters into the application's preferences through
 * their load method, handling the map/x-properties type and the .prp extension.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.MapImport;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ImportProperties implements MapImport
{

public void importData( ImportExportParams data ) throws IOException
    {
    data.getApplication().getPreferences().load(
	new BufferedInputStream( data.getInputStream() ) );
    }

public String []getMimeTypes()
    {
    return new String[] { "map/x-properties", ".prp" };
    }

public String toString()
    {
    return "Properties Files";
    }

}
