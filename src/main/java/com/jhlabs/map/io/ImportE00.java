/*
 * Reads a line-oriented interchange text file into a feature layer, one section at a time. After
 * an EXP header, each following line is taken as a section header named by its first three
 * characters. ARC sections yield path features and fill an arc table keyed by id. PAL sections
 * build closed polygons from that table, and TX7 sections yield text features. Other known
 * sections are read through to their terminator and discarded, and lines naming no known section
 * are skipped one by one.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.Chain;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.util.IntHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Imports Arc/Info Interchange Format (.E00) files.
 */

public class ImportE00 implements MapImport
{
    public String[] getMimeTypes()
    {
        return new String[]{"map/x-e00", ".e00", ".e00.gz",};
    }


    public void importData(ImportExportParams params) throws IOException
    {
        Map map = params.getMap();
        params.getStatusDisplay();
        String name = params.getName();

        // strip off descriptor and extension for style name
        int i = name.indexOf('.');
        if (i != -1)
        {
            name = name.substring(0, i);
        }
        // strip off path for style name
        i = name.lastIndexOf('/');
        if (i != -1)
        {
            name = name.substring(i + 1);
        }
        i = name.lastIndexOf('\\');
        if (i != -1)
        {
            name = name.substring(i + 1);
        }
        FeatureStyle style = map.getStyle(name, false);

        InputStream in = params.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        Layer layer = params.getLayer();
        // Importing into a supplied layer requires a FeatureLayer; a style is created and
        // registered under the derived name only when a new layer is made.
        if (layer != null)
        {
            if (!(layer instanceof FeatureLayer))
            {
                throw new IllegalArgumentException("E00 data cannot be imported into this layer");
            }
        } else
        {
            layer = new FeatureLayer(params.getName());
            if (style == null)
            {
                style = new FeatureStyle(name);
                map.addStyle(style);
            }
        }

        // The layer is marked online only when the caller supplied it.
        layer.setOnline(params.getLayer() != null);
        // Maps arc id to Path. PAL lookups find only arcs from ARC sections read earlier in the
        // file; any other id throws.
        IntHashMap arcs = new IntHashMap();

        String line;
        String[] f = new String[50];
        int numFlds;
        String fileName;

        if ((line = reader.readLine()) == null || !line.startsWith("EXP"))
        {
            throw new IOException("Not an E00 file");
        }

        while ((line = reader.readLine()) != null)
        {
            // The section name is the first three characters, or the whole line if shorter, so an
            // empty line gives an empty name and is passed over.
            fileName = line.substring(0, Math.min(3, line.length()));
            System.out.println("File: " + fileName);

            if (fileName.equals("ARC"))
            {
                // Line arcs
                while ((line = reader.readLine()) != null)
                {
                    // In an arc header the first field is the id, with -1 ending the section, and
                    // the seventh field is the vertex count.
                    numFlds = getFields(line, f);
                    int arcId = Integer.parseInt(f[0]);
                    if (arcId == -1)
                    {
                        break;
                    }
                    int numVertices = Integer.parseInt(f[6]);
                    Path path = new Path();
                    int fldWidth = 14;
                    i = 0;
                    // Vertices come two per line, each an x and a y 14 columns wide, so a new line
                    // is read at every even index. For example, 5 vertices take 3 lines, the last
                    // holding one pair.
                    for (int j = 0; j < numVertices; j++)
                    {
                        if ((j % 2) == 0)
                        {
                            line = reader.readLine();
                            i = 0;
                        }
                        double x = getDoubleField(line, i, fldWidth);
                        i += fldWidth;
                        double y = getDoubleField(line, i, fldWidth);
                        i += fldWidth;
                        if (j == 0)
                        {
                            path.moveTo(x, y);
                        } else
                        {
                            path.lineTo(x, y);
                        }
                    }
                    // Each arc is drawn on its own and also kept for later polygons.
                    arcs.put(arcId, path);
                    layer.addFeature(new PathFeature(path, style));
                }
            } else if (fileName.equals("LAB"))
            {
                // Label point attributes
                while ((line = reader.readLine()) != null)
                {
                    numFlds = getFields(line, f);
                    // Label and contour records are skipped until a record whose first field is
                    // -1.
                    if (f[0].equals("-1"))
                    {
                        break;
                    }
                }
            } else if (fileName.equals("CNT"))
            {
                // Contour point attributes
                while ((line = reader.readLine()) != null)
                {
                    numFlds = getFields(line, f);
                    if (f[0].equals("-1"))
                    {
                        break;
                    }
                }
            } else if (fileName.equals("PAL"))
            {
                // Polygon description
                while ((line = reader.readLine()) != null)
                {
                    numFlds = getFields(line, f);
                    // The polygon arc count is in the first 10 columns; 0 or less ends the
                    // section.
                    int numArcs = getIntField(line, 0, 10);
                    if (numArcs <= 0)
                    {
                        break;
                    }
                    Path[] paths = new Path[numArcs];
                    boolean[] reversed = new boolean[numArcs];
                    int fldWidth = 10;
                    i = 0;
                    // Arc entries come two per line, 30 columns each, so the line is refreshed at
                    // every even j.
                    for (int j = 0; j < numArcs; j++)
                    {
                        if ((j % 2) == 0)
                        {
                            line = reader.readLine();
                            i = 0;
                        }
                        int id = getIntField(line, i, fldWidth);
                        // skip the arc id and the two node fields that follow it
                        i += fldWidth + fldWidth + fldWidth;
                        // An id of 0 leaves a null slot in the chain, and a negative id marks its
                        // arc to be traversed reversed.
                        if (id == 0)
                        {
                            paths[j] = null;
                        } else
                        {
                            if (id < 0)
                            {
                                reversed[j] = true;
                                id = -id;
                            }
                            paths[j] = (Path) arcs.get(id);
                            if (paths[j] == null)
                            {
                                throw new RuntimeException("Bad arc ID " + id);
                            }
                        }
                    }
                    // Each polygon is a closed Chain over the shared arc paths, so an arc
                    // bordering two polygons is one Path referenced by both.
                    PathFeature feature = new PathFeature(new Chain(paths, reversed), style);
                    feature.setClosed(true);
                    layer.addFeature(feature);
                }
            } else if (fileName.equals("TOL"))
            {
                // Tolerance data
                while ((line = reader.readLine()) != null)
                {
                    numFlds = getFields(line, f);
                    if (f[0].equals("-1") && Double.parseDouble(f[1]) == 0 && Double.parseDouble(f[2]) == 0)
                    {
                        break;
                    }
                }
            } else if (fileName.equals("LOG"))
            {
                // Log file
                while ((line = reader.readLine()) != null)
                {
                    // LOG, IFO, PRJ and SIN sections are read line by line until a line starting
                    // with their end marker.
                    if (line.startsWith("EOL"))
                    {
                        break;
                    }
                }
            } else if (fileName.equals("IFO"))
            {
                // Info file
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("EOI"))
                    {
                        break;
                    }
                }
            } else if (fileName.equals("PRJ"))
            {
                // Projection file
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("EOP"))
                    {
                        break;
                    }
                }
            } else if (fileName.equals("SIN"))
            {
                // Softcopy map information file
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("EOX"))
                    {
                        break;
                    }
                }
            } else if (fileName.equals("TX7"))
            {
                // Coverage text descriptions (alternate format)
                reader.readLine();  // skip header line
                while ((line = reader.readLine()) != null)
                {
                    numFlds = getFields(line, f);
                    // Each TX7 record is read in this order: a header with the line count in its
                    // third field, seven skipped lines, a line whose first field is the font size,
                    // a line with x and y in 14-column fields, numLines - 1 skipped lines, and
                    // then the text. For example, with 3 lines, two are skipped before the text
                    // line.
                    if (Integer.parseInt(f[0]) == -1)
                    {
                        break;
                    }
                    int numLines = Integer.parseInt(f[2]);
                    for (int i1 = 0; i1 < 6; i1++)
                    {
                        reader.readLine();  // not sure what this is for yet
                    }
                    reader.readLine();  // big text entry line
                    line = reader.readLine();  // first descriptor line
                    numFlds = getFields(line, f);
                    double fontSize = Double.parseDouble(f[0]);
                    line = reader.readLine();  // second descriptor line
                    double x = getDoubleField(line, 0, 14);
                    double y = getDoubleField(line, 14, 14);
                    // skip a bunch of stuff we don't currently care about
                    for (int i1 = 0; i1 < numLines - 1; i1++)
                    {
                        reader.readLine();
                    }
                    String text = reader.readLine();
                    TextFeature feature = new TextFeature(text, new DPoint(x, y), style);
                    feature.setTextSize((float) fontSize);
                    layer.addFeature(feature);
                }
                // The loop ends on the -1 record, so one more line, the section terminator, is
                // consumed here.
                reader.readLine();  // skip EOT
            }
        }
        if (params.getFile() != null)
        {
            layer.setDataURL(params.getFile().toURL());
        }
        // A supplied layer is never added to the map here; a new one is added only if it got at
        // least one feature.
        if (params.getLayer() == null)
        {
            if (layer.getNumFeatures() != 0)
            {
                map.addLayer(layer);
            }
        }
    }


    /**
     * Fixed-width field readers: a blank field throws NumberFormatException, and a line shorter
     * than i + width throws StringIndexOutOfBoundsException.
     */
    private int getIntField(String line, int i, int width) throws NumberFormatException
    {
        return Integer.parseInt(line.substring(i, i + width).trim());
    }


    private double getDoubleField(String line, int i, int width) throws NumberFormatException
    {
        return Double.parseDouble(line.substring(i, i + width).trim());
    }


    /**
     * Splits on space characters only, stores tokens in f from index 0 and returns the count;
     * entries past that count keep values from earlier lines. Trailing spaces add one empty token:
     * "a  " yields "a" and "" for a count of 2. A line with more than 50 tokens throws
     * ArrayIndexOutOfBoundsException.
     */
    private int getFields(String line, String[] f)
    {
        int numFlds = 0;
        int i = 0;
        int len = line.length();
        int ch;

        while (i < len)
        {
            while (i < len && line.charAt(i) == ' ')
            {
                i++;
            }
            StringBuffer buf = new StringBuffer();
            while (i < len && (ch = line.charAt(i)) != ' ')
            {
                buf.append((char) ch);
                i++;
            }
            f[numFlds++] = buf.toString();
        }

        return numFlds;
    }


    public String toString()
    {
        return "Arc/Info Interchange Format (E00)";
    }
}
