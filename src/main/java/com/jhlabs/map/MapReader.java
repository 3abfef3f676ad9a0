/*
 * Reads a text map file into an existing Map. importData decodes the stream as UTF-8 into a
 * MapParser, and parse checks a "version" or "jmv-version" header with the number 1. parseObject
 * then reads one value recursively, and addObjects hands any layers and styles in it to the map.
 * In parseObject, a word followed by '(' is a literal (point, color, path, and so on) and a word
 * followed by '{' is a registry object whose properties are set through bean setters, named
 * setters and declared fields. Numbers become Double, quoted text becomes String, and brackets
 * make a Vector. The parser is kept one token ahead: each parse method starts on its own first
 * token and returns with the parser on the following token.
 */
package com.jhlabs.map;

import com.jhlabs.app.SimpleClassLoader;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.SplineColormap;
import com.jhlabs.map.geom.Contour;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.geom.DRectangle;
import com.jhlabs.map.geom.Path;
import com.jhlabs.util.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class that can read and create map objects from an input stream.
 */
public class MapReader implements MapImport
{
    /**
     * Target of the import; a "map" block returns this same object, so its properties are set on
     * it directly rather than on a new Map.
     */
    private Map map;
    private StatusDisplay status;
    /**
     * Created by importData and shared by every parse method, so parse must not be called before
     * importData has set it.
     */
    private MapParser parser;
    /**
     * Static and shared by every reader; coerce uses it to read strings for double-typed
     * properties as angles.
     */
    static AngleFormat angleFormat = new AngleFormat();

    public String[] getMimeTypes()
    {
        return new String[] { "map/x-jmv-map", ".map", ".jmv" };
    }

    public void importData( ImportExportParams data )
        throws IOException
    {
        map = data.getMap();
        status = data.getStatusDisplay();
        // The file is always decoded as UTF-8, whatever the platform default encoding is.
        parser = new MapParser( new BufferedReader( new InputStreamReader( data.getInputStream(), "UTF-8" ) ) );
        // Making '_' and '-' word characters keeps names such as "image_layer" and "raster-layer"
        // as single word tokens.
        parser.wordChars( '_', '_' );
        parser.wordChars( '-', '-' );
        // Line ends count only as whitespace; lineno still tracks lines for the error messages.
        parser.eolIsSignificant( false );

        try
        {
            parse();
        }
        catch ( ParseException e )
        {
            // Callers of importData only see IOException; the line number survives only in the
            // message text.
            throw new IOException( e.getMessage() );
        }
    }

    public void parse()
        throws IOException, ParseException
    {
        // The header word must be exactly "version" or "jmv-version", or the stream is rejected
        // before anything is read into the map.
        parser.nextToken(); // should be a version TLO
        if ( parser.ttype != StreamTokenizer.TT_WORD ||
            !( parser.sval.equals( "version" ) || parser.sval.equals( "jmv-version" ) ) )
            throw new IOException( "Not a map file" );

        parser.nextToken();
        // Only format 1.0 is accepted; any other number is rejected with the "newer version"
        // message, even a lower one.
        if ( parser.ttype != StreamTokenizer.TT_NUMBER || parser.nval != 1.0 )
            throw new IOException( "This map file was written by a newer version" );

        // Steps onto the first body token, as parseObject expects. Only one top-level value is
        // read, so a file with several blocks normally wraps them in a [ ] list.
        parser.nextToken();
        Object o = parseObject();
        addObjects( o );
    }

    protected void addObjects( Object o )
    {
        // Layers and styles go to the map, and arrays and Vectors are walked recursively. Any
        // other value, including null, Booleans and the map itself, is ignored.
        if ( o instanceof Layer )
        {
            map.addLayer( ( Layer )o );
        }
        else if ( o instanceof FeatureStyle )
        {
            map.addStyle( ( FeatureStyle )o );
        }
        else if ( o instanceof Object[] )
        {
            Object[] a = ( Object[] )o;
            for ( int i = 0; i < a.length; i++ )
            {
                addObjects( a[ i ] );
            }
        }
        else if ( o instanceof Vector )
        {
            Enumeration e = ( ( Vector )o ).elements();
            while ( e.hasMoreElements() )
                addObjects( e.nextElement() );
        }
    }

    protected Color parseColor()
        throws IOException, ParseException
    {
        // Accepts color(16711680) in decimal or color(0xFF0000) in hex.
        parser.checkToken( '(' );
        int i = parser.parseInteger();
        boolean alpha = false;
        // StreamTokenizer reads "0xFF0000" as the number 0 followed by the word "xFF0000", so a
        // zero followed by a word starting with 'x' means hex.
        if ( i == 0 && parser.ttype == StreamTokenizer.TT_WORD && parser.sval.charAt( 0 ) == 'x' )
        {
            String text = parser.sval;
            parser.nextToken();
            try
            {
                // Parsed as a long so that eight digits above 7FFFFFFF still parse; the cast keeps
                // the low 32 bits, so x80FF0000 gives alpha 0x80 over red.
                i = ( int )Long.parseLong( text.substring( 1 ), 16 );
                // The text still includes the 'x', so a length over 7 means more than six hex
                // digits, and the top byte is taken as alpha.
                alpha = text.length() > 7;
            }
            catch ( NumberFormatException e )
            {
                i = 0;
                throw new ParseException( "Bad color " + text + " on line " + parser.lineno(), parser.lineno() );
            }
        }
        parser.checkToken( ')' );
        // The low 24 bits are red, green and blue, and alpha is opaque unless eight hex digits give
        // it. For example, 16711680 is 0xFF0000, which gives (255, 0, 0).
        return alpha ? new Color( i, true ) : new Color( i >> 16 & 0xff, i >> 8 & 0xff, i & 0xff );
    }

    protected Font parseFont()
        throws IOException, ParseException
    {
        parser.checkToken( '(' );
        String s = parser.parseString();
        parser.checkToken( ')' );
        // The quoted text is decoded entirely by FontFactory.parseFont; nothing here checks its
        // format.
        return FontFactory.parseFont( s );
    }

    protected DRectangle parseRectangle()
        throws IOException, ParseException
    {
        double x, y, w, h;
        // Reads the form rectangle(x y w h), four numbers in that order.
        parser.checkToken( '(' );
        x = parser.parseDouble();
        y = parser.parseDouble();
        w = parser.parseDouble();
        h = parser.parseDouble();
        parser.checkToken( ')' );
        return new DRectangle( x, y, w, h );
    }

    protected DPoint parsePoint()
        throws IOException, ParseException
    {
        double x, y;
        // Reads the form point(x y).
        parser.checkToken( '(' );
        x = parser.parseDouble();
        y = parser.parseDouble();
        parser.checkToken( ')' );
        return new DPoint( x, y );
    }

    protected Contour parsePath( Contour path )
        throws IOException, ParseException
    {
        // Reads coordinate pairs, each optionally preceded by a one-letter segment code. For
        // example, ( m 0 0 10 0 c ) adds (0,0) with code 16, adds (10,0) with code 0, and marks
        // the path closed.
        parser.checkToken( '(' );
        while ( true )
        {
            // segment type code passed to Contour.addPoint; 0 is a line segment
            int pathType = 0;
            // The code is reset to 0 on every pass, so a letter applies only to the pair straight
            // after it.
            if ( parser.ttype == StreamTokenizer.TT_WORD )
            {
                String s = parser.sval;
                parser.nextToken();
                if ( s.length() == 1 )
                {
                    pathType = -1;
                    switch ( s.charAt( 0 ) )
                    {
                        case 'm':
                            pathType = 16;
                            break;
                        case 'l':
                            pathType = 0;
                            break;
                        case 'q':
                            pathType = 1;
                            break;
                        // 'c' closes the path and consumes no coordinates, then loops to read the
                        // next token.
                        case 'c':
                            path.setClosed( true );
                            continue;
                        case 'r':
                            pathType = 2;
                            break;
                        case 's':
                            pathType = 3;
                            break;
                        case 't':
                            pathType = 4;
                            break;
                        case 'a':
                            pathType = 5;
                            break;
                    }
                }

                // Any other single letter is rejected with its line number.
                if ( pathType == -1 )
                    throw new ParseException( "Bad path type \"" + s + "\" on line " + parser.lineno(), parser.lineno() );
            }

            // The first token that is neither a word nor a number, normally ')', ends the list.
            if ( parser.ttype != StreamTokenizer.TT_NUMBER )
                break;

            double x = parser.parseDouble();
            double y = parser.parseDouble();
            path.addPoint( pathType, x, y );
        }
        parser.checkToken( ')' );
        return path;
    }

    protected int[] parseIntegers()
        throws IOException, ParseException
    {
        IntVector v = new IntVector();
        parser.checkToken( '(' );
        // Reads integers until the first non-number, so "integers()" yields an empty array.
        while ( parser.ttype == StreamTokenizer.TT_NUMBER )
        {
            int n = parser.parseInteger();
            v.addElement( n );
        }
        parser.checkToken( ')' );
        return v.toArray();
    }

    protected Colormap parseColormap()
        throws IOException, ParseException
    {
        IntVector x = new IntVector();
        IntVector y = new IntVector();
        parser.checkToken( '(' );
        // Numbers are read in pairs, the first of each pair into x and the second into y, and both
        // arrays are handed to SplineColormap.
        while ( parser.ttype == StreamTokenizer.TT_NUMBER )
        {
            x.addElement( parser.parseInteger() );
            y.addElement( parser.parseInteger() );
        }
        parser.checkToken( ')' );
        return new SplineColormap( x.toArray(), y.toArray() );
    }

    protected URL parseURL()
        throws IOException, ParseException
    {
        parser.checkToken( '(' );
        String s = parser.parseString();
        parser.checkToken( ')' );
        // Malformed text throws MalformedURLException, which is an IOException, and this ends the
        // import.
        return new URL( s );
    }

    protected Image parseImage()
        throws IOException, ParseException
    {
        parser.checkToken( '(' );
        String s = parser.parseString();
        parser.checkToken( ')' );
        // The string is passed to the AWT toolkit as a file name; the toolkit loads the image
        // lazily, so a bad name is not reported here.
        return Toolkit.getDefaultToolkit().getImage( s );
    }

    protected Object parsePlugin()
        throws IOException, ParseException
    {
        // Consumes plugin("...") and yields null, so the named plugin is not loaded and the
        // property receives null.
        parser.checkToken( '(' );
        parser.parseString();
        parser.checkToken( ')' );
        return null;
    }

    /**
     * Converts a parsed value to a setter or field type. Numbers arrive as Double and are
     * narrowed; int truncates, so 3.9 becomes 3. Strings are looked up as units, coordinate
     * systems or map styles, or parsed as URLs or angles. Values matching no rule are returned
     * unchanged.
     */
    protected Object coerce( Object v, Class c )
        throws MalformedURLException
    {
        if ( c.equals( int.class ) && v instanceof Double )
        {
            // Wrapping the number in Integer or Float lets Method.invoke and Field.set unbox it
            // into an int or float parameter.
            v = new Integer( ( ( Double )v ).intValue() );
        }
        else if ( c.equals( float.class ) && v instanceof Double )
        {
            v = new Float( ( ( Double )v ).floatValue() );
        }
        else if ( c.equals( Unit.class ) && v instanceof String )
        {
            v = Units.findUnits( ( String )v );
        }
        else if ( c.equals( CoordinateSystem.class ) && v instanceof String )
        {
            v = CoordinateSystem.findCoordinateSystem( ( String )v );
        }
        else if ( c.equals( FeatureStyle.class ) && v instanceof String )
        {
            // The name is resolved against the styles the map holds at the moment this property is
            // read.
            v = map.getStyle( v );
        }
        else if ( c.equals( URL.class ) && v instanceof String )
        {
            v = new URL( ( String )v );
        }
        else if ( c.equals( double.class ) && v instanceof String )
        {
            v = angleFormat.parse( ( String )v, null );
        }
        return v;
    }

    protected Object parseObject()
        throws IOException, ParseException
    {
        // At end of input it returns null without consuming anything, so the enclosing loops see
        // TT_EOF and stop.
        if ( parser.ttype == StreamTokenizer.TT_EOF )
            return null;

        Object object = null;
        switch ( parser.ttype )
        {
            case StreamTokenizer.TT_WORD:
            {
                // parseWord consumes the name; the token now current, '(' or '{', decides how the
                // value is read.
                String objectName = parser.parseWord();

                if ( objectName.equals( "true" ) )
                    object = new Boolean( true );
                else if ( objectName.equals( "false" ) )
                    object = new Boolean( false );
                else if ( parser.ttype == '(' )
                {
                    // These literal names are matched before the registry is consulted, so
                    // "point", "path" and "image" mean a literal with '(' and a registry object
                    // with '{'.
                    if ( objectName.equals( "point" ) )
                    {
                        object = parsePoint();
                    }
                    else if ( objectName.equals( "rectangle" ) )
                    {
                        object = parseRectangle();
                    }
                    else if ( objectName.equals( "font" ) )
                    {
                        object = parseFont();
                    }
                    else if ( objectName.equals( "color" ) )
                    {
                        object = parseColor();
                    }
                    else if ( objectName.equals( "contour" ) )
                    {
                        object = parsePath( new Path() );
                    }
                    else if ( objectName.equals( "path" ) )
                    {
                        object = parsePath( new Path() );
                    }
                    else if ( objectName.equals( "fpath" ) )
                    {
                        object = parsePath( new Path() );
                    }
                    else if ( objectName.equals( "integers" ) )
                    {
                        object = parseIntegers();
                    }
                    else if ( objectName.equals( "color-spline" ) )
                    {
                        object = parseColormap();
                    }
                    else if ( objectName.equals( "url" ) )
                    {
                        object = parseURL();
                    }
                    else if ( objectName.equals( "image" ) )
                    {
                        object = parseImage();
                    }
                    else if ( objectName.equals( "plugin" ) )
                    {
                        object = parsePlugin();
                    }
                }
                else if ( parser.ttype == '{' )
                {
                    // The object is created, and for MapReadable objects postRead runs, before the
                    // block's properties are read; the nextToken call then steps past '{'.
                    object = makeObject( objectName );
                    parser.nextToken();

                    try
                    {
                        // Bean info is looked up lazily, on the first property of the block, and
                        // reused for the rest of that block.
                        BeanInfo beanInfo = null;
                        PropertyDescriptor[] pd = null;

                        // Each pass reads one "name value" pair until the closing brace, or until
                        // end of input.
                        while ( parser.ttype != '}' && parser.ttype != StreamTokenizer.TT_EOF )
                        {
                            String name = parser.parseWord();
                            // The value is read recursively, so it may itself be a block, a list
                            // or a literal.
                            Object v = parseObject();
                            // Hashtable targets such as "dictionary" (java.util.Properties) store
                            // the raw value under the name, with no coercion.
                            if ( object instanceof Hashtable )
                            {
                                ( ( Hashtable )object ).put( name, v );
                            }
                            else
                            {
                                if ( beanInfo == null )
                                {
                                    beanInfo = Introspector.getBeanInfo( object.getClass() );
                                    pd = beanInfo.getPropertyDescriptors();
                                }
                                boolean found = false;
                                for ( int i = 0; i < pd.length; i++ )
                                {
                                    PropertyDescriptor property = pd[ i ];
                                    // Properties are matched by exact bean property name, which
                                    // Introspector derives from the setter and getter names.
                                    if ( name.equals( property.getName() ) )
                                    {
                                        Method m = property.getWriteMethod();
                                        if ( m != null )
                                        {
                                            found = true;
                                            Class[] args = m.getParameterTypes();
                                            try
                                            {
                                                // A failed coercion or setter call is printed, and
                                                // parsing goes on with the next property.
                                                v = coerce( v, args[ 0 ] );
                                                m.invoke( object, new Object[] { v } );
                                            }
                                            catch ( Exception e )
                                            {
                                                System.out.println( "name=" + name + " class=" + args[ 0 ] + ", value=" + v + " class=" + v.getClass() );
                                                e.printStackTrace();
                                            }
                                            break;
                                        }
                                        else
                                        {
                                            // A property that has only a getter is reported here;
                                            // found stays false, so invokeSetter still tries a
                                            // method by name.
                                            System.out.println( "Unknown property: " + name );
                                        }
                                    }
                                }

                                // A setter whose getter has another type (setViews) or whose
                                // property is named with a capital (setXGrid) is found by name.
                                if ( !found )
                                    invokeSetter( object, name, v );

                                try
                                {
                                    // After any setter has run, a field of the same name declared
                                    // on the exact runtime class is also set. Inherited fields are
                                    // not found this way, and private ones throw
                                    // IllegalAccessException, which is ignored.
                                    Field field = object.getClass().getDeclaredField( name );
                                    v = coerce( v, field.getType() );
                                    field.set( object, v );
                                }
                                catch ( IllegalAccessException e )
                                { }
                                catch ( NoSuchFieldException e )
                                { }
                            }
                        }
                    }
                    catch ( IntrospectionException e )
                    {
                        e.printStackTrace();
                    }
                    // Consumes the closing brace; at end of input this check is what reports the
                    // unclosed block.
                    parser.checkToken( '}' );
                }
                break;
            }

            case StreamTokenizer.TT_NUMBER:
            {
                // Every number is kept as a Double; coerce narrows it to int or float only when a
                // setter or field needs it.
                double value = parser.nval;
                parser.nextToken();
                object = new Double( value );
                break;
            }

            case '"':
                // For a quoted token, StreamTokenizer puts the text without its quotes in sval.
                object = parser.sval;
                parser.nextToken();
                break;

            case '[':
            {
                // Collects values until ']'; elements may be of any kind, including null from an
                // empty value.
                Vector v = new Vector();
                parser.nextToken();
                while ( parser.ttype != ']' && parser.ttype != StreamTokenizer.TT_EOF )
                {
                    Object o = parseObject();
                    v.add( o );
                }
                parser.checkToken( ']' );
                object = v;
                break;
            }

            default:
                // Any other token, such as a stray ')' or '}', is a syntax error reported with its
                // line number.
                throw new ParseException( "Syntax error on line " + parser.lineno(), parser.lineno() );
        }

        return object;
    }

    /**
     * Maps each block name to the class makeObject instantiates; it is public and static, so
     * entries are shared by every reader. The "map" entry is never used, because makeObject
     * returns the reader's own map for it.
     */
    public static Hashtable registry = new Hashtable();
    static
    {
        registry.put( "map", "com.jhlabs.map.Map" );
        registry.put( "layer", "com.jhlabs.map.layer.FeatureLayer" );
        registry.put( "raster-layer", "com.jhlabs.map.layer.RasterLayer" );
        registry.put( "grid-layer", "com.jhlabs.map.layer.GridLayer" );
        registry.put( "mask-layer", "com.jhlabs.map.layer.MaskLayer" );
        registry.put( "feature", "com.jhlabs.map.Feature" );
        registry.put( "path", "com.jhlabs.map.PathFeature" );
        registry.put( "text", "com.jhlabs.map.TextFeature" );
        registry.put( "symbol", "com.jhlabs.map.SymbolFeature" );
        registry.put( "image", "com.jhlabs.map.ImageFeature" );
        registry.put( "point", "com.jhlabs.map.SymbolFeature" );
        registry.put( "group", "com.jhlabs.map.CompoundFeature" );
        registry.put( "image_layer", "com.jhlabs.map.ImageLayer" );
        registry.put( "grid", "com.jhlabs.map.feature.GridFeature" );
        registry.put( "contour-info", "com.jhlabs.map.feature.ContourInfo" );
        registry.put( "style", "com.jhlabs.map.FeatureStyle" );
        registry.put( "theme", "com.jhlabs.map.Theme" );
        registry.put( "value-style-mapper", "com.jhlabs.map.style.ValueStyleMapper" );
        registry.put( "range-style-mapper", "com.jhlabs.map.style.RangeStyleMapper" );
        registry.put( "image-symbol", "com.jhlabs.map.symbol.ImageSymbol" );
        registry.put( "texture", "com.jhlabs.map.Texture" );
        registry.put( "view", "com.jhlabs.map.ViewInfo" );
        registry.put( "window", "com.jhlabs.map.MapWindowInfo" );
        // java.util.Properties is a Hashtable, so a dictionary block stores its values as parsed,
        // with no setters called.
        registry.put( "dictionary", "java.util.Properties" );
        registry.put( "geo-coordinate-system", "com.jhlabs.map.coord.GeoCoordinateSystem" );
        // blocks written by the features and layers of the other parts
        registry.put( "legend", "com.jhlabs.map.LegendFeature" );
        registry.put( "star", "com.jhlabs.map.io.StarFeature" );
        registry.put( "daytime-layer", "com.jhlabs.map.layer.DaytimeLayer" );
        registry.put( "earthquake-layer", "com.jhlabs.map.layer.EarthquakeLayer" );
        registry.put( "frame-layer", "com.jhlabs.map.layer.FrameLayer" );
        registry.put( "nima-layer", "com.jhlabs.map.layer.NIMALayer" );
        registry.put( "world-places-layer", "com.jhlabs.map.layer.WorldPlaceLayer" );
    }

    /**
     * Calls the one-argument method named "set" plus the capitalised name, if there is one.
     */
    private void invokeSetter( Object object, String name, Object v )
    {
        // For example, "views" becomes "setViews". Only public methods are searched, and the first
        // one-argument match that can be called without an exception wins; failures are silently
        // skipped in favour of the next overload.
        String setter = "set" + Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
        Method[] methods = object.getClass().getMethods();
        for ( int i = 0; i < methods.length; i++ )
        {
            if ( methods[ i ].getName().equals( setter ) && methods[ i ].getParameterTypes().length == 1 )
            {
                try
                {
                    methods[ i ].invoke( object, new Object[] { coerce( v, methods[ i ].getParameterTypes()[ 0 ] ) } );
                    return;
                }
                catch ( Exception e )
                {
                }
            }
        }
    }

    public static void registerObject( String name, String className )
    {
        // A name that is already registered is replaced by the new class name.
        registry.put( name, className );
    }

    protected Object makeObject( String objectName )
        throws ParseException
    {
        // A "map" block reuses the import target instead of creating an object.
        if ( objectName.equals( "map" ) )
            return map;

        String className = ( String )registry.get( objectName );

        if ( className == null )
            throw new ParseException( "Error on line " + parser.lineno() +
                ": can't find object definition '" + objectName + "'. A plugin is probably missing.", parser.lineno() );

        Object o;
        try
        {
            // The class is loaded through SimpleClassLoader.ourLoader; any failure to load or
            // construct it becomes a ParseException carrying the block name and line.
            o = Beans.instantiate( SimpleClassLoader.ourLoader, className );
        }
        catch ( Exception e )
        {
            throw new ParseException( "Error on line " + parser.lineno() + ": can't create object '" + objectName + "'", parser.lineno() );
        }

        // postRead receives this reader before any of the block's properties have been set.
        if ( o instanceof MapReadable )
            ( ( MapReadable )o ).postRead( this );

        return o;
    }

    public String toString()
    {
        return "Map Save File";
    }

}
