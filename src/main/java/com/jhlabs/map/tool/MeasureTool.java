/*
 * Measures the straight-line distance and azimuth in map coordinates between the press and the
 * pointer, keeping a running total across successive measurements and showing the results in the
 * view's message area and, once created, a shared customizer palette. A new press continues from
 * the last end point unless Shift is held. The meta modifier switches to freehand, where each
 * pointer step is added to the total and the trail is painted for good, instead of being drawn as
 * an XOR rubber band. doEndDrag stores the end point that the next extending drag starts from.
 */
package com.jhlabs.map.tool;

import com.jhlabs.app.Application;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapMath;
import com.jhlabs.map.MapView;
import com.jhlabs.map.Tool;
import com.jhlabs.map.Unit;
import com.jhlabs.map.Units;
import com.jhlabs.map.geom.DPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.geom.Point2D;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * The Measure tool is a tool to measure and calculate distances and azimuths.
 */
public class MeasureTool extends Tool {
	/**
	 * distance is the current segment, total the sum of finished segments plus any freehand steps,
	 * and azimuth is in radians from the last calculation.
	 */
	private double distance = 0, total = 0, azimuth = 0;
	private DPoint lastPoint;
	/**
	 * Device position of the last end point; an extending drag restarts from it.
	 */
	private int lastX, lastY;
	private Unit units;
	private boolean freehand = false;
	private boolean extending;

	/**
	 * Static, so all MeasureTools share one customizer and one palette window.
	 */
	private static MeasureToolCustomizer customizer;
	private static JDialog customizerWindow;
	/**
	 * Static as well, so each constructor overwrites it from the application property.
	 */
	private static Color measureColor = Color.green;

	public MeasureTool() {
		Application application = getApplication();
		// Units come from the "measuring-tool.units" property, defaulting to "feet"; if that gives
		// null, the map's units are taken at the first drag or selection.
		units = Units.findUnits( application.getProperty( "measuring-tool.units", "feet" ) );
		measureColor = application.getColorProperty( "measuring-tool.color", Color.green );
	}

	public void setUnits( Unit units ) {
		this.units = units;
	}

	public Unit getUnits() {
		return units;
	}

	public void setFreehand( boolean freehand ) {
		this.freehand = freehand;
	}

	public boolean isFreehand() {
		return freehand;
	}

	public double getDistance() {
		return distance;
	}

	public double getTotalDistance() {
		return total;
	}

	public double getAzimuth() {
		return azimuth;
	}

	public Map getMap() {
		if ( view == null )
			return null;
		return view.getMap();
	}

	public boolean doStartDrag() {
		// Extending needs a previous end point and no Shift; in that case the drag starts at the
		// old end, otherwise the total is reset.
		extending = ( lastPoint != null ) && event.isShiftDown() == false;
		freehand = event.isMetaDown();
		if ( extending ) {
			startX = lastX;
			startY = lastY;
		} else
			total = 0;
		createGraphics();
		if ( freehand ) {
			graphics.setPaintMode();
			graphics.setColor( measureColor );
		} else
			graphics.setXORMode( view.getBackground() );
		if ( units == null )
			units = view.getMap().getUnits();
		distance = calculateDistance();
		// While extending, the displayed total includes the segment in progress, which is only
		// added at doEndDrag.
		if ( extending )
			showDistance( distance, total + distance );
		else
			showDistance( distance, total );
		return true;
	}

	public void doDrag( boolean erase ) {
		distance = calculateDistance();
		if ( freehand ) {
			// The trail stays, so the erase pass neither draws nor counts.
			if ( erase )
				return;
			// Draws from the base class's previous pointer position, not this class's stored end
			// point; calculateDistance uses getPreviousPoint in freehand mode, so distance here is
			// just this step.
			graphics.drawLine( super.lastX, super.lastY, currX, currY );
			total += distance;
			showDistance( distance, total );
		} else {
			graphics.drawLine( startX, startY, currX, currY );
			// In rubber-band mode the total excludes the segment until the drag ends.
			showDistance( distance, total + distance );
		}
	}

	public void doEndDrag() {
		graphics.setPaintMode();
		graphics.setColor( measureColor );
		// Redraws the final segment in paint mode and measureColor so it stays after the XOR band
		// is gone.
		graphics.drawLine( startX, startY, currX, currY );
		graphics.dispose();
		graphics = null;

		// A click with no drag that isn't extending first clears the total, so only the
		// zero-length segment is counted.
		if ( !dragged && !extending )
			clearTotal( false );
		distance = calculateDistance();
		// In freehand mode this adds the last step on top of the steps already counted in doDrag.
		total += distance;
		showDistance( distance, total );
		lastPoint = getCurrentPoint();
		lastX = currX;
		lastY = currY;
	}

	public void mouseMoved( MapView view, int x, int y ) {
	}

	/**
	 * Resets the total and forgets the last end point so the next press starts fresh; display true
	 * also refreshes the readout.
	 */
	public void clearTotal( boolean display ) {
		total = 0;
		lastPoint = null;
		if ( display )
			showDistance( distance, total );
	}

	private double calculateDistance() {
		Point2D.Double start = freehand ? getPreviousPoint() : getStartPoint();
		Point2D.Double end = getCurrentPoint();

		double dx = start.x - end.x;
		double dy = start.y - end.y;

		// dx and dy point from end to start; with y increasing upward, a segment due north gives 0
		// and one due east gives pi/2, which is 90 degrees.
		azimuth = MapMath.normalizeAngle( Math.atan2( dy, -dx ) + Math.PI / 2 );

		// Euclidean length in map units; conversion happens only when the value is displayed.
		return Math.sqrt( dx * dx + dy * dy );
	}

	private void showDistance( double distance, double total ) {
		Map map = view.getMap();
		Unit unit = getUnits();
		StringBuffer b = new StringBuffer();
		b.append( "Distance: " );
		b.append( unit.format( Units.convert( distance, map.getUnits(), getUnits() ) ) );
		b.append( "  Total: " );
		b.append( unit.format( Units.convert( total, map.getUnits(), getUnits() ) ) );
		b.append( "  Azimuth: " );
		// Azimuth is truncated to whole degrees.
		b.append( Integer.toString( (int) MapMath.radToDeg( azimuth ) ) );
		view.showMessage( b.toString() );
		// The palette receives the raw map-unit values and converts them itself.
		if ( customizer != null )
			customizer.showDistance( map, distance, total, azimuth );
	}

	public void setSelected( boolean selected ) {
		super.setSelected( selected );
		if ( selected ) {
			// Selecting starts a fresh total; deselecting repaints the view to remove lines
			// painted in paint mode.
			clearTotal( false );
			if ( units == null )
				units = view.getMap().getUnits();
		} else if ( view != null ) {
			view.repaint();
		}
	}

	public boolean canCustomize() {
		return true;
	}

	/**
	 * Shows the customizer in a palette that stays open and follows the measurements.
	 */
	public void customize( Component parent ) {
		if ( customizer == null ) {
			customizer = new MeasureToolCustomizer();
			// A Window parent is used directly, any other component gives its window ancestor, and
			// a null parent gives a dialog with no owner.
			Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor( parent );
			customizerWindow = new JDialog( owner, "Measuring Tool" );
			customizerWindow.getContentPane().add( customizer );
			customizerWindow.pack();
		}
		// Runs on every call so the shared palette follows this tool's units and latest figures.
		customizer.setObject( this );
		customizer.showDistance();
		customizerWindow.setVisible( true );
	}

	public String getHelpText() {
		return "Measuring tool: Shift to start a new measurement";
	}

	public String getToolTipText() {
		return "Measuring tool";
	}
}
