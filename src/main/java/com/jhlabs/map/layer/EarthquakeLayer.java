/*
 * Layer that fills itself with earthquake symbols and magnitude labels read from finger-style
 * quake lists. reload finds or creates the map's "earthquake" style and clears the layer. For each
 * host named in the map.earthquake-servers setting it connects, sends the query and parses the
 * reply. With no setting and debug on, one pass reads a local file named earthquakes instead.
 * Reply lines that start with two digits are split into whitespace-separated fields, and fields 2,
 * 3 and 5 give the position and the magnitude.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.Application;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.awt.Direction;
import com.jhlabs.map.AbstractLayer;
import com.jhlabs.map.CoordinateSystem;
import com.jhlabs.map.FeatureStyle;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapPainter;
import com.jhlabs.map.MapWriter;
import com.jhlabs.map.SymbolFeature;
import com.jhlabs.map.TextFeature;
import com.jhlabs.map.geom.DPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This layer provides access to quake data stored on a variety of
 * servers...
 * <P>
 * 
 * It connects to port 79 of a quake server listed below, sends <B>/W quake</B>
 * and reads the reply. In debug mode the data is read from a local file instead.
 * <P>
 */
public class EarthquakeLayer extends AbstractLayer {

	/**
	 * The servers of the quake list; reload asks the hosts of the map.earthquake-servers setting.
	 */
	public static String[] servers = {
		"andreas.wr.usgs.gov",
		"eqinfo.seis.utah.edu",
		"geophys.washington.edu",
		"giseis.alaska.edu",
		"gldfs.cr.usgs.gov",
		"info.seismo.usbr.gov",
		"ldeo.columbia.edu",
		"mbmgsun.mtech.edu",
		"quake.eas.slu.edu",
		"scec.gps.caltech.edu",
		"seismo.unr.edu",
		"sisyphus.idbsu.edu",
		"tako.wr.usgs.gov",
		"vtso.geol.vt.edu",
	};
	
	/**
	 * One flag for each entry of servers, all false at first.
	 */
	public static boolean[] enabled = new boolean[servers.length];
	
	private Icon icon;

	/**
	 * Lets reload read the local file when no servers are set.
	 */
	boolean debug = true;
	
	public EarthquakeLayer() {
		super("Earthquakes");
		setOnline( true );
	}

	public void reload( Map map, Rectangle2D r, MapPainter view, StatusDisplay status ) {
		Socket socket = null;
		OutputStreamWriter out = null;
		BufferedReader in = null;
		CoordinateSystem cs = CoordinateSystem.LAT_LONG;
		// The style is created and set on this layer only when the map has none; an existing style
		// is left as it is.
		FeatureStyle style = map.getStyle("earthquake", false);
		if ( style == null ) {
			style = new FeatureStyle("earthquake");
			style.setDescription("Earthquake");
			style.setFillPaint(Color.green);
			map.addStyle( style );
			setStyle( style );
		} 
		// Each reload replaces every feature, so data from earlier passes does not pile up.
		removeAllFeatures();
		// The setting map.earthquake-servers (host or host:port, comma separated) names the finger
		// servers to ask instead of the local file.
		String setting = Application.theApplication != null ? Application.theApplication.getProperty("map.earthquake-servers", null) : System.getProperty("map.earthquake-servers");
		// A missing or blank setting gives null; otherwise the host names are split at commas,
		// with any spaces around them dropped.
		String[] hosts = setting == null || setting.trim().length() == 0 ? null : setting.trim().split("\\s*,\\s*");
		// A non-empty setting turns off the local file even when the debug field is true.
		boolean debug = this.debug && hosts == null;
		for ( int n = 0; n < (debug ? 1 : hosts.length); n++ ) {
			try {
				if ( debug ) in = new BufferedReader( new FileReader("earthquakes") );
				else {
					int colon = hosts[n].lastIndexOf(':');
					// Port 79 is used unless a port follows the last colon of the entry.
					socket = colon < 0 ? new Socket( hosts[n], 79 ) : new Socket( hosts[n].substring(0, colon), Integer.parseInt(hosts[n].substring(colon+1)) );
					// A read that waits longer than 30 seconds fails with an IOException.
					socket.setSoTimeout( 30000 );
					out = new OutputStreamWriter(socket.getOutputStream());
					in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					out.write("/W quake\r\n");
					out.flush();
					// closing the stream would close the socket before the reply is read
					socket.shutdownOutput();
				}
			} catch ( IOException e ) {
				throw new RuntimeException("Can't open socket: " + e);
			}
			try {
				String line;
				// All eight entries are overwritten for each data line, so no field carries over
				// from an earlier line.
				String[] fields = new String[8];
				while ( (line = in.readLine()) != null ) {
					System.out.println(line);
					try {
						// Only lines longer than four characters that start with two digits are
						// taken as data, which skips headers and blank lines.
						if ( line.length() > 4 && Character.isDigit(line.charAt(0))  && Character.isDigit(line.charAt(1))) {
							int index = 0;
							// A line with fewer than eight fields leaves the remaining entries as
							// empty strings.
							for ( int i = 0; i < 8; i++ ) {
								StringBuffer buffer = new StringBuffer();
								while ( index < line.length() && Character.isSpaceChar(line.charAt(index)) ) index++;
								while ( index < line.length() && !Character.isSpaceChar(line.charAt(index)) ) buffer.append( line.charAt(index++) );
								fields[i] = buffer.toString();
							}
							// the magnitude field may carry a trailing type suffix
							String s = fields[5];
							int k;
							for ( k = 0; k < s.length(); k++ ) {
								char ch = s.charAt(k);
								if ( !Character.isDigit(ch) && ch != '.' )
									break;
							}
							// For example, "4.5ML" is cut to "4.5"; a field with no leading digit
							// becomes empty, parseDouble fails, and the line is reported and
							// skipped.
							double mag = Double.parseDouble( s.substring(0,k) );
							DPoint point = cs.parse(fields[3], fields[2]);
							SymbolFeature feature = new SymbolFeature( point, style );
							// Magnitude 4.5 gives a symbol size of 0.45 and a text size of 0.5625.
							feature.setSize( mag/10 );
							addFeature( feature );
							
							// The label shows the whole magnitude field, suffix included, placed
							// south of its anchor point.
							TextFeature text = new TextFeature( fields[5], point, style );
							text.setTextSize((float)mag/8);
							text.setTextAnchor( Direction.SOUTH );
							addFeature( text );
							text.measure();
						}
					} catch ( Exception e ) {
						// A bad line is reported and reading goes on with the next line.
						Application.reportException("Error parsing earthquake data", "Earthquake Layer", e );
					}
				}
			} catch ( IOException e ) {
				throw new RuntimeException("Can't read socket: " + e);
			} catch ( Exception e ) {
				// Errors other than IO errors are printed, and the pass goes on to closing its
				// source.
				e.printStackTrace();
			}
			try {
				// The reader is closed after each pass, and so is the socket when one was opened.
				in.close();
				if ( socket != null ) socket.close();
			} catch ( IOException e ) {
				throw new RuntimeException("Can't close socket: " + e);
			}
		}
	}

	public Icon getIcon() {
		if ( icon == null ) icon = new ImageIcon( getClass().getResource("EarthquakeLayer.gif") );
		return icon;
	}
	
	/**
	 * Returns a customizer.
	 */
	public Component getCustomizer() {
		return new EarthquakeLayerCustomizer(this);
	}
	
	public void writeAttributes( MapWriter out ) {
		super.writeAttributes( out );
	}
	
	public void write( MapWriter out ) {
		out.startObject( "earthquake-layer" );
		writeAttributes( out );
		out.endObject();
	}
}
