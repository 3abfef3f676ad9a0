package com.jhlabs.map;

import java.io.IOException;

/**
 * An interface for importing geographic data from a data source
 * into a map.
 *
 * @see MapExport
 */

public interface MapImport {
	/**
	 * Perform the import operation.
	 */
	public abstract void importData(ImportExportParams params) throws IOException;

	/**
	 * Returns an array of MIME types supported by the importer.
	 */
	public String[] getMimeTypes();
}
