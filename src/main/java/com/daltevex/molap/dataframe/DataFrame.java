package com.daltevex.molap.dataframe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of rows by columns, each column with a declared value class, read from a CSV text.
 */
public class DataFrame<R, C, V> {

    private final List<R> rows = new ArrayList<>();
    private final Map<C, Class<?>> columns = new LinkedHashMap<>();
    private final Map<C, Map<R, V>> values = new HashMap<>();

    private void addColumn(C column, Class<?> type) {
        columns.put(column, type);
        values.put(column, new HashMap<R, V>());
    }

    private void addRow(R row) {
        rows.add(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * The row keys in insertion order; row index i of a table view is the i-th key.
     */
    public Iterable<R> rows() {
        return rows;
    }

    public Iterable<C> columns() {
        return columns.keySet();
    }

    public Class<?> getColumnClass(C column) {
        return columns.get(column);
    }

    public V getValueAt(R row, C column) {
        return values.get(column).get(row);
    }

    private void setValueAt(V value, R row, C column) {
        values.get(column).put(row, value);
    }

    /**
     * Reads a comma-separated text whose first line holds the column names. Rows are keyed 0..n-1. A column whose
     * non-empty cells all parse as numbers is a Double column, one of yyyy-MM-dd dates a Date column, else a String
     * column; empty cells are null.
     */
    public static DataFrame<Integer, String, Object> readCSV(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        List<String> names = splitLine(in.readLine());
        List<List<String>> cells = new ArrayList<>();
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                cells.add(splitLine(line));
            }
        }
        DataFrame<Integer, String, Object> frame = new DataFrame<>();
        for (int r = 0; r < cells.size(); r++) {
            frame.addRow(r);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setLenient(false);
        for (int c = 0; c < names.size(); c++) {
            String name = names.get(c);
            boolean numeric = true, date = true;
            for (List<String> row : cells) {
                String s = c < row.size() ? row.get(c) : "";
                if (!s.isEmpty()) {
                    numeric &= parseNumber(s) != null;
                    date &= parseDate(dateFormat, s) != null;
                }
            }
            frame.addColumn(name, numeric ? Double.class : date ? Date.class : String.class);
            for (int r = 0; r < cells.size(); r++) {
                String s = c < cells.get(r).size() ? cells.get(r).get(c) : "";
                Object value = s.isEmpty() ? null : numeric ? parseNumber(s) : date ? parseDate(dateFormat, s) : s;
                frame.setValueAt(value, r, name);
            }
        }
        return frame;
    }

    private static Double parseNumber(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parseDate(SimpleDateFormat format, String s) {
        try {
            return format.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Splits one CSV line; fields may be quoted, with "" standing for a quote inside.
     */
    private static List<String> splitLine(String line) {
        List<String> fields = new ArrayList<>();
        if (line == null) {
            return fields;
        }
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quoted) {
                if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (ch == '"') {
                    quoted = false;
                } else {
                    field.append(ch);
                }
            } else if (ch == '"') {
                quoted = true;
            } else if (ch == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(ch);
            }
        }
        fields.add(field.toString());
        return fields;
    }
}
