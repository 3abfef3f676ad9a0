package com.jhlabs.dbf;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A dBASE III table read into memory. Column 0 is each record's deletion flag ("*" when deleted),
 * so the table's own fields are columns 1 to getNumColumns().
 */
public class DBFFile {
	private String[] names;
	private char[] types;
	private int[] offsets, lengths;
	private int numRows, recordLength;
	private byte[] records;

	/**
	 * Opens name + ".dbf" (or ".DBF") and reads its header, field descriptors and records.
	 */
	public void open(String name) throws IOException {
		File file = new File(name + ".dbf");
		if (!file.exists() && new File(name + ".DBF").exists())
			file = new File(name + ".DBF");
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			byte[] header = new byte[32];
			in.readFully(header);
			numRows = readInt(header, 4);
			int headerLength = readShort(header, 8);
			recordLength = readShort(header, 10);
			int maxFields = (headerLength - 33) / 32;
			byte[] fieldHeader = new byte[headerLength - 32];
			in.readFully(fieldHeader);
			int numFields = 0;
			while (numFields < maxFields && fieldHeader[numFields * 32] != 0x0d)
				numFields++;
			names = new String[numFields + 1];
			types = new char[numFields + 1];
			offsets = new int[numFields + 1];
			lengths = new int[numFields + 1];
			names[0] = "Deleted";
			lengths[0] = 1;
			int offset = 1;
			for (int i = 1; i <= numFields; i++) {
				int p = (i - 1) * 32;
				int n = 0;
				while (n < 11 && fieldHeader[p + n] != 0)
					n++;
				names[i] = new String(fieldHeader, p, n, StandardCharsets.ISO_8859_1).trim();
				types[i] = (char) (fieldHeader[p + 11] & 0xff);
				lengths[i] = fieldHeader[p + 16] & 0xff;
				offsets[i] = offset;
				offset += lengths[i];
			}
			records = new byte[numRows * recordLength];
			in.readFully(records);
		} finally {
			in.close();
		}
	}

	public int getNumRows() {
		return numRows;
	}

	/**
	 * The number of the table's fields, not counting the deletion flag column.
	 */
	public int getNumColumns() {
		return names.length - 1;
	}

	public String getColumnName(int column) {
		return names[column];
	}

	/**
	 * Returns the field as a String: character fields as stored, with their padding; other
	 * types trimmed (numbers as written, dates as YYYYMMDD, logicals as T/F/?).
	 */
	public Object getField(int column, int row) {
		String s = new String(records, row * recordLength + offsets[column], lengths[column], StandardCharsets.ISO_8859_1);
		if (column == 0)
			return s.equals("*") ? "*" : "";
		return types[column] == 'C' ? s : s.trim();
	}

	private static int readShort(byte[] b, int p) {
		return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] b, int p) {
		return readShort(b, p) | (readShort(b, p + 2) << 16);
	}
}
