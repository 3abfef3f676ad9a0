/*
 * Parses a GML document with a SAX handler and adds each Polygon element as a closed path feature
 * in the map's default style. The callbacks share state. The text buffer exists only between a
 * CList start and end, so character data is collected only there. The current path is cleared when
 * a Polygon starts and created by its first CList. When a CList ends, its text is tokenized into
 * coordinate pairs; when the Polygon ends, the path is closed and added to the layer.
 */
package com.jhlabs.map.io;

import com.jhlabs.map.Feature;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.PathFeature;
import com.jhlabs.map.geom.Path;
import com.jhlabs.map.layer.FeatureLayer;
import com.jhlabs.xml.XMLParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Imports Geography Markup Language (GML) files.
 */

public class ImportGML implements MapImport
{
    static class GMLDocumentHandler extends HandlerBase
    {
        private final ImportGML outer;
        private Layer layer;
        private FeatureStyle style;
        private StringWriter buffer;
        private Feature feature;
        private Path path;
        private boolean first;

        public GMLDocumentHandler(ImportGML outer, Layer layer, FeatureStyle style)
        {
            this.outer = outer;
            this.layer = layer;
            this.style = style;
        }

        public void startElement(String tag, AttributeList atts) throws SAXException
        {
            if (tag.equals("CList"))
            {
                buffer = new StringWriter();
                // A polygon's rings (outer boundary and holes) all go into one path
                if (path == null)
                    path = new Path();
                // Each CList starts a new subpath with moveTo, so an outer ring and its holes stay
                // separate rings within one path.
                first = true;
            } else if (tag.equals("Polygon"))
            {
                path = null;
            }
        }

        public void endElement(String tag) throws SAXException
        {
            if (tag.equals("CList"))
            {
                try
                {
                    // The default StreamTokenizer parses numbers and returns ',' as its own token,
                    // so "1,2 3,4" and "1 2 3 4" both give the pairs (1,2) and (3,4). Reading
                    // stops at the first non-number token, and an x with no following y is
                    // dropped.
                    StreamTokenizer t = new StreamTokenizer(new StringReader(buffer.toString()));
                    t.nextToken();
                    while (t.ttype == StreamTokenizer.TT_NUMBER)
                    {
                        double x = t.nval;
                        t.nextToken();
                        if (t.ttype == ',')
                        {
                            t.nextToken();
                        }
                        if (t.ttype == StreamTokenizer.TT_NUMBER)
                        {
                            double y = t.nval;
                            t.nextToken();
                            if (first)
                                path.moveTo(x, y);
                            else
                                path.lineTo(x, y);
                            first = false;
                        }
                    }
                } catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
                buffer = null;
            } else if (tag.equals("Polygon"))
            {
                // A CList inside this Polygon must already have created path.
                path.setClosed(true);
                feature = new PathFeature(path, style);
                layer.addFeature(feature);
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException
        {
            if (buffer != null)
            {
                buffer.write(ch, start, length);
            }
        }

        /**
         * Whitespace reported this way is buffered too, so the separators between coordinates
         * survive tokenizing.
         */
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
        {
            if (buffer != null)
            {
                buffer.write(ch, start, length);
            }
        }
    }

    public String[] getMimeTypes()
    {
        return new String[]{"map/x-gml", ".gml",};
    }


    public void importData(ImportExportParams data) throws IOException
    {
        Map map = data.getMap();
        data.getStatusDisplay();
        InputStream in = data.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        // A caller-supplied layer is filled in place and marked online; otherwise a new layer is
        // made and added only if it received a feature.
        Layer layer = data.getLayer();
        if (layer == null)
        {
            layer = new FeatureLayer(data.getName());
        }

        layer.setOnline(data.getLayer() != null);

        try
        {
            XMLParser xp = new XMLParser();
            xp.setDocumentHandler(new GMLDocumentHandler(this, layer, map.getDefaultStyle()));
            xp.parse(new InputSource(reader));
        } catch (SAXException se)
        {
            // Parse errors surface as an IOException carrying the SAX exception's text.
            throw new IOException(se.toString());
        }

        if (data.getFile() != null)
        {
            layer.setDataURL(data.getFile().toURL());
        }
        if (data.getLayer() == null && layer.getNumFeatures() != 0)
        {
            map.addLayer(layer);
        }
    }


    public String toString()
    {
        return "Geographical Markup Languge (GML)";
    }
}
