/*
 * Builds a dBASE III file byte by byte in a temporary directory and reads it back with DBFFile.
 * The checks show that column 0 holds each record's deletion flag and the fields start at column
 * 1, that a deleted record still counts as a row, and that open takes the path without its
 * extension.
 */
package com.jhlabs.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFFileTest {

    /** Writes a dBASE III table with a 10-char NAME and a 6-char numeric LAT field and two rows. */
    @Test
    void readsFieldsOfATinyTable(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: 32 bytes, plus 32 per field descriptor, plus 1 terminator, which gives 97;
        // record: 1 flag byte + 10 + 6, which gives 17.
        int headerLength = 32 + 2 * 32 + 1, recordLength = 1 + 10 + 6;
        // Version byte 3 and three date bytes come first, then the record count 2 as a four-byte
        // little-endian value, then the header and record lengths as two-byte little-endian values
        // whose high bytes are 0.
        out.write(new byte[] {3, 99, 1, 1, 2, 0, 0, 0, (byte) headerLength, 0, (byte) recordLength, 0});
        // Zeroes pad the fixed header out to 32 bytes.
        out.write(new byte[20]);
        field(out, "NAME", 'C', 10);
        field(out, "LAT", 'N', 6);
        // 0x0d ends the list of field descriptors.
        out.write(0x0d);
        // A leading space marks a live record; the 10-character "Paris     " is followed by the
        // 6-character " 48.86".
        out.write(" Paris      48.86".getBytes(StandardCharsets.ISO_8859_1));
        // A leading "*" marks the record as deleted.
        out.write("*Oslo       59.91".getBytes(StandardCharsets.ISO_8859_1));
        // 0x1a marks the end of the data.
        out.write(0x1a);
        Files.write(dir.resolve("places.dbf"), out.toByteArray());

        DBFFile dbf = new DBFFile();
        // The path is given without ".dbf".
        dbf.open(new File(dir.toFile(), "places").getPath());
        assertEquals(2, dbf.getNumRows());
        assertEquals(2, dbf.getNumColumns());
        assertEquals("NAME", dbf.getColumnName(1));
        assertEquals("LAT", dbf.getColumnName(2));
        // Character fields keep their trailing padding, while numeric fields come back trimmed.
        assertEquals("Paris     ", dbf.getField(1, 0));
        assertEquals("59.91", dbf.getField(2, 1));
        // A live record's blank flag is read back as an empty string.
        assertEquals("", dbf.getField(0, 0));
        assertEquals("*", dbf.getField(0, 1));
    }

    private static void field(ByteArrayOutputStream out, String name, char type, int length) {
        byte[] b = new byte[32];
        System.arraycopy(name.getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, name.length());
        // The field name fills the first bytes, the type sits at offset 11 and the length at
        // offset 16.
        b[11] = (byte) type;
        b[16] = (byte) length;
        out.write(b, 0, 32);
    }
}
