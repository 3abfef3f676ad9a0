/*
 * Reads a file of fixed 80-byte records and turns each line record's coordinate pairs into a path
 * feature on a new layer. First come an 800-byte block that is not parsed and four corner records.
 * A count record then gives how many point, line and area records follow. Area records skip their
 * follow-on records without making features, and any other record type consumes only itself. The
 * layer is added to the map only if it received a feature.
 */
package com.jhlabs.map.io;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Imports digital line graph (DLG) files.
 */

public class ImportDLG implements MapImport
{
    private final int SW = 0, NW = 1, NE = 2, SE = 3;
    private Map map;
    private Layer layer;
    private StatusDisplay status;
    private DataInputStream in;

    private double[] elevBounds = new double[2];
    private double[] spatialResolution = new double[3];
    private int[] profileDimension = new int[2];
    private double[][] groundCoords = new double[4][2];
    private double[] projectParams = new double[15];


    public String[] getMimeTypes()
    {
        return new String[]{"map/x-dlg", ".dlg",};
    }


    public void importData(ImportExportParams params) throws IOException
    {
        this.map = params.getMap();
        this.status = params.getStatusDisplay();
        in = new DataInputStream(new BufferedInputStream(params.getInputStream()));
        layer = new FeatureLayer(params.getName());

        String exeName = readString(800);
        for (int i = 0; i < 4; i++)
        {
            String line = readLine();
            String coords = line.substring(37, 49);
            System.out.println("Corner: " + coords);
        }
        
        String recordLine = readLine();
        String coordSystem = recordLine.substring(1, 20);
        // Counts sit in 6-column fields at columns 31, 47 and 63; a blank field throws, since
        // getInt does not accept blanks.
        int point = getInt(recordLine, 31, 6);
        int line = getInt(recordLine, 47, 6);
        int area = getInt(recordLine, 63, 6);

        int numRecords = point + line + area;
        
        for (int recno = 0; recno < numRecords; recno++)
        {
            recordLine = readLine();
            System.out.println(recno + ":" + recordLine);
            switch (recordLine.charAt(0))
            {
                case 'A':
                    // area
                    int adj = getInt(recordLine, 53, 2);
                    // An area record is followed by one extra record when this field is 0 and by
                    // two otherwise; all of them are skipped.
                    if (adj == 0)
                    {   // no island
                        readLine();
                    } else
                    {   // island or adjacent areas
                        readLine();
                        readLine();
                    }
                    break;

                case 'L':
                    // line/edge
                    int startArcId = getInt(recordLine, 2, 6);
                    int numRecsCoord = getInt(recordLine, 43, 6);
                    Path path = new Path();
                    // Three coordinate pairs fit on each record, so the record count is the pair
                    // count divided by 3, rounded up with a 0.01 tolerance. For example, 7 pairs
                    // give 2.33 and so 3 records, while 6 pairs give exactly 2.
                    double numLines = numRecsCoord / 3.0;
                    double fraction = numLines - (int) numLines;
                    if (fraction > 0.01 && fraction < 0.99)
                    {
                        numLines = (int) numLines + 1;
                    } else
                    {
                        numLines = (int) numLines;
                    }
                    for (int l = 0; l < numLines; l++)
                    {
                        String coordsLine = readLine();
                        // Each pair takes 24 columns: x at 2 + 24k and y at 14 + 24k, both 10
                        // wide. Blank slots read as 0 through getDouble, so a (0, 0) pair is
                        // skipped, which drops the empty slots of a partly filled last record.
                        for (int k = 0; k < 3; k++)
                        {
                            double x = getDouble(coordsLine, 2 + 24 * k, 10);
                            double y = getDouble(coordsLine, 14 + 24 * k, 10);
                            if (x != 0 || y != 0)
                            {
                                // Only the very first slot of the first record starts the path;
                                // every later non-zero pair extends it.
                                if (l == 0 && k == 0)
                                {
                                    path.moveTo(x, y);
                                } else
                                {
                                    path.lineTo(x, y);
                                }
                            }
                        }
                    }
                    layer.addFeature(new PathFeature(path, map.getCurrentStyle()));
                    break;
            }
        }
        if (layer.getNumFeatures() != 0)
        {
            map.addLayer(layer);
        }
    }


    /**
     * Throws NumberFormatException on a blank field and StringIndexOutOfBoundsException if the
     * record is shorter than pos + len.
     */
    protected int getInt(String s, int pos, int len) throws NumberFormatException
    {
        return Integer.parseInt(s.substring(pos, pos + len).trim());
    }


    /**
     * Unlike getInt, a blank field yields 0, which the line loop treats as an empty slot.
     */
    protected double getDouble(String s, int pos, int len) throws NumberFormatException
    {
        String str;

        str = s.substring(pos, pos + len).trim();
        if (str.length() == 0)
        {
            return 0;
        }
        return Double.valueOf(str).doubleValue();
    }


    public String readString(int length) throws IOException
    {
        byte[] buffer = new byte[length];
        in.readFully(buffer);
        for (int k = 0; k < length; k++)
        {
            if (buffer[k] == 0)
            {
                length = k;
                break;
            }
        }
        return new String(buffer, 0, length);
    }


    /**
     * Records are exactly 80 bytes with no terminator handling, so any newline bytes in the stream
     * count toward the next record and shift its columns.
     */
    public String readLine() throws IOException
    {
        return readString(80);
    }


    public String toString()
    {
        return "Digital Line Graph";
    }
}
