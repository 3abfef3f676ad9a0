package com.jhlabs.map;

import java.io.IOException;

/**
 * An interface for exporting data from a map.
 *
 * @see MapImport
 */

public interface MapExport {
	/**
	 * Perform the export operation.
	 */
	public abstract void exportData(ImportExportParams params) throws IOException;

}
