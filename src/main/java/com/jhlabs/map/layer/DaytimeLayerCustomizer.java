/*
 * Panel that edits a daytime layer's sun position, with a Now button that fills in the point where
 * the sun is overhead at the current time. The field starts from the layer's position.
 * applyChanges writes it back, and the layer then reshades on its next paint. Now uses a
 * low-precision solar formula: the days since J2000 give the sun's ecliptic longitude, that gives
 * its right ascension and declination, and the sidereal time turns these into a longitude.
 */
package com.jhlabs.map.layer;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.CoordinateSystem;
import com.jhlabs.map.LocationComponent;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.Units;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A convenient customizer class for DaytimeLayers.
 *
 */
class DaytimeLayerCustomizer extends JPanel implements ActionListener, Validatable {

	private DaytimeLayer layer;

	private LocationComponent sunPosition;
	private JButton nowButton;
	
	/**
	 * Constructor.
	 */
	
	public DaytimeLayerCustomizer( DaytimeLayer layer ) {
		this.layer = layer;
		
		setLayout( new ParagraphLayout() );
		add( new JLabel("Sun Position:", JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH_TOP );
		add( sunPosition = new LocationComponent(CoordinateSystem.LAT_LONG, Units.DEGREES) );
		add( nowButton = new JButton("Now") );
		nowButton.addActionListener(this);

		sunPosition.setXYLocation( layer.getSunPosition().x, layer.getSunPosition().y );
	}

	public void applyChanges() {
		try {
			// If the location can't be read, the exception is dropped and the layer keeps its old
			// position.
			layer.setSunPosition(sunPosition.getXYLocation());
		} catch ( Exception e ) {}
	}
	
	private double FNday(int y, int m, int d, int h) {
		// Integer division truncates here, and the formula relies on that; only whole hours enter,
		// and the caller adds the minutes.
		long luku = -7 * (y + (m + 9)/12)/4 + 275*m/9 + d;
		luku+= (long)y*367;
		return luku - 730530.0 + h/24.0;
	}
	
	/**
	 * Takes off whole turns from an angle in radians and adds one turn to a negative remainder, so
	 * that the result is not negative.
	 */
	private double FNrange(double x) {
		double b = x / (Math.PI*2);
		double a = Math.PI*2 * MapMath.frac(b);
		if ( a < 0 ) a = Math.PI*2 + a;
		return a;
	}
	
	/**
	 * Like atan2, but a negative angle is moved up by a full turn, so the right ascension is never
	 * negative.
	 */
	private double FNatn2(double y, double x) {
		double alpha = MapMath.atan2 (y, x);
		if (alpha < 0.0)                alpha = alpha + Math.PI*2;
		return alpha;
		}
	
	
	/**
	 * Mean longitude and mean anomaly grow by their daily rates from the J2000 epoch. The equation
	 * of center, 1.915 degrees times sin g plus 0.020 degrees times sin 2g, then gives the sun's
	 * ecliptic longitude in radians.
	 */
	private double FNsun(double d) {
		double mlon = FNrange (Math.toRadians(280.461) + Math.toRadians(0.9856474*d));
		double anomaly = FNrange (Math.toRadians(357.528) + Math.toRadians(0.9856003*d));
		return FNrange (mlon + Math.toRadians(1.915)*Math.sin (anomaly)
			+ Math.toRadians(0.020)*Math.sin(2.0*anomaly));
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if ( source == nowButton) {
			Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			int h = time.get(Calendar.HOUR_OF_DAY);
			// Days from the J2000 epoch (2000 January 1, 12h, where FNday gives 1.5) in universal
			// time, minutes included.
			double d = FNday(time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH), h) - 1.5
				+ (time.get(Calendar.MINUTE) + time.get(Calendar.SECOND)/60.0)/1440.0;
			double lambda = FNsun (d);
			// The tilt of the Earth's axis, which shrinks slowly with d.
			double obliq = Math.toRadians (23.439) - Math.toRadians (4e-7*d);
			// The sun's right ascension and declination, and the sidereal time at Greenwich, give
			// the point where the sun is overhead.
			double ra = FNatn2 (Math.cos(obliq)*Math.sin(lambda), Math.cos(lambda));
			double decl = Math.asin (Math.sin(obliq)*Math.sin(lambda));
			double gmst = FNrange (Math.toRadians(280.46061837 + 360.98564736629*d));
			// Wraps the hour angle into the range from -180 to below 180 degrees; when ra equals
			// gmst, FNrange(pi) gives 180, so the sun is over longitude 0.
			double lon = Math.toDegrees(FNrange(ra - gmst + Math.PI)) - 180;
			sunPosition.setXYLocation( lon, Math.toDegrees(decl) );
			}
		}
}
