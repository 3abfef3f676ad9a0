/*
 * Turns a fixed-width text elevation grid into a translucent coloured image on a new map layer.
 * importData opens the stream that every reader shares. readHeader must run first: it consumes the
 * header and fills the corner, resolution, elevation-range and dimension arrays. readProfiles then
 * sizes an 8-bit indexed image from those arrays and writes each profile of elevations into one
 * image column as palette indices. Finally importData places the image in a rectangle spanned by
 * the first and third corners.
 */
package com.jhlabs.map.io;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.ImageFeature;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.layer.FeatureLayer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Imports USGS digital elevation model (DEM) files.
 */

public class ImportDEM implements MapImport
{
    /**
     * Indices into groundCoords in the order readHeader reads the corners; readProfiles takes the
     * east and west extents from NE/SE and NW/SW, and the north and south extents from NE/NW and
     * SW/SE.
     */
    private final int SW = 0, NW = 1, NE = 2, SE = 3;

    private Map map;
    private Layer layer;
    private StatusDisplay status;
    private DataInputStream in;

    private double[] elevBounds = new double[2];
    /**
     * Sample spacing along x, y and z. An x spacing of exactly 3 selects arc-second handling in
     * both importData and readProfiles.
     */
    private double[] spatialResolution = new double[3];
    private int[] profileDimension = new int[2];
    private double[][] groundCoords = new double[4][2];
    private double[] projectParams = new double[15];


    public String[] getMimeTypes()
    {
        return new String[]{"map/x-dem", ".dem",};
    }


    public void importData(ImportExportParams params) throws IOException
    {
        this.map = params.getMap();
        this.status = params.getStatusDisplay();
        in = new DataInputStream(new BufferedInputStream(params.getInputStream()));

        readHeader();
        BufferedImage image = readProfiles();

        Layer layer = new FeatureLayer(params.getName());
        // geographic DEMs give their corners in arc-seconds, the map works in degrees
        double unit = spatialResolution[0] == 3 ? 3600 : 1;
        // Origin is corner 0 and size is corner 2 minus corner 0. With arc-second corners
        // (-324000, 144000) and (-320400, 147600) and a unit of 3600, the rectangle starts at
        // (-90, 40) and is 1 degree square.
        DRectangle r = new DRectangle(groundCoords[0][0] / unit, groundCoords[0][1] / unit,
                (groundCoords[2][0] - groundCoords[0][0]) / unit, (groundCoords[2][1] - groundCoords[0][1]) / unit);
        layer.addFeature(new ImageFeature(map.getDefaultStyle(), image, "DEM", r));
        map.addLayer(layer);
    }


    /**
     * Consumes exactly 1024 bytes, in this order: a 144-byte text block, four 6-wide integers,
     * fifteen 24-wide parameters, three integers, eight corner values, three 24-wide values, one
     * integer, three 12-wide resolutions, two dimensions and 160 padding bytes. A blank or
     * non-numeric field throws NumberFormatException, which leaves the stream partway through the
     * header.
     */
    protected void readHeader() throws IOException
    {
        int groundSystem, groundZone;

        readString(144);
        readInt(6);
        readInt(6);
        groundSystem = readInt(6);
        groundZone = readInt(6);
        System.out.println("groundSystem=" + groundSystem);
        System.out.println("groundZone=" + groundZone);

        for (int k = 0; k < 15; k++)
        {
            projectParams[k] = readDouble(24);
            System.out.println("projectParams=" + projectParams[k]);
        }

        readInt(6);  // unit of measure
        readInt(6);
        readInt(6);

        for (int c = SW; c <= SE; c++)
        {
            for (int k = 0; k < 2; k++)
            {
                groundCoords[c][k] = readDouble(24);
                System.out.println("groundCoords=" + groundCoords[c][k]);
            }
        }
        elevBounds[0] = readDouble(24);
        elevBounds[1] = readDouble(24);
        readDouble(24);
        readInt(6);

        spatialResolution[0] = readDouble(12);
        spatialResolution[1] = readDouble(12);
        spatialResolution[2] = readDouble(12);

        profileDimension[0] = readInt(6);
        profileDimension[1] = readInt(6);
        readString(160);
    }


    /**
     * Snaps the header extents to the sample grid to size the image, then reads one profile per
     * image column. Each profile gives its start position and sample count, and its samples fill
     * upward from the matching row. Any exception stops the reading, including end of stream, a
     * malformed number or a row outside the image; it is printed and the partly filled image is
     * returned.
     */
    private BufferedImage readProfiles() throws IOException
    {
        BufferedImage image;
        WritableRaster raster;
        IndexColorModel colorModel;
        int dx, dy;
        double snapEast, snapNorth, extWest, extNorth, snapWest, snapSouth;
        double extEast, extSouth;
        int[] rowPos = new int[2];
        int[] colPos = new int[2];
        double[] profilePos = new double[2];
        double[] localElev = new double[2];

        // In the arc-second case dx is only an offset (3 - 1 = 2) added to the west and south
        // extents before snapping; it is recomputed below.
        if (spatialResolution[0] == 3)
        {  // Arc-seconds
            dx = (int) spatialResolution[0] - 1;
            dy = (int) (spatialResolution[1] / 3600);
        } else
        {     // UTM
            dx = 0;
            dy = (int) spatialResolution[1];
        }

        extEast = Math.max(groundCoords[NE][0],
                groundCoords[SE][0]);
        extWest = Math.min(groundCoords[NW][0],
                groundCoords[SW][0]);
        extNorth = Math.max(groundCoords[NE][1],
                groundCoords[NW][1]);
        extSouth = Math.min(groundCoords[SW][1],
                groundCoords[SE][1]);

        // Truncating division snaps each extent down to a multiple of the spacing. With spacing
        // 30, an east extent of 500950 becomes 16698 * 30 = 500940.
        snapEast = ((int) (extEast / spatialResolution[0]))
                * (int) spatialResolution[0];
        snapWest = ((int) ((extWest + dx) / spatialResolution[0]))
                * (int) spatialResolution[0];
        snapNorth = ((int) (extNorth / spatialResolution[1]))
                * (int) spatialResolution[1];
        snapSouth = ((int) ((extSouth + dx) / spatialResolution[1]))
                * (int) spatialResolution[1];

        // Grid points are counted inclusively: a west snap of 500010 and an east snap of 500940 at
        // spacing 30 give 930 / 30 + 1 = 32 columns.
        dx = (int) ((snapEast - snapWest) / (int) spatialResolution[0] + 1.0);
        dy = (int) ((snapNorth - snapSouth) / (int) spatialResolution[1] + 1.0);

        if (dx > profileDimension[1])
        {
            dx = profileDimension[1];
        }

        // Index n gets hue n/255 at half saturation and full brightness, with alpha 0x7F, so the
        // image is roughly half transparent.
        int[] cmap = new int[256];
        for (int n = 0; n < 256; n++)
        {
            int alpha = 0x7F000000;
            int color = Color.getHSBColor(n / 255f, 0.5f, 1f).getRGB() & 0xFFFFFF;
            cmap[n] = alpha | color;
        }

        // Index 0 is the transparent pixel, so zero samples and pixels that no profile reaches
        // stay see-through.
        colorModel = new IndexColorModel(8, 256, cmap, 0, true, 0, DataBuffer.TYPE_BYTE);
        image = new BufferedImage(dx, dy, BufferedImage.TYPE_BYTE_INDEXED, colorModel);
        raster = image.getRaster();

        try
        {
            for (int n = 0; n < dx; n++)
            {
                // row/column position
                rowPos[0] = readInt();
                rowPos[1] = readInt();
                colPos[0] = readInt();
                colPos[1] = readInt();
                // profile position
                profilePos[0] = readDouble(24);
                profilePos[1] = readDouble(24);
                double startElev = readDouble(24);
                // local elevation bounds
                localElev[0] = readDouble(24);
                localElev[1] = readDouble(24);

                // The cast applies before the division, so the offset from snapSouth is truncated
                // and then divided by the spacing. A profile starting 90 above snapSouth at
                // spacing 30 begins at row 3.
                int row = (int) (profilePos[1] - snapSouth) / (int) spatialResolution[1];
                // colPos[0] holds the number of elevations in this profile
                int maxRow = row + colPos[0] - 1;
                int currElev;
                while (row <= maxRow)
                {
                    currElev = readInt();
                    // A zero sample keeps index 0. Any other sample is scaled against the header
                    // bounds: with bounds 100 to 1100, a sample of 600 becomes 1 + (int)(254 * 500
                    // / 1000) = 128. Values beyond the bounds are clamped to 1 or 255.
                    if (currElev != 0)
                    {
                        // index 0 is transparent, so elevations map to 1..255
                        currElev = 1 + (int) (254 * (currElev - elevBounds[0]) / (elevBounds[1] - elevBounds[0]));
                        if (currElev < 1)
                        {
                            currElev = 1;
                        } else if (currElev > 255)
                        {
                            currElev = 255;
                        }
                    }

                    // row 0 is the southern-most sample, image row 0 is drawn at the top
                    raster.setSample(n, dy - 1 - row, 0, currElev);
                    row++;
                }
            }
        } catch (Exception eof)
        {
            eof.printStackTrace();
        }

        return image;
    }


    /**
     * Accepts exponents written with D, so 0.5D+02 reads as 50. A blank field throws
     * NumberFormatException.
     */
    protected double readDouble(int length) throws IOException, NumberFormatException
    {
        return Double.valueOf(readString(length).trim().replace('D', 'E')).doubleValue();
    }


    protected int readInt(int length) throws IOException, NumberFormatException
    {
        return Integer.parseInt(readString(length).trim());
    }

    
    /**
     * Free-format integer: skips whitespace, takes an optional minus and then digits, and also
     * consumes the one byte that ends the number. With no digits it returns 0; running out of
     * input throws EOFException from readByte.
     */
    protected int readInt() throws IOException, NumberFormatException
    {
        int i = 0, c;
        
        while (Character.isWhitespace((char) (c = in.readByte())));

        boolean negative = c == '-';
        if (negative)
            c = in.readByte();
        while (Character.isDigit((char) c))
        {
            i = i * 10 + c - '0';
            c = in.readByte();
        }

        return negative ? -i : i;
    }

    
    /**
     * Consumes exactly length bytes or throws, then cuts the text at the first zero byte, so NUL
     * padding is dropped while the stream still advances by the full length.
     */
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


    public String toString()
    {
        return "USGS Optional Digital Elevation Model";
    }
}
