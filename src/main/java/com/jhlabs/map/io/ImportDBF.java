/*
 * Loads every row of a dBASE table through DBFFile and shows it in a TableView dialog without
 * adding a map layer. The file path, minus its extension, is passed to DBFFile, and each cell is
 * fetched by column and row index.
 */
package com.jhlabs.map.io;

import com.jhlabs.app.Application;
import com.jhlabs.dbf.DBFFile;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.MapParser;
import com.jhlabs.map.TableView;

import java.io.IOException;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ImportDBF implements MapImport {
	private Map map;
	private Layer layer;
	private MapParser parser;

	public String[] getMimeTypes() {
		return new String[] { "map/x-dbf", ".dbf" };
	}

	public void importData(ImportExportParams params) throws IOException {
		map = params.getMap();
		Application application = params.getApplication();
		try {
			String filename = params.getFile().getPath();
			// Only the exact suffixes ".dbf" and ".DBF" are removed; any other spelling is passed
			// on unchanged.
			if (filename.endsWith(".dbf") || filename.endsWith(".DBF"))
				filename = filename.substring(0, filename.length()-4);
			Vector rows = new Vector();
			DBFFile dbf = new DBFFile();
			dbf.open(filename);
			int nColumns = dbf.getNumColumns();
			int nRows = dbf.getNumRows();
			for (int row = 0; row < nRows; row++) {
				// Column indexes run from 0 to nColumns inclusive, so each row and the header both
				// hold nColumns+1 entries.
				Object[] rowData = new Object[nColumns+1];
				for (int column = 0; column <= nColumns; column++)
					rowData[column] = dbf.getField(column, row);
				rows.addElement(rowData);
			}
			String[] columnNames = new String[nColumns+1];
			for (int column = 0; column <= nColumns; column++)
				columnNames[column] = dbf.getColumnName(column);
			Object[][] data = new Object[rows.size()][];
			rows.copyInto(data);
			TableModel tableModel = new DefaultTableModel(data, columnNames);
			TableView tableView = new TableView(application, map, tableModel);
			application.showInternalDialog(tableView);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or reading is printed and rethrown as an IOException
			// carrying only its message.
			throw new IOException(e.getMessage());
		}
	}

	public String toString() {
		return "DBF Database";
	}
}
