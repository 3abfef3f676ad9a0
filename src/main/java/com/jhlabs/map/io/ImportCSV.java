/*
 * Reads delimited text into a table and shows it in a TableView dialog rather than adding a map
 * layer. The first line gives the column names; each later line becomes a row of strings and
 * Doubles, one cell per header column. Newline tokens are made significant so that they can mark
 * where the header and each row end.
 */
package com.jhlabs.map.io;

import com.jhlabs.app.Application;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.MapParser;
import com.jhlabs.map.TableView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ImportCSV implements MapImport {
	private Map map;
	private Layer layer;
	private MapParser parser;

	public String[] getMimeTypes() {
		return new String[] { "map/x-csv", ".csv", ".tsv", ".txt" };
	}

	public void importData(ImportExportParams params) throws IOException {
		map = params.getMap();
		Application application = params.getApplication();
		parser = new MapParser(new BufferedReader(new InputStreamReader(params.getInputStream())));
		// Without this, line breaks would be skipped as whitespace and rows could not be told
		// apart.
		parser.eolIsSignificant(true);
		parser.nextToken();
		try {
			String[] columnNames = parseHeader();
			Object[][] data = parseData(columnNames.length);
			DefaultTableModel tableModel = new DefaultTableModel(data, columnNames);
			TableView tableView = new TableView(application, map, tableModel);
			application.showInternalDialog(tableView);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Every failure, including parse errors, is printed and rethrown as an IOException
			// carrying only its message.
			throw new IOException(e.getMessage());
		}
	}

	protected String[] parseHeader() throws IOException, ParseException {
		Vector list = new Vector();
		// Only quoted strings and bare words are taken as names; any other token, such as a
		// number, aborts with "Bad header line".
		while (parser.ttype != '\n' && parser.ttype != StreamTokenizer.TT_EOF) {
			String columnName;
			if (parser.ttype == '"')
				columnName = parser.parseString();
			else if (parser.ttype == StreamTokenizer.TT_WORD)
				columnName = parser.parseWord();
			else
				throw new IOException("Bad header line");
			list.addElement(columnName);
			parser.optionalToken(',');
		}
		// Skips the newline that ends the header, so parsing of data starts on the first data
		// line.
		parser.nextToken();
		String[] columnNames = new String[list.size()];
		list.copyInto(columnNames);
		return columnNames;
	}

	protected Object[][] parseData(int nColumns) throws IOException, ParseException {
		Vector list = new Vector();
		for (;;) {
			Object[] row = parseRow(nColumns);
			if (row == null)
				break;
			list.addElement(row);
		} 
		Object[][] rows = new Object[list.size()][];
		list.copyInto(rows);
		return rows;
	}

	protected Object[] parseRow(int nColumns) throws IOException, ParseException {
		if (parser.ttype == StreamTokenizer.TT_EOF)
			return null;
		Object[] row = new Object[nColumns];
		for (int i = 0; i < nColumns; i++) {
			if (parser.ttype == '\n' || parser.ttype == StreamTokenizer.TT_EOF)
				break;
			if (parser.ttype == StreamTokenizer.TT_WORD || parser.ttype == '"')
				row[i] = parser.sval;
			else if (parser.ttype == StreamTokenizer.TT_NUMBER)
				row[i] = new Double(parser.nval);
			parser.nextToken();
			parser.optionalToken(',');
		}
		while (parser.ttype != '\n' && parser.ttype != StreamTokenizer.TT_EOF)
			parser.nextToken();
		// Moves past the newline so that the next call starts on the first token of the following
		// line.
		parser.nextToken();
		return row;
	}

	public String toString() {
		return "CSV File";
	}
}
