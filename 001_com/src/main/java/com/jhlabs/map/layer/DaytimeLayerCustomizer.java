package com.jhlabs.map.layer;

import com.jhlabs.app.Validatable;
import com.jhlabs.awt.ParagraphLayout;
import com.jhlabs.map.CoordinateSystem;
import com.jhlabs.map.LocationComponent;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.Units;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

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

	/**
	 * Any failure reading the location is swallowed, and the layer keeps its previous position.
	 */
	public void applyChanges() {
		try {
			layer.setSunPosition(sunPosition.getXYLocation());
		} catch ( Exception e ) {}
	}
	
	/**
	 * Counts days from a fixed epoch, with the hour added as a fraction (h = 12 adds 0.5). Every
	 * term relies on integer division; for example, (m + 9)/12 is 0 for months 1 and 2 and 1 from
	 * month 3 on.
	 */
	private double FNday(int y, int m, int d, int h) {
		long luku = -7 * (y + (m + 9)/12)/4 + 275*m/9 + d;
		luku+= (long)y*367;
		return (double)luku - 730530.0 + h/24.0;
	}
	
	/**
	 * Reduces an angle to the range [0, 2π): -π/2 becomes 3π/2.
	 */
	private double FNrange(double x) {
		double b = x / (Math.PI*2);
		double a = Math.PI*2 * MapMath.frac(b);
		if ( a < 0 ) a = Math.PI*2 + a;
		return a;
	}
	
	private double FNatn2(double y, double x) {
		double alpha = MapMath.atan2 (y, x);
		if (x < 0.0)                     alpha = alpha + Math.PI;
		if ((y < 0.0) && (x > 0.0))     alpha = alpha + Math.PI*2;
		return alpha;
		}
	
	
	/**
	 * The result is always in [0, 2π) because it passes through FNrange.
	 */
	private double FNsun(double d) {
		double mlon = FNrange (Math.toRadians(280.461) + Math.toRadians(0.9856474*d));
		double mlat = FNrange (Math.toRadians(357.528) + Math.toRadians(0.9856003*d));
		double ls = FNrange (mlon + Math.toRadians(1.915)*Math.sin (mlat)
			+ Math.toRadians(0.020)*Math.sin(2.0*mlat));
		return ls;
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if ( source == nowButton) {
			Date time = new Date();
			int h = time.getHours();
			// Date years count from 1900 and months from 0, hence the adjustments. Only the local
			// hour is used; minutes are dropped.
			double d = FNday(time.getYear() + 1900, time.getMonth() + 1, time.getDate(), h);
			double lambda = FNsun (d);
			double obliq = Math.toRadians (23.439) - Math.toRadians (4e-7*d);
			System.out.println("y="+time.getYear());
			System.out.println("m="+time.getMonth());
			System.out.println("d="+time.getDay());
			System.out.println("h="+time.getHours());
			System.out.println("d="+d);
			System.out.println("lambda="+lambda);
			System.out.println("obliq="+obliq);
			// Stores lambda as x and the obliquity as y, both converted to degrees.
			sunPosition.setXYLocation( Math.toDegrees(lambda), Math.toDegrees(obliq) );
			}
		}
}
